/*
 * Parse outcomes numbered from a counter starting at zero: VALID 0, PARSE_ERROR 1,
 * VALIDATION_ERROR 2.
 */
package com.allaza.sipmanager.datatypes;

public enum ParseResult$ResultType {
  VALID,
  PARSE_ERROR,
  VALIDATION_ERROR;

  private ParseResult$ResultType() {
    this.swigValue = SwigNext.next++;
  }

  private final int swigValue;

  private abstract static class SwigNext {
    private static int next = 0;
  }
}
