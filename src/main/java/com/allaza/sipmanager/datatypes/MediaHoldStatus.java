/*
 * Lists the hold states of a call's media, each tied to a fixed int passed across the native
 * boundary. swigValue reads that int and swigToEnum maps it back.
 */
package com.allaza.sipmanager.datatypes;

public enum MediaHoldStatus {
  UNHELD(0),
  LOCAL_HOLD(1),
  REMOTE_HOLD(2),
  UNSPECIFIED_HOLD(3);

  public final int swigValue() {
    return swigValue;
  }

  /**
   * Tries the value as an array index first, so 2 returns REMOTE_HOLD from slot 2 without
   * scanning. A value whose slot holds a different int falls back to a full scan, and a value
   * matching no constant, such as 4, throws IllegalArgumentException.
   */
  public static MediaHoldStatus swigToEnum(int swigValue) {
    MediaHoldStatus[] swigValues = MediaHoldStatus.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (MediaHoldStatus swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + MediaHoldStatus.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private MediaHoldStatus() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private MediaHoldStatus(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private MediaHoldStatus(MediaHoldStatus swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
