/*
 * Lists the call answer modes with the numbers the native layer uses. No constant names a value,
 * so each one takes the next counter value, ACCEPT 0 through ANNOUNCE 10. swigToEnum maps a number
 * back: 3 yields BUSY directly by position, and 11 throws IllegalArgumentException.
 */
package com.allaza.sipmanager.datatypes;

public enum AnswerMode {
  
  ACCEPT, 
  HOLD, 
  DECLINE, 
  BUSY, 
  BUSY_EVERYWHERE, 
  HIDE, 
  ANSWERING_MACHINE, 
  CONNECT_TO_SCRIPT, 
  MANUAL, 
  SILENT, 
  ANNOUNCE;

  public final int swigValue() {
    return swigValue;
  }

  public static AnswerMode swigToEnum(int swigValue) {
    AnswerMode[] swigValues = AnswerMode.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (AnswerMode swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + AnswerMode.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private AnswerMode() {
    // Used by every constant here; the counter runs in declaration order, so inserting a constant
    // renumbers all that follow.
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private AnswerMode(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private AnswerMode(AnswerMode swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
