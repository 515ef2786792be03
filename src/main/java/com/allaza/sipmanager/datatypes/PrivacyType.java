/*
 * Lists the privacy modes with the ints exchanged with native code, converting both ways through
 * swigValue and swigToEnum.
 */
package com.allaza.sipmanager.datatypes;

public enum PrivacyType {
  DISABLED(0),
  NONE(1),
  ID(2);

  public final int swigValue() {
    return swigValue;
  }

  public static PrivacyType swigToEnum(int swigValue) {
    PrivacyType[] swigValues = PrivacyType.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (PrivacyType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + PrivacyType.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private PrivacyType() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private PrivacyType(int swigValue) {
    this.swigValue = swigValue;
    // Leaves the counter one past this value, so after ID(2) a constant declared without a value
    // would get 3.
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private PrivacyType(PrivacyType swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * Keeps the counter in a nested class because an enum constructor may not read the enum's own
   * non-constant static fields.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
