/*
 * Wraps a native multimap from string keys to string values behind a long handle, and each method
 * passes the handle to a single native call. Unlike StringToStringMap it is not a java.util.Map:
 * size and erase return long, and getValues hands back a new StringVector that owns its native
 * object. delete frees the native multimap only while it is owned, and finalize calls delete.
 */
package com.allaza.sipmanager.datatypes;

public class StringToStringMultimap {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected StringToStringMultimap(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(StringToStringMultimap obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        DatatypesJNI.delete_StringToStringMultimap(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public StringToStringMultimap() {
    this(DatatypesJNI.new_StringToStringMultimap__SWIG_0(), true);
  }

  public StringToStringMultimap(StringToStringMultimap other) {
    this(DatatypesJNI.new_StringToStringMultimap__SWIG_1(getCPtr(other), other), true);
  }

  public long size() {
    return DatatypesJNI.StringToStringMultimap_size(swigCPtr, this);
  }

  public boolean empty() {
    return DatatypesJNI.StringToStringMultimap_empty(swigCPtr, this);
  }

  public void clear() {
    DatatypesJNI.StringToStringMultimap_clear(swigCPtr, this);
  }

  public StringVector getValues(String key) {
    // The vector is built with ownership true, so its own delete or finalize releases the native
    // object it wraps.
    return new StringVector(DatatypesJNI.StringToStringMultimap_getValues(swigCPtr, this, key), true);
  }

  public void emplace(String key, String value) {
    DatatypesJNI.StringToStringMultimap_emplace(swigCPtr, this, key, value);
  }

  public long erase(String key) {
    return DatatypesJNI.StringToStringMultimap_erase(swigCPtr, this, key);
  }

  public boolean hasKey(String key) {
    return DatatypesJNI.StringToStringMultimap_hasKey(swigCPtr, this, key);
  }

}
