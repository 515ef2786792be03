/*
 * Presents an int sequence held behind a handle as a java.util.List of Integer. AbstractList
 * builds iteration and its other list operations on get, set, add, remove and size, which forward
 * to private do* methods that call DatatypesJNI. Structural changes bump modCount so
 * AbstractList's iterators can detect them. Ownership and release of the handle follow the same
 * delete()/finalize() pattern as Events.
 */
package com.allaza.sipmanager.datatypes;

import java.util.AbstractList;
import java.util.RandomAccess;

public class IntVector extends AbstractList<Integer> implements RandomAccess {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected IntVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IntVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Releases only an owned handle, clearing the flag first so a repeat call cannot free it twice,
   * then zeroes the handle.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        DatatypesJNI.delete_IntVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Reserves room for every element up front, then appends each one in order; a call with exactly
   * two int arguments resolves to IntVector(int, int) instead, by Java's overload rules.
   */
  public IntVector(int... initialElements) {
    this();
    reserve(initialElements.length);

    for (int element : initialElements) {
      add(element);
    }
  }

  /**
   * Each Integer is unboxed, so a null element throws NullPointerException partway through, after
   * the earlier elements have already been added.
   */
  public IntVector(Iterable<Integer> initialElements) {
    this();
    for (int element : initialElements) {
      add(element);
    }
  }

  public Integer get(int index) {
    return doGet(index);
  }

  /**
   * Replacing an element is not a structural change, so modCount stays unchanged; a null e throws
   * NullPointerException on unboxing.
   */
  public Integer set(int index, Integer e) {
    return doSet(index, e);
  }

  /**
   * Increments modCount before appending, so an open iterator fails fast on its next step.
   */
  public boolean add(Integer e) {
    modCount++;
    doAdd(e);
    return true;
  }

  public void add(int index, Integer e) {
    modCount++;
    doAdd(index, e);
  }

  public Integer remove(int index) {
    modCount++;
    return doRemove(index);
  }

  /**
   * AbstractList calls this from subList(...).clear(), so a single DatatypesJNI call removes the
   * whole range.
   */
  protected void removeRange(int fromIndex, int toIndex) {
    modCount++;
    doRemoveRange(fromIndex, toIndex);
  }

  public int size() {
    return doSize();
  }

  public IntVector() {
    this(DatatypesJNI.new_IntVector__SWIG_0(), true);
  }

  public IntVector(IntVector other) {
    this(DatatypesJNI.new_IntVector__SWIG_1(IntVector.getCPtr(other), other), true);
  }

  public long capacity() {
    return DatatypesJNI.IntVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    DatatypesJNI.IntVector_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return DatatypesJNI.IntVector_isEmpty(swigCPtr, this);
  }

  public void clear() {
    DatatypesJNI.IntVector_clear(swigCPtr, this);
  }

  public IntVector(int n, int value) {
    this(DatatypesJNI.new_IntVector__SWIG_2(n, value), true);
  }

  private int doSize() {
    return DatatypesJNI.IntVector_doSize(swigCPtr, this);
  }

  private void doAdd(int x) {
    DatatypesJNI.IntVector_doAdd__SWIG_0(swigCPtr, this, x);
  }

  private void doAdd(int i, int x) {
    DatatypesJNI.IntVector_doAdd__SWIG_1(swigCPtr, this, i, x);
  }

  private int doRemove(int i) {
    return DatatypesJNI.IntVector_doRemove(swigCPtr, this, i);
  }

  private int doGet(int i) {
    return DatatypesJNI.IntVector_doGet(swigCPtr, this, i);
  }

  private int doSet(int i, int x) {
    return DatatypesJNI.IntVector_doSet(swigCPtr, this, i, x);
  }

  private void doRemoveRange(int fromIndex, int toIndex) {
    DatatypesJNI.IntVector_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }

}
