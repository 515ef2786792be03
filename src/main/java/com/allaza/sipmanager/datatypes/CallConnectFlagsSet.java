/*
 * Presents a native set of CallConnectFlags as a java.util.Set. Each operation forwards the stored
 * native pointer and this to DatatypesJNI, and flags cross as their integer swigValue codes.
 * Iteration takes a pair of native iterators from begin and end and advances the first until the
 * two compare equal. Native memory is released by delete, called either directly or from finalize.
 * delete leaves the pointer at 0, after which the set must not be used.
 */
package com.allaza.sipmanager.datatypes;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.NoSuchElementException;

public class CallConnectFlagsSet extends AbstractSet<CallConnectFlags> {
  /**
   * True only when this object must free the native set. Sets built through the public
   * constructors are created with true.
   */
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected CallConnectFlagsSet(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * A null set maps to pointer 0.
   */
  protected static long getCPtr(CallConnectFlagsSet obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * The method is synchronized and clears the pointer, so a second call, such as finalize after an
   * explicit delete, does nothing. The native set is freed only when this object owns it.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        DatatypesJNI.delete_CallConnectFlagsSet(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Creates an empty, owned native set first, then adds the elements one at a time through add.
   */
  public CallConnectFlagsSet(Collection<? extends CallConnectFlags> other) {
      this();
      addAll(other);
  }

  public int size() { return sizeImpl(); }

  public boolean add(CallConnectFlags obj) { return addImpl(obj); }

  /**
   * Returns true if at least one add reported a change. An empty collection returns false.
   */
  public boolean addAll(Collection<? extends CallConnectFlags> c)
            { boolean modified = false; for (CallConnectFlags e : c) { modified |= add(e); } return modified; }

  public java.util.Iterator<CallConnectFlags> iterator() {
      return new java.util.Iterator<CallConnectFlags>() {
        private Iterator curr;
        private Iterator end;

        // init runs right after construction, so curr and end are set before hasNext is ever
        // called. Each call to iterator() creates two new owned native iterators.
        private java.util.Iterator<CallConnectFlags> init() { curr = CallConnectFlagsSet.this.begin(); end = CallConnectFlagsSet.this.end(); return this; }

        public CallConnectFlags next() {
                          // Checking hasNext first means the native end position is never
                          // dereferenced. Running past the end throws NoSuchElementException
                          // instead.
                          if (!hasNext()) { throw new NoSuchElementException(); }
                          // The element must be read before the iterator advances, or each call
                          // would skip one element.
                          CallConnectFlags ret = curr.derefUnchecked();
                          curr.incrementUnchecked();
                          return ret;
        }

        public boolean hasNext() { return curr.isNot(end); }
      }.init();
    }

  public boolean containsAll(Collection<?> c)
            { for (Object e : c) { if (!contains(e)) { return false; } } return true; }

  /**
   * null or a non-flag object returns false without reaching native code. remove below does the
   * same.
   */
  public boolean contains(Object obj)
            { if (!(obj instanceof CallConnectFlags)) { return false; } return containsImpl((CallConnectFlags)obj); }

  public boolean removeAll(Collection<?> c)
            { boolean modified = false; for (Object e : c) { modified |= remove(e); } return modified; }

  public boolean remove(Object obj)
            { if (!(obj instanceof CallConnectFlags)) { return false; } return removeImpl((CallConnectFlags)obj); }

  public CallConnectFlagsSet() {
    this(DatatypesJNI.new_CallConnectFlagsSet__SWIG_0(), true);
  }

  public CallConnectFlagsSet(CallConnectFlagsSet other) {
    // Builds a new owned native set from the native set behind other.
    this(DatatypesJNI.new_CallConnectFlagsSet__SWIG_1(CallConnectFlagsSet.getCPtr(other), other), true);
  }

  public boolean isEmpty() {
    return DatatypesJNI.CallConnectFlagsSet_isEmpty(swigCPtr, this);
  }

  public void clear() {
    DatatypesJNI.CallConnectFlagsSet_clear(swigCPtr, this);
  }

  private Iterator begin() {
    return new Iterator(DatatypesJNI.CallConnectFlagsSet_begin(swigCPtr, this), true);
  }

  private Iterator end() {
    return new Iterator(DatatypesJNI.CallConnectFlagsSet_end(swigCPtr, this), true);
  }

  public boolean addImpl(CallConnectFlags x) {
    // A null flag throws NullPointerException at x.swigValue() before any native call.
    return DatatypesJNI.CallConnectFlagsSet_addImpl(swigCPtr, this, x.swigValue());
  }

  private boolean containsImpl(CallConnectFlags x) {
    return DatatypesJNI.CallConnectFlagsSet_containsImpl(swigCPtr, this, x.swigValue());
  }

  private boolean removeImpl(CallConnectFlags obj) {
    return DatatypesJNI.CallConnectFlagsSet_removeImpl(swigCPtr, this, obj.swigValue());
  }

  private int sizeImpl() {
    return DatatypesJNI.CallConnectFlagsSet_sizeImpl(swigCPtr, this);
  }

  private boolean hasNextImpl(Iterator iter) {
    return DatatypesJNI.CallConnectFlagsSet_hasNextImpl(swigCPtr, this, Iterator.getCPtr(iter), iter);
  }

  /**
   * Wraps one native iterator position, using the same ownership and delete rules as the set.
   */
  protected static class Iterator {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected Iterator(long cPtr, boolean cMemoryOwn) {
      swigCMemOwn = cMemoryOwn;
      swigCPtr = cPtr;
    }

    protected static long getCPtr(Iterator obj) {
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
          DatatypesJNI.delete_CallConnectFlagsSet_Iterator(swigCPtr);
        }
        swigCPtr = 0;
      }
    }

    private void incrementUnchecked() {
      DatatypesJNI.CallConnectFlagsSet_Iterator_incrementUnchecked(swigCPtr, this);
    }

    private CallConnectFlags derefUnchecked() {
      // The native side returns an int code, and swigToEnum turns it back into a constant. An
      // unknown code throws IllegalArgumentException.
      return CallConnectFlags.swigToEnum(DatatypesJNI.CallConnectFlagsSet_Iterator_derefUnchecked(swigCPtr, this));
    }

    private boolean isNot(Iterator other) {
      return DatatypesJNI.CallConnectFlagsSet_Iterator_isNot(swigCPtr, this, Iterator.getCPtr(other), other);
    }

  }

}
