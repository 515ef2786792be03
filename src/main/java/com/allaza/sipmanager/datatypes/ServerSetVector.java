/*
 * Exposes a native vector of AccountSettings.ServerSet values as a java.util List, with every read
 * and write sent through DatatypesJNI on the handle in swigCPtr. The public List methods bump
 * modCount and then delegate to private do* helpers that make the native calls. The native storage
 * is freed by delete(), called directly or from finalize(), and only when swigCMemOwn is set.
 */
package com.allaza.sipmanager.datatypes;

import java.util.AbstractList;
import java.util.RandomAccess;

public class ServerSetVector extends AbstractList<AccountSettings.ServerSet> implements RandomAccess {
  /**
   * Native address of the vector; set to zero once delete() has run.
   */
  private transient long swigCPtr;
  /**
   * True when this wrapper must free the native vector; false when the storage belongs to someone
   * else.
   */
  protected transient boolean swigCMemOwn;

  protected ServerSetVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ServerSetVector obj) {
    // A null wrapper maps to handle 0, so native calls receive a null address instead of failing
    // in Java.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Synchronized, and the ownership flag is cleared before the native delete, so an explicit call
   * followed by the finalizer frees the storage at most once.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        DatatypesJNI.delete_ServerSetVector(swigCPtr);
      }
      // The handle is zeroed even when not owned, so no later call can reach a stale address.
      swigCPtr = 0;
    }
  }

  public ServerSetVector(AccountSettings.ServerSet... rhs)
  {
      this();
      // Reserves room for all elements up front, so the adds that follow do not grow the native
      // storage repeatedly.
      reserve(rhs.length);
      for (AccountSettings.ServerSet e : rhs)
        add(e);
  }

  public ServerSetVector(Iterable<AccountSettings.ServerSet> rhs)
  {
      this();
      for (AccountSettings.ServerSet e : rhs)
          add(e);
  }

  public AccountSettings.ServerSet get(int index) {
    return doGet(index);
  }

  public AccountSettings.ServerSet set(int index, AccountSettings.ServerSet val) {
    return doSet(index, val);
  }

  public boolean add(AccountSettings.ServerSet val) {
    // Bumping modCount before the native change makes any open AbstractList iterator throw
    // ConcurrentModificationException on its next step.
    modCount++;
    doAdd(val);
    return true;
  }

  public void add(int index, AccountSettings.ServerSet val) {
    modCount++;
    doAdd(index, val);
  }

  public AccountSettings.ServerSet remove(int index) {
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

  public ServerSetVector() {
    this(DatatypesJNI.new_ServerSetVector__SWIG_0(), true);
  }

  public ServerSetVector(ServerSetVector rhs) {
    // The new vector receives its own native copy of rhs and owns it.
    this(DatatypesJNI.new_ServerSetVector__SWIG_1(ServerSetVector.getCPtr(rhs), rhs), true);
  }

  public long capacity() {
    return DatatypesJNI.ServerSetVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    DatatypesJNI.ServerSetVector_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return DatatypesJNI.ServerSetVector_isEmpty(swigCPtr, this);
  }

  public void clear() {
    DatatypesJNI.ServerSetVector_clear(swigCPtr, this);
  }

  public ServerSetVector(int count, AccountSettings.ServerSet value) {
    this(DatatypesJNI.new_ServerSetVector__SWIG_2(count, AccountSettings.ServerSet.getCPtr(value), value), true);
  }

  private int doSize() {
    return DatatypesJNI.ServerSetVector_doSize(swigCPtr, this);
  }

  private void doAdd(AccountSettings.ServerSet value) {
    DatatypesJNI.ServerSetVector_doAdd__SWIG_0(swigCPtr, this, AccountSettings.ServerSet.getCPtr(value), value);
  }

  private void doAdd(int index, AccountSettings.ServerSet value) {
    DatatypesJNI.ServerSetVector_doAdd__SWIG_1(swigCPtr, this, index, AccountSettings.ServerSet.getCPtr(value), value);
  }

  private AccountSettings.ServerSet doRemove(int index) {
    // The removed element is handed back with ownership, so its Java wrapper frees it.
    return new AccountSettings.ServerSet(DatatypesJNI.ServerSetVector_doRemove(swigCPtr, this, index), true);
  }

  /**
   * The wrapper is built without ownership, so deleting it leaves the element inside the vector.
   */
  private AccountSettings.ServerSet doGet(int index) {
    // Each call wraps the result in a new ServerSet, so two gets of one index give distinct Java
    // objects.
    return new AccountSettings.ServerSet(DatatypesJNI.ServerSetVector_doGet(swigCPtr, this, index), false);
  }

  private AccountSettings.ServerSet doSet(int index, AccountSettings.ServerSet val) {
    // The element that was replaced comes back as an owned wrapper.
    return new AccountSettings.ServerSet(DatatypesJNI.ServerSetVector_doSet(swigCPtr, this, index, AccountSettings.ServerSet.getCPtr(val), val), true);
  }

  private void doRemoveRange(int fromIndex, int toIndex) {
    DatatypesJNI.ServerSetVector_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }

}
