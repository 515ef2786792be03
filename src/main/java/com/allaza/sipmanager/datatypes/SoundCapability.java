/*
 * Names three sound features. The no-argument constructor numbers them from SwigNext.next in
 * declaration order, so SPEAKER_ROUTE is 0, RINGTONE is 1 and SOUND_EFFECT is 2.
 */
package com.allaza.sipmanager.datatypes;

public enum SoundCapability {
  SPEAKER_ROUTE,
  RINGTONE,
  SOUND_EFFECT;

  public final int swigValue() {
    return swigValue;
  }

  public static SoundCapability swigToEnum(int swigValue) {
    SoundCapability[] swigValues = SoundCapability.class.getEnumConstants();
    // Each code here equals its position, so 0 to 2 return on this path and any other code reaches
    // the exception.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (SoundCapability swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + SoundCapability.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private SoundCapability() {
    // The counter starts at 0 and rises by one for each constant.
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private SoundCapability(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private SoundCapability(SoundCapability swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
