/*
 * Presents a vector held in native memory as a Java List of call media dumps, using SWIG-style JNI
 * calls. Each public List method forwards to a private do* helper that calls DatatypesJNI with the
 * native pointer. Structural changes bump modCount so AbstractList iterators fail fast. Elements
 * read with get stay owned by the native vector, while removed or replaced elements come back as
 * wrappers that own their memory.
 */
package com.allaza.sipmanager.datatypes;

import java.util.AbstractList;
import java.util.RandomAccess;

public class CallMediaDumpVector extends AbstractList<CallMediaDumpSwigImpl> implements RandomAccess {
  /**
   * Address of the native vector, which is zero once delete has run.
   */
  private transient long swigCPtr;
  /**
   * True when this wrapper must free the native vector in delete.
   */
  protected transient boolean swigCMemOwn;

  protected CallMediaDumpVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  private void doAddAt(int index, CallMediaDumpSwigImpl value) {
    DatatypesJNI.CallMediaDumpVector_doAdd__SWIG_1(swigCPtr, this, index, CallMediaDumpSwigImpl.getCPtr(value), value);
  }

  private void doAddLast(CallMediaDumpSwigImpl value) {
    DatatypesJNI.CallMediaDumpVector_doAdd__SWIG_0(swigCPtr, this, CallMediaDumpSwigImpl.getCPtr(value), value);
  }

  private CallMediaDumpSwigImpl doGet(int index) {
    // Each call wraps the returned native element in a new wrapper, so two gets of one index give
    // distinct Java objects.
    return new CallMediaDumpSwigImpl(DatatypesJNI.CallMediaDumpVector_doGet(swigCPtr, this, index), false);
  }

  private CallMediaDumpSwigImpl doRemoveAt(int index) {
    // The removed element is wrapped with ownership set to true, so the returned object is
    // responsible for freeing it.
    return new CallMediaDumpSwigImpl(DatatypesJNI.CallMediaDumpVector_doRemove(swigCPtr, this, index), true);
  }

  private void doRemoveRange(int fromIndex, int toIndex) {
    DatatypesJNI.CallMediaDumpVector_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }

  private CallMediaDumpSwigImpl doSet(int index, CallMediaDumpSwigImpl value) {
    // Wraps the value returned by the native set with ownership set to true.
    return new CallMediaDumpSwigImpl(DatatypesJNI.CallMediaDumpVector_doSet(swigCPtr, this, index, CallMediaDumpSwigImpl.getCPtr(value), value), true);
  }

  private int doSize() {
    return DatatypesJNI.CallMediaDumpVector_doSize(swigCPtr, this);
  }

  public void clear() {
    DatatypesJNI.CallMediaDumpVector_clear(swigCPtr, this);
  }

  protected void finalize() {
    delete();
  }

  public boolean isEmpty() {
    return DatatypesJNI.CallMediaDumpVector_isEmpty(swigCPtr, this);
  }

  /**
   * Frees the native vector only if this wrapper owns it, and zeroes the pointer either way, so a
   * second call does nothing. Because the method is synchronized, a call from finalize and an
   * explicit call cannot both pass the ownership check.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        DatatypesJNI.delete_CallMediaDumpVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void add(int index, CallMediaDumpSwigImpl element) {
    this.modCount++;
    doAddAt(index, element);
  }

  public boolean add(CallMediaDumpSwigImpl element) {
    return appendItem(element);
  }

  public boolean appendItem(CallMediaDumpSwigImpl element) {
    this.modCount++;
    doAddLast(element);
    return true;
  }

  protected void removeRange(int fromIndex, int toIndex) {
    this.modCount++;
    doRemoveRange(fromIndex, toIndex);
  }

  public CallMediaDumpSwigImpl set(int index, CallMediaDumpSwigImpl element) {
    return replace(index, element);
  }

  public CallMediaDumpSwigImpl replace(int index, CallMediaDumpSwigImpl element) {
    return doSet(index, element);
  }

  public int size() {
    return doSize();
  }

  public CallMediaDumpSwigImpl get(int index) {
    return doGet(index);
  }

  public CallMediaDumpSwigImpl remove(int index) {
    this.modCount++;
    return doRemoveAt(index);
  }
}
