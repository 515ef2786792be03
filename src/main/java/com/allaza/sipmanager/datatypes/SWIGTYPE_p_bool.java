/*
 * Holds a raw native bool pointer for calls such as RingingBehavior.behaviorFromString; getCPtr
 * turns null into 0.
 */
package com.allaza.sipmanager.datatypes;

public class SWIGTYPE_p_bool {
  private transient long swigCPtr;

  protected SWIGTYPE_p_bool(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_bool() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_bool obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
