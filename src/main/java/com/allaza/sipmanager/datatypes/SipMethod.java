/*
 * SIP request methods with native codes starting at 1: INVITE is 1 and UPDATE is 2.
 */
package com.allaza.sipmanager.datatypes;

public enum SipMethod {
  INVITE(1),
  UPDATE(2);

  private SipMethod(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  private final int swigValue;

  private abstract static class SwigNext {
    private static int next = 0;
  }
}
