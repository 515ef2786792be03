/*
 * Enumerates DTMF sending modes with integer codes, which are exchanged with native code through
 * swigValue and fromSwigValue.
 */
package com.allaza.sipmanager.datatypes;

public enum DtmfType {
  INBAND(0),
  RFC2833(1),
  SIP_INFO(2);

  public final int swigValue() {
    return swigValue;
  }

  public static DtmfType fromSwigValue(int swigValue) {
    DtmfType[] swigValues = DtmfType.class.getEnumConstants();
    // Codes equal ordinals, so 0 to 2 resolve by direct indexing; for example, 1 gives RFC2833.
    // Any other value falls through the scan and throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (DtmfType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + DtmfType.class + " with value " + swigValue);
  }

  private DtmfType(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  private final int swigValue;

  private abstract static class SwigNext {
    private static int next = 0;
  }
}
