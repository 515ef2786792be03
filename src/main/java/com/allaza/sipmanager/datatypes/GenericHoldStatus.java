/*
 * Lists three hold states, UNHELD 0, LOCAL_HOLD 1 and REMOTE_HOLD 2, each numbered in order by the
 * shared counter, and converts between these codes and constants.
 */
package com.allaza.sipmanager.datatypes;

public enum GenericHoldStatus {
  UNHELD,
  LOCAL_HOLD,
  REMOTE_HOLD;

  public final int swigValue() {
    return swigValue;
  }

  /**
   * Example: swigToEnum(1) passes the bounds and match checks and returns LOCAL_HOLD, while
   * swigToEnum(3) is out of range, finds no match, and throws IllegalArgumentException.
   */
  public static GenericHoldStatus swigToEnum(int swigValue) {
    GenericHoldStatus[] swigValues = GenericHoldStatus.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (GenericHoldStatus swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + GenericHoldStatus.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private GenericHoldStatus() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private GenericHoldStatus(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private GenericHoldStatus(GenericHoldStatus swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
