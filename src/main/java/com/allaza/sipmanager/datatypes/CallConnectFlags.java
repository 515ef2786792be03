/*
 * Enumerates options for connecting a call. Each constant carries an explicit integer code:
 * swigValue returns it, and swigToEnum maps a code back to its constant.
 */
package com.allaza.sipmanager.datatypes;

public enum CallConnectFlags {

  HOLD_AFTER_CONNECT(1),
  DO_NOT_CONNECT_TO_LOCAL_AUDIO(2),
  OPERATION_TYPE_AUTOMATIC(3),
  AUTO_RECORD(4),
  DO_NOT_PLAY_SOUND_EFFECTS(5),
  SPEAKER_ROUTE_EXTERNAL_AFTER_CONNECT(6),
  DO_NOT_SET_ACTIVE_CONFERENCE(7),
  /**
   * Code 666 is far beyond the ordinals, so swigToEnum can find this constant only through its
   * linear scan.
   */
  RESET_ALL_FLAGS(666);

  public final int swigValue() {
    return swigValue;
  }

  public static CallConnectFlags swigToEnum(int swigValue) {
    CallConnectFlags[] swigValues = CallConnectFlags.class.getEnumConstants();
    // The shortcut works only when a code equals its ordinal. Here codes start at 1, so
    // swigToEnum(3) checks index 3, which is AUTO_RECORD with code 4. That does not match, so the
    // loop below finds OPERATION_TYPE_AUTOMATIC.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (CallConnectFlags swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    // A code held by no constant, such as 0 or 8, ends here.
    throw new IllegalArgumentException("No enum " + CallConnectFlags.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private CallConnectFlags() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private CallConnectFlags(int swigValue) {
    this.swigValue = swigValue;
    // next becomes one past this code, so a constant declared without a value would take the
    // following number. Every constant here gives its value explicitly.
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private CallConnectFlags(CallConnectFlags swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
