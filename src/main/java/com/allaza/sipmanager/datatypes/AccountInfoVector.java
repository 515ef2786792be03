/*
 * A Java List view over a native vector of AccountInfo records, reached through a stored native
 * pointer. The List methods keep AbstractList's modification counter current and pass each call to
 * a private do* helper, which forwards the vector pointer and the element pointer to DatatypesJNI.
 * Each wrapper carries an ownership flag. delete(), also run from finalize(), frees the native
 * vector only when that flag is set, then zeroes the pointer so later calls do nothing.
 */
package com.allaza.sipmanager.datatypes;

import java.util.AbstractList;
import java.util.RandomAccess;

public class AccountInfoVector extends AbstractList<AccountInfo> implements RandomAccess {
  /**
   * Native address of the vector; zero after delete(), and reported as zero by getCPtr for a null
   * wrapper.
   */
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected AccountInfoVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(AccountInfoVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        DatatypesJNI.delete_AccountInfoVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public AccountInfoVector(AccountInfo... initialElements) {
    this();
    // Reserves room for every element at once; the Iterable constructor cannot do this because its
    // length is unknown until iterated.
    reserve(initialElements.length);

    for (AccountInfo element : initialElements) {
      add(element);
    }
  }

  public AccountInfoVector(Iterable<AccountInfo> initialElements) {
    this();
    for (AccountInfo element : initialElements) {
      add(element);
    }
  }

  public AccountInfo get(int index) {
    return doGet(index);
  }

  public AccountInfo set(int index, AccountInfo e) {
    return doSet(index, e);
  }

  public boolean add(AccountInfo e) {
    // Raising modCount on structural changes lets AbstractList's iterators fail fast when the list
    // changes under them; set() leaves it alone because replacing an element is not structural.
    modCount++;
    doAdd(e);
    return true;
  }

  public void add(int index, AccountInfo e) {
    modCount++;
    doAdd(index, e);
  }

  public AccountInfo remove(int index) {
    modCount++;
    return doRemove(index);
  }

  /**
   * AbstractList calls this, for example from subList(2, 5).clear(), which reaches native code as
   * one call removing indices 2, 3 and 4.
   */
  protected void removeRange(int fromIndex, int toIndex) {
    modCount++;
    doRemoveRange(fromIndex, toIndex);
  }

  public int size() {
    return doSize();
  }

  public AccountInfoVector() {
    this(DatatypesJNI.new_AccountInfoVector__SWIG_0(), true);
  }

  public AccountInfoVector(AccountInfoVector other) {
    this(DatatypesJNI.new_AccountInfoVector__SWIG_1(AccountInfoVector.getCPtr(other), other), true);
  }

  public long capacity() {
    return DatatypesJNI.AccountInfoVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    DatatypesJNI.AccountInfoVector_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return DatatypesJNI.AccountInfoVector_isEmpty(swigCPtr, this);
  }

  public void clear() {
    DatatypesJNI.AccountInfoVector_clear(swigCPtr, this);
  }

  public AccountInfoVector(int count, AccountInfo value) {
    this(DatatypesJNI.new_AccountInfoVector__SWIG_2(count, AccountInfo.getCPtr(value), value), true);
  }

  private int doSize() {
    return DatatypesJNI.AccountInfoVector_doSize(swigCPtr, this);
  }

  private void doAdd(AccountInfo x) {
    DatatypesJNI.AccountInfoVector_doAdd__SWIG_0(swigCPtr, this, AccountInfo.getCPtr(x), x);
  }

  private void doAdd(int index, AccountInfo x) {
    DatatypesJNI.AccountInfoVector_doAdd__SWIG_1(swigCPtr, this, index, AccountInfo.getCPtr(x), x);
  }

  /**
   * The removed element comes back in a wrapper built with ownership true, as in doSet, whereas
   * doGet passes false.
   */
  private AccountInfo doRemove(int index) {
    return new AccountInfo(DatatypesJNI.AccountInfoVector_doRemove(swigCPtr, this, index), true);
  }

  private AccountInfo doGet(int index) {
    // Each get() builds a new wrapper, so two calls return different Java objects.
    return new AccountInfo(DatatypesJNI.AccountInfoVector_doGet(swigCPtr, this, index), false);
  }

  private AccountInfo doSet(int index, AccountInfo val) {
    return new AccountInfo(DatatypesJNI.AccountInfoVector_doSet(swigCPtr, this, index, AccountInfo.getCPtr(val), val), true);
  }

  private void doRemoveRange(int fromIndex, int toIndex) {
    DatatypesJNI.AccountInfoVector_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }

}
