/*
 * Sound device error codes from native code, starting at -1 so that each constant's code is its
 * ordinal minus one.
 */
package com.allaza.sipmanager.datatypes;

public enum SipManagerSoundListener$SoundDeviceError {
  UNKNOWN_ERROR(-1),
  CLOCK_ERROR(0),
  OPEN_ERROR(1),
  GENERIC_ERROR(2),
  IOS_DISPOSE_ERROR(3),
  IOS_ACTIVATION_ERROR(4),
  IOS_PRIORITY_ERROR(5);

  public static SipManagerSoundListener$SoundDeviceError fromSwigValue(int swigValue) {
    SipManagerSoundListener$SoundDeviceError[] swigValues = SipManagerSoundListener$SoundDeviceError.class.getEnumConstants();
    // Because of the shift, this direct check never matches. For 0, index 0 holds UNKNOWN_ERROR
    // (code -1), so the scan finds CLOCK_ERROR; -1 skips the check, and the scan returns
    // UNKNOWN_ERROR.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (SipManagerSoundListener$SoundDeviceError swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + SipManagerSoundListener$SoundDeviceError.class + " with value " + swigValue);
  }

  private SipManagerSoundListener$SoundDeviceError(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  private final int swigValue;

  private abstract static class SwigNext {
    private static int next = 0;
  }
}
