/*
 * Wraps a native constants object whose string id length is read through a static getter that
 * needs no instance.
 */
package com.allaza.sipmanager.datatypes;

public class Constants {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected Constants(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Constants obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Runs delete on collection, so an owned native object is released.
   */
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        DatatypesJNI.delete_Constants(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Asks DatatypesJNI on every call instead of caching the value in Java.
   */
  public static long getStringIdLength() {
    return DatatypesJNI.Constants_StringIdLength_get();
  }

  public Constants() {
    this(DatatypesJNI.new_Constants(), true);
  }

}
