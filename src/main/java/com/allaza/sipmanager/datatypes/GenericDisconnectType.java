/*
 * Names four disconnect outcomes whose codes come from the no-argument constructor, running from
 * NOT_DISCONNECTED_YET at 0 to DISCONNECTED_BY_ERROR at 3; swigValue() and swigToEnum convert
 * between constant and code.
 */
package com.allaza.sipmanager.datatypes;

public enum GenericDisconnectType {
  NOT_DISCONNECTED_YET,
  DISCONNECTED_BY_LOCAL,
  DISCONNECTED_BY_REMOTE,
  DISCONNECTED_BY_ERROR;

  public final int swigValue() {
    return swigValue;
  }

  /**
   * A code from 0 to 3 is answered straight from the array; any other code is scanned for and ends
   * in IllegalArgumentException.
   */
  public static GenericDisconnectType swigToEnum(int swigValue) {
    GenericDisconnectType[] swigValues = GenericDisconnectType.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (GenericDisconnectType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + GenericDisconnectType.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private GenericDisconnectType() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private GenericDisconnectType(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private GenericDisconnectType(GenericDisconnectType swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * The counter lives in a nested class because an enum constructor cannot touch its own enum's
   * mutable static fields.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
