/*
 * Lists audio directions numbered by declaration order through the counter in the no-argument
 * constructor: NONE 0, MICROPHONE 1, SPEAKER 2, BOTH 3.
 */
package com.allaza.sipmanager.datatypes;

public enum AudioDirection {
  
  NONE, 
  MICROPHONE, 
  SPEAKER, 
  BOTH;

  public final int swigValue() {
    return swigValue;
  }

  /**
   * A value of 2 finds SPEAKER at index 2 at once. A value outside 0 to 3 also fails the scan and
   * throws IllegalArgumentException.
   */
  public static AudioDirection swigToEnum(int swigValue) {
    AudioDirection[] swigValues = AudioDirection.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (AudioDirection swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + AudioDirection.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private AudioDirection() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private AudioDirection(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private AudioDirection(AudioDirection swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
