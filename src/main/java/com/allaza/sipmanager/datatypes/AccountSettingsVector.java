/*
 * Exposes a native vector of AccountSettings as a random-access Java List through a native
 * pointer. Mutating List methods raise modCount and then defer to private helpers that call
 * DatatypesJNI, so size, lookup and storage all live natively. The ownership flag decides whether
 * delete() frees the native vector. Either way, delete() zeroes the pointer, and finalize() runs
 * it during collection.
 */
package com.allaza.sipmanager.datatypes;

import java.util.AbstractList;
import java.util.RandomAccess;

public class AccountSettingsVector extends AbstractList<AccountSettings> implements RandomAccess {
  private transient long swigCPtr;
  /**
   * True only for wrappers that created or were handed the vector; copies returned by other
   * objects may pass false.
   */
  protected transient boolean swigCMemOwn;

  protected AccountSettingsVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(AccountSettingsVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        DatatypesJNI.delete_AccountSettingsVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public AccountSettingsVector(AccountSettings... initialElements) {
    this();
    // Sizes the native storage for all arguments before the append loop adds them in order.
    reserve(initialElements.length);

    for (AccountSettings element : initialElements) {
      add(element);
    }
  }

  public AccountSettingsVector(Iterable<AccountSettings> initialElements) {
    this();
    for (AccountSettings element : initialElements) {
      add(element);
    }
  }

  public AccountSettings get(int index) {
    return doGet(index);
  }

  public AccountSettings set(int index, AccountSettings e) {
    return doSet(index, e);
  }

  public boolean add(AccountSettings e) {
    // Always returns true, as List.add requires, because appending cannot be refused here.
    modCount++;
    doAdd(e);
    return true;
  }

  public void add(int index, AccountSettings e) {
    modCount++;
    doAdd(index, e);
  }

  public AccountSettings remove(int index) {
    modCount++;
    return doRemove(index);
  }

  /**
   * Inherited callers such as subList().clear() reach this, so a range clear is one native call
   * rather than repeated removes.
   */
  protected void removeRange(int fromIndex, int toIndex) {
    modCount++;
    doRemoveRange(fromIndex, toIndex);
  }

  public int size() {
    return doSize();
  }

  public AccountSettingsVector() {
    this(DatatypesJNI.new_AccountSettingsVector__SWIG_0(), true);
  }

  public AccountSettingsVector(AccountSettingsVector other) {
    this(DatatypesJNI.new_AccountSettingsVector__SWIG_1(AccountSettingsVector.getCPtr(other), other), true);
  }

  public long capacity() {
    return DatatypesJNI.AccountSettingsVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    DatatypesJNI.AccountSettingsVector_reserve(swigCPtr, this, n);
  }

  /**
   * Goes straight to native code rather than through size(), and clear() below likewise bypasses
   * removeRange.
   */
  public boolean isEmpty() {
    return DatatypesJNI.AccountSettingsVector_isEmpty(swigCPtr, this);
  }

  public void clear() {
    DatatypesJNI.AccountSettingsVector_clear(swigCPtr, this);
  }

  public AccountSettingsVector(int count, AccountSettings value) {
    this(DatatypesJNI.new_AccountSettingsVector__SWIG_2(count, AccountSettings.getCPtr(value), value), true);
  }

  private int doSize() {
    return DatatypesJNI.AccountSettingsVector_doSize(swigCPtr, this);
  }

  private void doAdd(AccountSettings x) {
    DatatypesJNI.AccountSettingsVector_doAdd__SWIG_0(swigCPtr, this, AccountSettings.getCPtr(x), x);
  }

  private void doAdd(int index, AccountSettings x) {
    DatatypesJNI.AccountSettingsVector_doAdd__SWIG_1(swigCPtr, this, index, AccountSettings.getCPtr(x), x);
  }

  private AccountSettings doRemove(int index) {
    return new AccountSettings(DatatypesJNI.AccountSettingsVector_doRemove(swigCPtr, this, index), true);
  }

  private AccountSettings doGet(int index) {
    // Each call wraps the native element in a fresh non-owning AccountSettings, so two gets at one
    // index give distinct Java objects over the same element.
    return new AccountSettings(DatatypesJNI.AccountSettingsVector_doGet(swigCPtr, this, index), false);
  }

  private AccountSettings doSet(int index, AccountSettings val) {
    // Per the List contract the result is the previous element, wrapped with ownership true.
    return new AccountSettings(DatatypesJNI.AccountSettingsVector_doSet(swigCPtr, this, index, AccountSettings.getCPtr(val), val), true);
  }

  private void doRemoveRange(int fromIndex, int toIndex) {
    DatatypesJNI.AccountSettingsVector_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }

}
