/*
 * Lists reasons a call can be filtered, with codes 1 through 5. swigValue and swigToEnum convert
 * between a constant and its code.
 */
package com.allaza.sipmanager.datatypes;

public enum CallFilterReason {

  UNKNOWN_USER_ID(1),
  NOT_REGISTERED(2),
  BUSY(3),
  HAS_VIDEO(4),
  CALLING_RULES(5);

  public final int swigValue() {
    return swigValue;
  }

  public static CallFilterReason swigToEnum(int swigValue) {
    CallFilterReason[] swigValues = CallFilterReason.class.getEnumConstants();
    // The codes are offset from the ordinals by one, so the shortcut never matches. swigToEnum(2)
    // checks BUSY at index 2, whose code is 3, and the loop then finds NOT_REGISTERED. Code 5
    // equals the array length, so it goes straight to the loop.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (CallFilterReason swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    // A code outside 1 through 5, such as 0 or 6, throws here.
    throw new IllegalArgumentException("No enum " + CallFilterReason.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private CallFilterReason() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private CallFilterReason(int swigValue) {
    this.swigValue = swigValue;
    // next becomes one past this code, so a constant declared without a value would continue the
    // sequence.
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private CallFilterReason(CallFilterReason swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
