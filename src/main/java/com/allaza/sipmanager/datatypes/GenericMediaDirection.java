/*
 * Numbers four media directions in declaration order (NONE 0, ENCODING 1, DECODING 2,
 * ENCODING_DECODING 3) and converts those codes to and from constants.
 */
package com.allaza.sipmanager.datatypes;

public enum GenericMediaDirection {
  NONE,
  ENCODING,
  DECODING,
  ENCODING_DECODING;

  public final int swigValue() {
    return swigValue;
  }

  /**
   * The index shortcut succeeds for every code from 0 to 3 because codes match ordinals; other
   * codes fall through to a scan that finds nothing and throws IllegalArgumentException.
   */
  public static GenericMediaDirection swigToEnum(int swigValue) {
    GenericMediaDirection[] swigValues = GenericMediaDirection.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (GenericMediaDirection swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + GenericMediaDirection.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private GenericMediaDirection() {
    this.swigValue = SwigNext.next++;
  }

  /**
   * Sets the counter past an explicit code, so later constants would keep counting from it.
   */
  @SuppressWarnings("unused")
  private GenericMediaDirection(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private GenericMediaDirection(GenericMediaDirection swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
