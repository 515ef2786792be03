/*
 * Lists four local hold states, UNHELD 0 through TRYING_TO_UNHOLD 3, numbered in declaration order
 * by the shared counter, and converts between those codes and constants.
 */
package com.allaza.sipmanager.datatypes;

public enum LocalSipHoldStatus {
  UNHELD,
  TRYING_TO_HOLD,
  HELD,
  TRYING_TO_UNHOLD;

  public final int swigValue() {
    return swigValue;
  }

  /**
   * Since codes equal ordinals, swigToEnum(2) returns HELD from the array at once; 4 or -1 find no
   * constant in the scan and throw IllegalArgumentException.
   */
  public static LocalSipHoldStatus swigToEnum(int swigValue) {
    LocalSipHoldStatus[] swigValues = LocalSipHoldStatus.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (LocalSipHoldStatus swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + LocalSipHoldStatus.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private LocalSipHoldStatus() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private LocalSipHoldStatus(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private LocalSipHoldStatus(LocalSipHoldStatus swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
