/*
 * Mirrors native call quality reason codes 0 to 9, declared so that each constant's ordinal equals
 * its code.
 */
package com.allaza.sipmanager.datatypes;

public enum CallQualityReason {
   NO_ANOMALIES_DETECTED(0),
   RTCP_RX_LOST(1),
   RTCP_RX_DISCARD(2),
   RTCP_TX_LOST(3),
   RTCP_TX_DISCARD(4),
   JBUF_LOST(5),
   JBUF_DISCARD(6),
   JBUF_EMPTY(7),
   JBUF_GET_ERROR(8),
   SIMULATION(9);

  public static CallQualityReason fromSwigValue(int swigValue) {
    CallQualityReason[] swigValues = CallQualityReason.class.getEnumConstants();
    // Since ordinals equal codes, any value from 0 to 9 returns here; for example, 5 gives
    // JBUF_LOST. Other values find no match in the scan below and throw IllegalArgumentException.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (CallQualityReason swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + CallQualityReason.class + " with value " + swigValue);
  }

  private CallQualityReason(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  private final int swigValue;

  private abstract static class SwigNext {
    private static int next = 0;
  }
}
