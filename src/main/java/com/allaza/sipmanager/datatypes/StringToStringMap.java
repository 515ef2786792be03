/*
 * Presents a native string-to-string map as a java.util.Map that holds only a long handle to it.
 * Lookups, puts and removals call find and compare the result with a fresh end iterator. A
 * mismatch means the key exists, and its value is then read or written through that iterator.
 * entrySet walks from begin to end and returns a HashSet snapshot whose entries each keep their
 * own iterator, so setValue on an entry writes through to the native map. delete frees the native
 * map only when this object owns it, and finalize calls delete.
 */
package com.allaza.sipmanager.datatypes;

import java.util.AbstractMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class StringToStringMap extends AbstractMap<String,String> {
  /**
   * Handle to the native map; it is set to 0 by delete, and getCPtr also reports 0 for a null
   * wrapper.
   */
  private transient long swigCPtr;
  /**
   * delete frees the native map only while this is true. It is cleared before the native free, and
   * the handle is zeroed, so a later delete or finalize frees nothing twice.
   */
  protected transient boolean swigCMemOwn;

  protected StringToStringMap(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(StringToStringMap obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        DatatypesJNI.delete_StringToStringMap(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public int size() {
    return sizeImpl();
  }

  @Override
  public boolean containsKey(Object key) {
    // Non-String keys are reported absent rather than cast, so they never reach the native call.
    if(!(key instanceof String)) {
      return false;
    }
    return containsImpl((String)key);
  }

  @Override
  public String get(Object key) {
    if(!(key instanceof String)) {
      return null;
    }
    Iterator iterator = find((String)key);
    // Each lookup builds two Iterator objects, the found position and a new end; they differ only
    // when the key is present.
    if (iterator.isNot(end())) {
      return iterator.getValue();
    }
    return null;
  }

  @Override
  public String put(String key, String value) {
    // An existing key is updated in place through its iterator and the old value is returned;
    // otherwise the pair is inserted and null is returned.
    Iterator iterator = find(key);
    if (iterator.isNot(end())) {
      String oldValue = iterator.getValue();
      iterator.setValue(value);
      return oldValue;
    }
    putUnchecked(key, value);
    return null;
  }

  @Override
  public String remove(Object key) {
    if(!(key instanceof String)) {
      return null;
    }
    Iterator iterator = find((String)key);
    if (iterator.isNot(end())) {
      // The value is read before removeUnchecked runs so that it can still be returned.
      String oldValue = iterator.getValue();
      removeUnchecked(iterator);
      return oldValue;
    }
    return null;
  }

  @Override
  public Set<Entry<String, String>> entrySet() {
    // Entries are collected once, so keys added later do not appear, while setValue on an entry
    // writes to the native map. The anonymous Entry keeps Object equality, so the HashSet never
    // merges two entries.
    Set<Entry<String, String>> resultSet = new HashSet<Entry<String, String>>();
    Iterator current = begin();
    Iterator end = end();
    while (current.isNot(end)) {
      Entry<String, String> entry = new Entry<String, String>() {
        private Iterator iterator;

        // An anonymous class cannot declare a constructor, so init stores the iterator and returns
        // this to allow the chained call below.
        private Entry<String, String> init(Iterator iterator) {
          this.iterator = iterator;
          return this;
        }

        @Override
        public String getKey() {
          return iterator.getKey();
        }

        @Override
        public String getValue() {
          return iterator.getValue();
        }

        @Override
        public String setValue(String value) {
          String oldValue = iterator.getValue();
          iterator.setValue(value);
          return oldValue;
        }
      }.init(current);
      resultSet.add(entry);
      // A new Iterator replaces current instead of moving it, which leaves the one captured by
      // this entry at its own position.
      current = current.getNextUnchecked();
    }
    return resultSet;
  }

  public StringToStringMap() {
    this(DatatypesJNI.new_StringToStringMap__SWIG_0(), true);
  }

  public StringToStringMap(final StringToStringMap other) {
    this(DatatypesJNI.new_StringToStringMap__SWIG_1(getCPtr(other), other), true);
  }

  public boolean isEmpty() {
    return DatatypesJNI.StringToStringMap_isEmpty(swigCPtr, this);
  }

  /**
   * This override matters because AbstractMap's clear empties entrySet(), which here is a detached
   * HashSet and would leave the native map unchanged.
   */
  public void clear() {
    DatatypesJNI.StringToStringMap_clear(swigCPtr, this);
  }

  private Iterator find(String key) {
    return new Iterator(DatatypesJNI.StringToStringMap_find(swigCPtr, this, key), true);
  }

  private Iterator begin() {
    return new Iterator(DatatypesJNI.StringToStringMap_begin(swigCPtr, this), true);
  }

  private Iterator end() {
    return new Iterator(DatatypesJNI.StringToStringMap_end(swigCPtr, this), true);
  }

  private int sizeImpl() {
    return DatatypesJNI.StringToStringMap_sizeImpl(swigCPtr, this);
  }

  private boolean containsImpl(String key) {
    return DatatypesJNI.StringToStringMap_containsImpl(swigCPtr, this, key);
  }

  private void putUnchecked(String key, String value) {
    DatatypesJNI.StringToStringMap_putUnchecked(swigCPtr, this, key, value);
  }

  private void removeUnchecked(Iterator iterator) {
    DatatypesJNI.StringToStringMap_removeUnchecked(swigCPtr, this, Iterator.getCPtr(iterator), iterator);
  }

  /**
   * Each Iterator owns its native position object and frees it in delete or finalize; isNot passes
   * both handles to one native comparison.
   */
  protected static class Iterator {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    protected Iterator(long cPtr, boolean cMemoryOwn) {
      swigCMemOwn = cMemoryOwn;
      swigCPtr = cPtr;
    }

    protected static long getCPtr(Iterator obj) {
      return (obj == null) ? 0 : obj.swigCPtr;
    }

    @Override
    protected void finalize() {
      delete();
    }

    public synchronized void delete() {
      if (swigCPtr != 0) {
        if (swigCMemOwn) {
          swigCMemOwn = false;
          DatatypesJNI.delete_StringToStringMap_Iterator(swigCPtr);
        }
        swigCPtr = 0;
      }
    }

    /**
     * No end check is made here, so callers must first confirm isNot(end()), as the entrySet loop
     * does.
     */
    private Iterator getNextUnchecked() {
      return new Iterator(DatatypesJNI.StringToStringMap_Iterator_getNextUnchecked(swigCPtr, this), true);
    }

    private boolean isNot(Iterator other) {
      return DatatypesJNI.StringToStringMap_Iterator_isNot(swigCPtr, this, Iterator.getCPtr(other), other);
    }

    private String getKey() {
      return DatatypesJNI.StringToStringMap_Iterator_getKey(swigCPtr, this);
    }

    private String getValue() {
      return DatatypesJNI.StringToStringMap_Iterator_getValue(swigCPtr, this);
    }

    private void setValue(String value) {
      DatatypesJNI.StringToStringMap_Iterator_setValue(swigCPtr, this, value);
    }

  }

}
