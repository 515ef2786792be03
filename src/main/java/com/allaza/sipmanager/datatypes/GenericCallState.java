/*
 * Lists six call states, numbered 0 to 5 in declaration order by the counter in SwigNext;
 * swigValue() gives a constant's code and swigToEnum reverses it.
 */
package com.allaza.sipmanager.datatypes;

public enum GenericCallState {
  IDLE,
  DIALING,
  RINGING,
  EARLY,
  CONNECTING,
  CONNECTED;

  public final int swigValue() {
    return swigValue;
  }

  /**
   * With codes equal to ordinals, swigToEnum(2) returns RINGING from index 2 at once; 6 fails the
   * bounds check, matches nothing in the scan, and throws IllegalArgumentException.
   */
  public static GenericCallState swigToEnum(int swigValue) {
    GenericCallState[] swigValues = GenericCallState.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (GenericCallState swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + GenericCallState.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private GenericCallState() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private GenericCallState(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private GenericCallState(GenericCallState swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
