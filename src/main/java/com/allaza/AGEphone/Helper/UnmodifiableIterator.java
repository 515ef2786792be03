package com.allaza.AGEphone.Helper;

import java.util.Iterator;

/**
 * Iterates over a collection without allowing remove(), so callers cannot change the collection
 * through it.
 */
public class UnmodifiableIterator<T> implements Iterator<T> {
    private final Iterator<T> iterator;

    public UnmodifiableIterator(Iterator<T> iterator) {
        this.iterator = iterator;
    }

    @Override
    public boolean hasNext() {
        return iterator.hasNext();
    }

    @Override
    public T next() {
        return iterator.next();
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("remove");
    }
}
