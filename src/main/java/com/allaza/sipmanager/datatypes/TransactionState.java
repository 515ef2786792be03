/*
 * Maps transaction states to the ints used on the native side, numbered 0, 1 and 2 in declaration
 * order.
 */
package com.allaza.sipmanager.datatypes;

public enum TransactionState {
  IN_PROGRESS,
  SUCCESS,
  FAILURE;

  public final int swigValue() {
    return swigValue;
  }

  public static TransactionState swigToEnum(int swigValue) {
    TransactionState[] swigValues = TransactionState.class.getEnumConstants();
    // The value is first tried as an array index, so 1 returns SUCCESS directly; otherwise a
    // linear scan runs, and a value such as 5 throws IllegalArgumentException.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (TransactionState swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + TransactionState.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private TransactionState() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private TransactionState(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private TransactionState(TransactionState swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * Enum constructors cannot read the enum's own non-constant static fields, so the running
   * counter lives in this nested class.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
