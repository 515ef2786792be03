/*
 * Maps native call quality codes to constants, with the codes running in reverse of declaration
 * order.
 */
package com.allaza.sipmanager.datatypes;

public enum CallQuality {
   GOOD(2),
   MEDIOCRE(1),
   BAD(0);

  public static CallQuality fromSwigValue(int swigValue) {
    CallQuality[] swigValues = CallQuality.class.getEnumConstants();
    // Only MEDIOCRE passes this direct lookup. For 2, index 2 holds BAD (code 0), so the scan
    // below finds GOOD.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (CallQuality swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + CallQuality.class + " with value " + swigValue);
  }

  private CallQuality(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  private final int swigValue;

  private abstract static class SwigNext {
    private static int next = 0;
  }
}
