/*
 * Presents a native vector of CallStatus.DesiredCallState values as a random-access java.util
 * list. Each public list method delegates to a private do* method, which calls DatatypesJNI with
 * the stored pointer. Constants are sent as their swigValue ints, and returned ints are mapped
 * back with swigToEnum. add, remove and removeRange bump modCount first, so AbstractList iterators
 * can detect changes made during iteration.
 */
package com.allaza.sipmanager.datatypes;

import java.util.AbstractList;
import java.util.RandomAccess;

public class DesiredCallStateVector extends AbstractList<CallStatus.DesiredCallState> implements RandomAccess {
  /**
   * Native vector address, zero after delete.
   */
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected DesiredCallStateVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(DesiredCallStateVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Frees the native vector only if owned, clearing the flag first so a later finalize call does
   * nothing, then zeroes the pointer.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        DatatypesJNI.delete_DesiredCallStateVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Starts from an empty native vector and reserves room for every element at once, then appends
   * them in order. A null element throws at swigValue().
   */
  public DesiredCallStateVector(CallStatus.DesiredCallState... initialElements) {
    this();
    reserve(initialElements.length);
    for (CallStatus.DesiredCallState element : initialElements) {
        add(element);
    }
  }

  /**
   * Appends one element at a time without reserving, since an Iterable gives no size up front.
   */
  public DesiredCallStateVector(Iterable<CallStatus.DesiredCallState> initialElements) {
    this();
    for (CallStatus.DesiredCallState element : initialElements) {
        add(element);
    }
  }

  public CallStatus.DesiredCallState get(int index) {
    return doGet(index);
  }

  /**
   * Replacing an element is not a structural change under the AbstractList contract, so modCount
   * is left alone here.
   */
  public CallStatus.DesiredCallState set(int index, CallStatus.DesiredCallState e) {
    return doSet(index, e);
  }

  /**
   * Returns true, as List.add requires for a list that accepted the element.
   */
  public boolean add(CallStatus.DesiredCallState e) {
    modCount++;
    doAdd(e);
    return true;
  }

  public void add(int index, CallStatus.DesiredCallState e) {
    modCount++;
    doAdd(index, e);
  }

  public CallStatus.DesiredCallState remove(int index) {
    modCount++;
    return doRemove(index);
  }

  /**
   * Overriding this sends range removals such as subList(...).clear() to one native call instead
   * of element-by-element removal.
   */
  protected void removeRange(int fromIndex, int toIndex) {
    modCount++;
    doRemoveRange(fromIndex, toIndex);
  }

  public int size() {
    return doSize();
  }

  public DesiredCallStateVector() {
    this(DatatypesJNI.new_DesiredCallStateVector__SWIG_0(), true);
  }

  /**
   * Copies another vector on the native side; getCPtr maps a null argument to pointer 0.
   */
  public DesiredCallStateVector(DesiredCallStateVector other) {
    this(DatatypesJNI.new_DesiredCallStateVector__SWIG_1(DesiredCallStateVector.getCPtr(other), other), true);
  }

  public long capacity() {
    return DatatypesJNI.DesiredCallStateVector_capacity(swigCPtr, this);
  }

  /**
   * Changes capacity only, not size; the varargs constructor calls it before appending.
   */
  public void reserve(long n) {
    DatatypesJNI.DesiredCallStateVector_reserve(swigCPtr, this, n);
  }

  /**
   * Answers from the native vector directly instead of comparing size() with zero.
   */
  public boolean isEmpty() {
    return DatatypesJNI.DesiredCallStateVector_isEmpty(swigCPtr, this);
  }

  public void clear() {
    DatatypesJNI.DesiredCallStateVector_clear(swigCPtr, this);
  }

  /**
   * Fills with n copies of value, e.g. n=3 gives three equal elements.
   */
  public DesiredCallStateVector(int n, CallStatus.DesiredCallState value) {
    this(DatatypesJNI.new_DesiredCallStateVector__SWIG_2(n, value.swigValue()), true);
  }

  private int doSize() {
    return DatatypesJNI.DesiredCallStateVector_doSize(swigCPtr, this);
  }

  private void doAdd(CallStatus.DesiredCallState x) {
    DatatypesJNI.DesiredCallStateVector_doAdd__SWIG_0(swigCPtr, this, x.swigValue());
  }

  private void doAdd(int index, CallStatus.DesiredCallState x) {
    DatatypesJNI.DesiredCallStateVector_doAdd__SWIG_1(swigCPtr, this, index, x.swigValue());
  }

  /**
   * Returns the removed element, mapped back from the int the native call gives.
   */
  private CallStatus.DesiredCallState doRemove(int index) {
    return CallStatus.DesiredCallState.swigToEnum(DatatypesJNI.DesiredCallStateVector_doRemove(swigCPtr, this, index));
  }

  private CallStatus.DesiredCallState doGet(int index) {
    return CallStatus.DesiredCallState.swigToEnum(DatatypesJNI.DesiredCallStateVector_doGet(swigCPtr, this, index));
  }

  private CallStatus.DesiredCallState doSet(int index, CallStatus.DesiredCallState val) {
    return CallStatus.DesiredCallState.swigToEnum(DatatypesJNI.DesiredCallStateVector_doSet(swigCPtr, this, index, val.swigValue()));
  }

  private void doRemoveRange(int fromIndex, int toIndex) {
    DatatypesJNI.DesiredCallStateVector_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }

}
