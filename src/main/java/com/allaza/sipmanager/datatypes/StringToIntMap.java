/*
 * Presents a native string-to-int map as a java.util.Map<String, Integer>. Lookups, updates and
 * removals go through native iterators: find(key) returns an iterator that is compared with a
 * fresh end() to tell whether the key is present. Each Iterator wrapper owns its native iterator
 * and frees it in delete() or finalize(). entrySet builds a new HashSet snapshot on every call,
 * but each entry reads and writes through its own iterator, so setValue changes the native map.
 */
package com.allaza.sipmanager.datatypes;

import java.util.AbstractMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class StringToIntMap extends AbstractMap<String, Integer> {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected StringToIntMap(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(StringToIntMap obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        DatatypesJNI.delete_StringToIntMap(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public int size()
  {
      return sizeImpl();
  }

  public boolean containsKey(Object k)
  {
      // A key that is not a String, including null, gives false without any native call.
      return k instanceof String && containsImpl((String)k);
  }

  public Integer get(Object k)
  {
      // A key that is not a String, including null, yields null, the same result as an absent key.
      if (!(k instanceof String))
          return null;

      Iterator entry = find((String)k);
      // A new end() iterator is created for each comparison; the int value is boxed to Integer.
      if (entry.isNot(end()))
          return entry.getValue();

      return null;
  }

  /**
   * Overwrites an existing key in place and returns its old value; otherwise inserts the key and
   * returns null. A null v cannot be stored, because unboxing it to int throws
   * NullPointerException.
   */
  public Integer put(String k, Integer v)
  {
      Iterator entry = find(k);
      if (entry.isNot(end()))
      {
          Integer prev = entry.getValue();
          entry.setValue(v);
          return prev;
      }
      else
      {
          // The find above already showed the key is absent, so the insert skips a second lookup.
          putUnchecked(k, v);
          return null;
      }
  }

  public Integer remove(Object k)
  {
      if (!(k instanceof String))
          return null;

      Iterator entry = find((String)k);
      if (entry.isNot(end()))
      {
          // The value is read before removal, because the iterator points at the entry that is
          // about to be erased.
          Integer v = entry.getValue();
          removeUnchecked(entry);
          return v;
      }

      return null;
  }

  public Set<Entry<String, Integer>> entrySet()
  {
      // The entries do not override equals or hashCode, so each one stays a distinct member, and
      // iteration follows HashSet order rather than the native order.
      Set<Entry<String, Integer>> result = new HashSet<Entry<String, Integer>>();
      // getNextUnchecked returns a new iterator instead of advancing i, so each entry keeps its
      // own position, and end() is fetched only once.
      for (Iterator i = begin(), e = end(); i.isNot(e); i = i.getNextUnchecked())
      {
          result.add(new Entry<String, Integer>()
          {
              private Iterator iterator;

              // The loop variable i is reassigned on each pass and so cannot be captured; init
              // stores the current iterator instead.
              private Entry<String, Integer> init(Iterator iterator)
              {
                  this.iterator = iterator;
                  return this;
              }

              public String getKey()
              {
                  return iterator.getKey();
              }

              public Integer getValue()
              {
                  return iterator.getValue();
              }

              // Writes through to the native map and returns the value held before the write.
              public Integer setValue(Integer v)
              {
                  Integer prev = iterator.getValue();
                  iterator.setValue(v);
                  return prev;
              }
          }.init(i));
      }
      return result;
  }

  public StringToIntMap() {
    this(DatatypesJNI.new_StringToIntMap__SWIG_0(), true);
  }

  public StringToIntMap(StringToIntMap rhs) {
    this(DatatypesJNI.new_StringToIntMap__SWIG_1(StringToIntMap.getCPtr(rhs), rhs), true);
  }

  public boolean isEmpty() {
    return DatatypesJNI.StringToIntMap_isEmpty(swigCPtr, this);
  }

  public void clear() {
    DatatypesJNI.StringToIntMap_clear(swigCPtr, this);
  }

  /**
   * Returns an owned iterator; when the key is absent, it compares equal to end().
   */
  private Iterator find(String key) {
    return new Iterator(DatatypesJNI.StringToIntMap_find(swigCPtr, this, key), true);
  }

  private Iterator begin() {
    return new Iterator(DatatypesJNI.StringToIntMap_begin(swigCPtr, this), true);
  }

  private Iterator end() {
    return new Iterator(DatatypesJNI.StringToIntMap_end(swigCPtr, this), true);
  }

  private int sizeImpl() {
    return DatatypesJNI.StringToIntMap_sizeImpl(swigCPtr, this);
  }

  private boolean containsImpl(String key) {
    return DatatypesJNI.StringToIntMap_containsImpl(swigCPtr, this, key);
  }

  private void putUnchecked(String k, int v) {
    DatatypesJNI.StringToIntMap_putUnchecked(swigCPtr, this, k, v);
  }

  private void removeUnchecked(Iterator i) {
    DatatypesJNI.StringToIntMap_removeUnchecked(swigCPtr, this, Iterator.getCPtr(i), i);
  }

  /**
   * Wraps one native map position; every instance created in this class owns its native iterator.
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

    protected void finalize() {
      delete();
    }

    public synchronized void delete() {
      if (swigCPtr != 0) {
        if (swigCMemOwn) {
          swigCMemOwn = false;
          DatatypesJNI.delete_StringToIntMap_Iterator(swigCPtr);
        }
        swigCPtr = 0;
      }
    }

    private Iterator getNextUnchecked() {
      // Leaves this iterator unchanged and returns a new one for the next position.
      return new Iterator(DatatypesJNI.StringToIntMap_Iterator_getNextUnchecked(swigCPtr, this), true);
    }

    /**
     * Compares the two positions on the native side through the other iterator's handle.
     */
    private boolean isNot(Iterator other) {
      return DatatypesJNI.StringToIntMap_Iterator_isNot(swigCPtr, this, Iterator.getCPtr(other), other);
    }

    private String getKey() {
      return DatatypesJNI.StringToIntMap_Iterator_getKey(swigCPtr, this);
    }

    private int getValue() {
      return DatatypesJNI.StringToIntMap_Iterator_getValue(swigCPtr, this);
    }

    private void setValue(int value) {
      DatatypesJNI.StringToIntMap_Iterator_setValue(swigCPtr, this, value);
    }

  }

}
