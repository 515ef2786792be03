/*
 * Wraps a native reason header object, forwarding getCause and toString to DatatypesJNI and
 * freeing the native object in delete when this wrapper owns it.
 */
package com.allaza.sipmanager.datatypes;

public class ReasonHeader {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  public ReasonHeader(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Zeroes the pointer after the first call, so later calls, including the one from finalize, do
   * nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        DatatypesJNI.delete_ReasonHeader(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public int getCause() {
    return DatatypesJNI.ReasonHeader_getCause(swigCPtr, this);
  }

  protected void finalize() {
    delete();
  }

  public String toString() {
    return DatatypesJNI.ReasonHeader_toString(swigCPtr, this);
  }
}
