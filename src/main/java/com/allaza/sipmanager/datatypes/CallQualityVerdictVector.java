/*
 * Wraps a native vector of call quality verdicts as a Java List. get, size, add, set and remove
 * each go through a private helper that passes the stored pointer to DatatypesJNI, while clear and
 * isEmpty call it directly. add, remove and removeRange increment modCount first, so an iterator
 * open at the time throws on its next step. delete frees the native vector only when this wrapper
 * owns it, and finalize calls delete.
 */
package com.allaza.sipmanager.datatypes;

import java.util.AbstractList;
import java.util.RandomAccess;

public class CallQualityVerdictVector extends AbstractList<CallQualityVerdictSwigImpl> implements RandomAccess {
  /**
   * Native address of the vector, which delete resets to zero.
   */
  private transient long swigCPtr;
  /**
   * Whether delete should free the native vector; it is cleared before the native delete call.
   */
  protected transient boolean swigCMemOwn;

  protected CallQualityVerdictVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  private void doAddAt(int index, CallQualityVerdictSwigImpl value) {
    DatatypesJNI.CallQualityVerdictVector_doAdd__SWIG_1(swigCPtr, this, index, CallQualityVerdictSwigImpl.getCPtr(value), value);
  }

  private void doAddLast(CallQualityVerdictSwigImpl value) {
    DatatypesJNI.CallQualityVerdictVector_doAdd__SWIG_0(swigCPtr, this, CallQualityVerdictSwigImpl.getCPtr(value), value);
  }

  private CallQualityVerdictSwigImpl doGet(int index) {
    // The element stays owned by the vector; every get returns a new wrapper object for that index.
    return new CallQualityVerdictSwigImpl(DatatypesJNI.CallQualityVerdictVector_doGet(swigCPtr, this, index), false);
  }

  private CallQualityVerdictSwigImpl doRemoveAt(int index) {
    // The removed verdict comes back as a wrapper that owns it, because the vector no longer holds
    // it.
    return new CallQualityVerdictSwigImpl(DatatypesJNI.CallQualityVerdictVector_doRemove(swigCPtr, this, index), true);
  }

  private void doRemoveRange(int fromIndex, int toIndex) {
    DatatypesJNI.CallQualityVerdictVector_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }

  private CallQualityVerdictSwigImpl doSet(int index, CallQualityVerdictSwigImpl value) {
    // The result is wrapped as owning, unlike the non-owning wrappers from get.
    return new CallQualityVerdictSwigImpl(DatatypesJNI.CallQualityVerdictVector_doSet(swigCPtr, this, index, CallQualityVerdictSwigImpl.getCPtr(value), value), true);
  }

  private int doSize() {
    return DatatypesJNI.CallQualityVerdictVector_doSize(swigCPtr, this);
  }

  public void clear() {
    DatatypesJNI.CallQualityVerdictVector_clear(swigCPtr, this);
  }

  protected void finalize() {
    delete();
  }

  public boolean isEmpty() {
    return DatatypesJNI.CallQualityVerdictVector_isEmpty(swigCPtr, this);
  }

  /**
   * The first call frees owned memory and zeroes the pointer, so later calls, including the one
   * from finalize, do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        DatatypesJNI.delete_CallQualityVerdictVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void add(int index, CallQualityVerdictSwigImpl element) {
    this.modCount++;
    doAddAt(index, element);
  }

  public boolean add(CallQualityVerdictSwigImpl element) {
    return appendItem(element);
  }

  public boolean appendItem(CallQualityVerdictSwigImpl element) {
    this.modCount++;
    doAddLast(element);
    return true;
  }

  protected void removeRange(int fromIndex, int toIndex) {
    this.modCount++;
    doRemoveRange(fromIndex, toIndex);
  }

  /**
   * set does not bump modCount, since replacing an element is not a structural change for
   * AbstractList.
   */
  public CallQualityVerdictSwigImpl set(int index, CallQualityVerdictSwigImpl element) {
    return replace(index, element);
  }

  public CallQualityVerdictSwigImpl replace(int index, CallQualityVerdictSwigImpl element) {
    return doSet(index, element);
  }

  public int size() {
    return doSize();
  }

  public CallQualityVerdictSwigImpl get(int index) {
    return doGet(index);
  }

  public CallQualityVerdictSwigImpl remove(int index) {
    this.modCount++;
    return doRemoveAt(index);
  }
}
