/*
 * Exposes a native vector of strings as a java.util.List through AbstractList, and RandomAccess
 * marks index access as cheap. Each public List method forwards to a private do* method that makes
 * one native call. Structural changes bump modCount first, so AbstractList's iterators and
 * sub-lists can detect changes made during iteration. Constructors either fill an empty native
 * vector one element at a time, copy another vector, or create count copies of one value.
 */
package com.allaza.sipmanager.datatypes;

import java.util.AbstractList;
import java.util.RandomAccess;

public class StringVector extends AbstractList<String> implements RandomAccess {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected StringVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(StringVector obj) {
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
        DatatypesJNI.delete_StringVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public StringVector(String... initialElements) {
    this();
    // Reserving the array length up front, for example 3 for three strings, asks the native side
    // for room before the adds below; an empty array reserves 0.
    reserve(initialElements.length);

    for (String element : initialElements) {
      add(element);
    }
  }

  /**
   * An Iterable has no known length, so no reserve is made before the adds.
   */
  public StringVector(Iterable<String> initialElements) {
    this();
    for (String element : initialElements) {
      add(element);
    }
  }

  @Override
  public String get(int index) {
    return doGet(index);
  }

  @Override
  public String set(int index, String element) {
    // set does not change the size, so modCount stays as it is.
    return doSet(index, element);
  }

  @Override
  public boolean add(String element) {
    modCount++;
    doAdd(element);
    return true;
  }

  @Override
  public void add(int index, String element) {
    modCount++;
    doAdd(index, element);
  }

  @Override
  public String remove(int index) {
    modCount++;
    return doRemove(index);
  }

  @Override
  protected void removeRange(int fromIndex, int toIndex) {
    modCount++;
    doRemoveRange(fromIndex, toIndex);
  }

  @Override
  public int size() {
    return doSize();
  }

  public StringVector() {
    this(DatatypesJNI.new_StringVector__SWIG_0(), true);
  }

  public StringVector(StringVector other) {
    this(DatatypesJNI.new_StringVector__SWIG_1(getCPtr(other), other), true);
  }

  public long capacity() {
    return DatatypesJNI.StringVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    DatatypesJNI.StringVector_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return DatatypesJNI.StringVector_isEmpty(swigCPtr, this);
  }

  public void clear() {
    DatatypesJNI.StringVector_clear(swigCPtr, this);
  }

  public StringVector(int count, String value) {
    this(DatatypesJNI.new_StringVector__SWIG_2(count, value), true);
  }

  private int doSize() {
    return DatatypesJNI.StringVector_doSize(swigCPtr, this);
  }

  private void doAdd(String x) {
    DatatypesJNI.StringVector_doAdd__SWIG_0(swigCPtr, this, x);
  }

  private void doAdd(int index, String x) {
    DatatypesJNI.StringVector_doAdd__SWIG_1(swigCPtr, this, index, x);
  }

  private String doRemove(int index) {
    return DatatypesJNI.StringVector_doRemove(swigCPtr, this, index);
  }

  private String doGet(int index) {
    return DatatypesJNI.StringVector_doGet(swigCPtr, this, index);
  }

  private String doSet(int index, String val) {
    return DatatypesJNI.StringVector_doSet(swigCPtr, this, index, val);
  }

  private void doRemoveRange(int fromIndex, int toIndex) {
    DatatypesJNI.StringVector_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }

}
