/*
 * Names speaker routes with explicit codes -1, 0 and 1, and swigToEnum maps a code back to its
 * route.
 */
package com.allaza.sipmanager.datatypes;

public enum SpeakerRoute {
  UNKNOWN(-1),
  INTERNAL(0),
  EXTERNAL(1);

  public final int swigValue() {
    return swigValue;
  }

  public static SpeakerRoute swigToEnum(int swigValue) {
    SpeakerRoute[] swigValues = SpeakerRoute.class.getEnumConstants();
    // The codes are offset from their positions: for 0, index 0 holds UNKNOWN(-1), so the check
    // fails and the scan finds INTERNAL. For -1, the range check fails and the scan finds UNKNOWN.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (SpeakerRoute swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + SpeakerRoute.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private SpeakerRoute() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private SpeakerRoute(int swigValue) {
    this.swigValue = swigValue;
    // After EXTERNAL(1), the counter stands at 2.
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private SpeakerRoute(SpeakerRoute swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
