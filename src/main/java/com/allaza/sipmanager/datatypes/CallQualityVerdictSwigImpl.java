package com.allaza.sipmanager.datatypes;

import java.util.Date;

/**
 * Java handle on a native call-quality verdict. Every getter reads the native object through
 * swigCPtr, so none of them may be used after delete().
 */
public class CallQualityVerdictSwigImpl implements CallQualityVerdict {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public CallQualityVerdictSwigImpl(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(CallQualityVerdictSwigImpl obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        DatatypesJNI.delete_CallQualityVerdictSwigImpl(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public CallQuality getQuality() {
    return CallQuality.fromSwigValue(DatatypesJNI.CallQualityVerdictSwigImpl_getQuality(swigCPtr, this));
  }

  public CallQualityReason getReason() {
    return CallQualityReason.fromSwigValue(DatatypesJNI.CallQualityVerdictSwigImpl_getReason(swigCPtr, this));
  }

  public Date getDate() {
    return new Date(DatatypesJNI.CallQualityVerdictSwigImpl_getDate(swigCPtr, this));
  }

  public CallMediaDump getMediaDump() {
    // false: the returned wrapper does not own the native media dump and never frees it.
    return new CallMediaDumpSwigImpl(DatatypesJNI.CallQualityVerdictSwigImpl_getMediaDump(swigCPtr, this), false);
  }
}
