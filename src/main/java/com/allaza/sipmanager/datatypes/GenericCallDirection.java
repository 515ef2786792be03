/*
 * Enumerates two call directions whose int codes come from a counter in declaration order, so
 * OUTGOING is 0 and INCOMING is 1; swigToEnum maps a code back to its constant.
 */
package com.allaza.sipmanager.datatypes;

public enum GenericCallDirection {
  OUTGOING,
  INCOMING;

  public final int swigValue() {
    return swigValue;
  }

  /**
   * Codes equal ordinals here, so a valid code hits the array index directly; any other code, such
   * as 2 or -1, fails the scan and throws IllegalArgumentException.
   */
  public static GenericCallDirection swigToEnum(int swigValue) {
    GenericCallDirection[] swigValues = GenericCallDirection.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (GenericCallDirection swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + GenericCallDirection.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private GenericCallDirection() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private GenericCallDirection(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private GenericCallDirection(GenericCallDirection swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
