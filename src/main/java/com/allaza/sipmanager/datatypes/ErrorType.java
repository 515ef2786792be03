/*
 * Error categories with native codes 0 to 2; SwigNext.next ends one past the last code, at 3.
 */
package com.allaza.sipmanager.datatypes;

public enum ErrorType {
  GENERIC(0),
  HOLD_ERROR(1),
  UNHOLD_ERROR(2);

  private ErrorType(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  private final int swigValue;

  private abstract static class SwigNext {
    private static int next = 0;
  }
}
