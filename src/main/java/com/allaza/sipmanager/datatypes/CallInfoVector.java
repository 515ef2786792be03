/*
 * Presents a native vector of CallInfo records as a java.util.List, forwarding size and element
 * access through DatatypesJNI. The public structural methods bump modCount before calling private
 * do* helpers that pass the native pointer, so AbstractList iterators fail fast. get returns a
 * non-owning wrapper for a stored element, while remove and set return owning wrappers for the
 * element taken out or replaced. As with CallInfo, delete frees an owned native vector at most
 * once.
 */
package com.allaza.sipmanager.datatypes;

import java.util.AbstractList;
import java.util.RandomAccess;

public class CallInfoVector extends AbstractList<CallInfo> implements RandomAccess {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected CallInfoVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CallInfoVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        DatatypesJNI.delete_CallInfoVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Reserves room for all elements first, so adding them one by one does not regrow the native
   * vector.
   */
  public CallInfoVector(CallInfo... initialElements) {
    this();
    reserve(initialElements.length);

    for (CallInfo element : initialElements) {
      add(element);
    }
  }

  /**
   * A general Iterable's size is unknown, so elements are added without reserving space first.
   */
  public CallInfoVector(Iterable<CallInfo> initialElements) {
    this();
    for (CallInfo element : initialElements) {
      add(element);
    }
  }

  public CallInfo get(int index) {
    return doGet(index);
  }

  public CallInfo set(int index, CallInfo e) {
    return doSet(index, e);
  }

  /**
   * Always returns true, as List.add requires whenever the list changes.
   */
  public boolean add(CallInfo e) {
    modCount++;
    doAdd(e);
    return true;
  }

  public void add(int index, CallInfo e) {
    modCount++;
    doAdd(index, e);
  }

  public CallInfo remove(int index) {
    modCount++;
    return doRemove(index);
  }

  protected void removeRange(int fromIndex, int toIndex) {
    modCount++;
    doRemoveRange(fromIndex, toIndex);
  }

  public int size() {
    return doSize();
  }

  public CallInfoVector() {
    this(DatatypesJNI.new_CallInfoVector__SWIG_0(), true);
  }

  /**
   * A null other maps to pointer 0 through getCPtr.
   */
  public CallInfoVector(CallInfoVector other) {
    this(DatatypesJNI.new_CallInfoVector__SWIG_1(CallInfoVector.getCPtr(other), other), true);
  }

  public long capacity() {
    return DatatypesJNI.CallInfoVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    DatatypesJNI.CallInfoVector_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return DatatypesJNI.CallInfoVector_isEmpty(swigCPtr, this);
  }

  public void clear() {
    DatatypesJNI.CallInfoVector_clear(swigCPtr, this);
  }

  public CallInfoVector(int count, CallInfo value) {
    this(DatatypesJNI.new_CallInfoVector__SWIG_2(count, CallInfo.getCPtr(value), value), true);
  }

  private int doSize() {
    return DatatypesJNI.CallInfoVector_doSize(swigCPtr, this);
  }

  private void doAdd(CallInfo x) {
    DatatypesJNI.CallInfoVector_doAdd__SWIG_0(swigCPtr, this, CallInfo.getCPtr(x), x);
  }

  private void doAdd(int index, CallInfo x) {
    DatatypesJNI.CallInfoVector_doAdd__SWIG_1(swigCPtr, this, index, CallInfo.getCPtr(x), x);
  }

  private CallInfo doRemove(int index) {
    // The removed element comes back with ownership, so its wrapper frees it on delete.
    return new CallInfo(DatatypesJNI.CallInfoVector_doRemove(swigCPtr, this, index), true);
  }

  /**
   * Built with ownership false, so deleting the returned wrapper never frees the element stored in
   * the vector.
   */
  private CallInfo doGet(int index) {
    return new CallInfo(DatatypesJNI.CallInfoVector_doGet(swigCPtr, this, index), false);
  }

  /**
   * The returned wrapper owns the element that was replaced, not the new one.
   */
  private CallInfo doSet(int index, CallInfo val) {
    return new CallInfo(DatatypesJNI.CallInfoVector_doSet(swigCPtr, this, index, CallInfo.getCPtr(val), val), true);
  }

  private void doRemoveRange(int fromIndex, int toIndex) {
    DatatypesJNI.CallInfoVector_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }

}
