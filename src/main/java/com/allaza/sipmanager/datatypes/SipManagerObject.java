/*
 * Wraps a native object through the handle in swigCPtr and forwards name lookup, text rendering
 * and logging to DatatypesJNI. delete() frees an owned object once, then zeroes the handle;
 * finalize() calls it as well.
 */
package com.allaza.sipmanager.datatypes;

public class SipManagerObject {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected SipManagerObject(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SipManagerObject obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        DatatypesJNI.delete_SipManagerObject(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public String getClassName() {
    return DatatypesJNI.SipManagerObject_getClassName(swigCPtr, this);
  }

  /**
   * streamFlags is passed to the native side unchanged; toString() without arguments is a separate
   * native call.
   */
  public String toString(long streamFlags) {
    return DatatypesJNI.SipManagerObject_toString__SWIG_0(swigCPtr, this, streamFlags);
  }

  public String toString() {
    return DatatypesJNI.SipManagerObject_toString__SWIG_1(swigCPtr, this);
  }

  public void printToLog() {
    DatatypesJNI.SipManagerObject_printToLog(swigCPtr, this);
  }

  /**
   * Static, so it needs no native object and can be called before any instance exists.
   */
  public static String generatePrefix(long streamFlags) {
    return DatatypesJNI.SipManagerObject_generatePrefix(streamFlags);
  }

}
