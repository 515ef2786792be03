/*
 * Provides collections that can be changed while they are being iterated. The hash set buffers
 * additions and removals in two pending sets and merges them into the real set only when
 * writeBackChanges runs, which iterator() does first. The unique lists keep an ordered ArrayList
 * beside a HashSet for duplicate checks. After every add or remove they call back each live
 * iterator, held by weak reference, with the affected index. Both iterator kinds visit only
 * elements present when they were created and skip ones deleted meanwhile; the second also keeps
 * its positions right when an element is inserted before them.
 */
package com.allaza.AGEphone.Helper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ConcurrentModificationCollections
{
    /**
     * The logical content is the base set minus entriesToRemove plus entriesToAdd. add and remove
     * keep entriesToAdd outside the base set and entriesToRemove inside it, as long as the base
     * set changes only through writeBackChanges or clear.
     */
    public static class ConcurrentModificationHashSet<T> extends HashSet<T>
    {
        private static final String LOG_TAG = "ConcurrentModificationHashSet";

        private static final long serialVersionUID = 8727887613992738967L;

        private final Set<T> entriesToAdd = new HashSet<T>();

        private final Set<Object> entriesToRemove = new HashSet<Object>();

        @Override
        public boolean add(T object)
        {
            // Returns true only when the logical content changes. For an element already in the
            // base set, re-adding it just cancels a pending removal; e.g. with base {a}, remove(a)
            // then add(a) leaves both pending sets empty and size 1.
            if (super.contains(object))
            {
                if (entriesToRemove.contains(object))
                {
                    entriesToRemove.remove(object);
                }
                else
                {
                    return false;
                }
            }
            else
            {
                // An element absent from the base set is queued once; a second add while it is
                // queued returns false.
                if (entriesToAdd.contains(object))
                {
                    return false;
                }
                else
                {
                    entriesToAdd.add(object);
                }
            }
            
            return true;
        }

        @Override
        public boolean addAll(Collection<? extends T> collection)
        {
            boolean result = false;
            
            // Each element goes through add, so pending removals are cancelled the same way; the
            // result is true if at least one element changed the content.
            for (T object : collection)
            {
                if (add(object))
                {
                    result = true;
                }
            }
            
            return result;
        }

        @Override
        public boolean remove(Object object)
        {
            // Mirrors add: a base element is queued for removal once, and a queued addition is
            // simply dropped, so add(x) then remove(x) for an element not in the base leaves
            // nothing pending.
            if (super.contains(object))
            {
                if (!entriesToRemove.contains(object))
                {
                    entriesToRemove.add(object);
                }
                else
                {
                    return false;
                }
            }
            else
            {
                if (entriesToAdd.contains(object))
                {
                    entriesToAdd.remove(object);
                }
                else
                {
                    return false;
                }
            }
            
            return true;
        }

        @Override
        public boolean removeAll(Collection<?> collection)
        {
            // True if any single removal changed the logical content.
            boolean result = false;

            for (Object object: collection)
            {
                if (remove(object))
                {
                    result = true;
                }
            }
            
            return result;
        }
        
        @Override
        public int size()
        {
            // Example: 3 base elements with 1 pending removal and 2 pending additions give 3 - 1 +
            // 2 = 4. The subtraction holds because entriesToRemove contains only base elements.
            return super.size() - entriesToRemove.size() + entriesToAdd.size();
        }

        @Override
        public boolean isEmpty()
        {
            // Goes through the overridden size, so pending changes count; a base set whose sole
            // element is queued for removal is empty.
            return size() == 0;
        }

        @Override
        public void clear()
        {
            // Pending sets are dropped too, or queued additions would reappear at the next
            // write-back.
            entriesToAdd.clear();
            entriesToRemove.clear();
            super.clear();
        }

        /**
         * Merges the pending changes through super calls, which bypass the buffering overrides;
         * afterwards both pending sets are empty and super.size() equals size().
         */
        public void writeBackChanges()
        {
            for (T object : entriesToAdd)
            {
                super.add(object);
            }
            entriesToAdd.clear();
            
            for (Object object : entriesToRemove)
            {
                super.remove(object);
            }
            entriesToRemove.clear();
        }
        
        @Override
        public Iterator<T> iterator()
        {
            // Flushing first makes the returned iterator walk the current logical content; add and
            // remove calls made during that walk only touch the pending sets until the next
            // write-back.
            writeBackChanges();
            return super.iterator();
        }

        /**
         * Debug dump of the base set followed by both pending sets, read through super.iterator()
         * so nothing is written back while printing.
         */
        private void printState()
        {
            ManagedLog.debugPrintTagged(LOG_TAG, "ActionButton", "printing state:");
            
            ManagedLog.debugPrintTagged(LOG_TAG, "ActionButton", "base objects:");
            Iterator<T> baseIterator = super.iterator();
            while (baseIterator.hasNext())
            {
                ManagedLog.debugPrintTagged(LOG_TAG, "ActionButton", baseIterator.next().toString());
            }

            ManagedLog.debugPrintTagged(LOG_TAG, "ActionButton", "objects to add:");
            for (T object : entriesToAdd)
            {
                ManagedLog.debugPrintTagged(LOG_TAG, "ActionButton", object.toString());
            }
            
            ManagedLog.debugPrintTagged(LOG_TAG, "ActionButton", "objects to remove:");
            for (Object object : entriesToRemove)
            {
                ManagedLog.debugPrintTagged(LOG_TAG, "ActionButton", object.toString());
            }
        }
    }
    
    
    /**
     * Keeps insertion order in wrappedList and membership in elementSet; every mutation updates
     * both, and subclasses using the protected fields must do the same. Iteration behaviour comes
     * from the subclass iterator, which registers itself in activeIterators.
     */
    public static abstract class ConcurrentModificationUniqueList<T> implements Iterable<T>
    {
        private static final String LOG_TAG = "ConcurrentModificationList";

        protected ArrayList<T> wrappedList = new ArrayList<T>();
        protected Set<T> elementSet = new HashSet<T>();
        
        public ConcurrentModificationUniqueList()
        {
        }
        
        public void clear()
        {
            // With no registered iterators a bulk clear is enough. Otherwise the head is removed
            // one at a time, so every iterator receives a deletion at index 0 for each element and
            // can adjust its positions.
            if (activeIterators.isEmpty())
            {
                wrappedList.clear();
                elementSet.clear();
            }
            else
            {
                while (!elementSet.isEmpty())
                {
                    remove(0);
                }
            }
        }
        
        public boolean contains(T object)
        {
            // Hash lookup in elementSet rather than a scan of wrappedList.
            return elementSet.contains(object);
        }

        public T get(int index)
        {
            return wrappedList.get(index);
        }

        public boolean add(T object)
        {
            boolean result = false;
            
            // Duplicates are rejected without notifying anyone. A new element is always appended,
            // so iterators are told its index is the old size; e.g. adding c to [a, b] reports
            // index 2.
            if (elementSet.contains(object))
            {
                return result;
            }
            
            wrappedList.add(object);
            elementSet.add(object);

            result = true;            

            informIteratorsOfAddedElement(wrappedList.size() - 1, object);
            
            return result;
        }
        
        public boolean addAll(Collection<? extends T> collection)
        {
            boolean result = false;

            for (T object : collection)
            {
                if (add(object))
                {
                    result = true;
                }
            }

            return result;
        }

        public boolean remove(T object)
        {
            boolean result = false;
            
            if (!elementSet.contains(object))
            {
                return result;
            }

            // Found by a linear scan and reported as the index the element had before removal,
            // which iterators use to shift their later positions.
            int position = wrappedList.indexOf(object);            
            
            wrappedList.remove(position);
            elementSet.remove(object);

            result = true;

            informIteratorsOfDeletedElement(position, object);

            return result;
        }        

        public boolean remove(int index) throws IndexOutOfBoundsException
        {
            boolean result = false;
            
            // An out-of-range index throws from ArrayList before elementSet or any iterator is
            // touched; otherwise the result is always true.
            T object = wrappedList.remove(index);
            elementSet.remove(object);

            result = true;
            
            informIteratorsOfDeletedElement(index, object);

            return result;
        }

        public boolean removeAll(Collection<T> collection)
        {
            boolean result = false;

            for (T object : collection)
            {
                if (remove(object))
                {
                    result = true;
                }
            }

            return result;
        }
        
        public int size()
        {
            return wrappedList.size();
        }

        public boolean isEmpty()
        {
            return wrappedList.isEmpty();
        }
        
        public String toString()
        {
            return wrappedList.toString();
        }
        
        /**
         * The list invokes these after it has already changed wrappedList and elementSet. The
         * index is the position the element had before a deletion, or has after an insertion.
         */
        public abstract class ConcurrentModificationIterator implements Iterator<T>
        {
            protected abstract void onElementGotDeleted(int index, T element);
            protected abstract void onElementGotAdded(int index, T element);
        }

        @Override
        abstract public Iterator<T> iterator();

        /**
         * Weak references let iterators that are dropped mid-walk be garbage collected; their
         * cleared entries are pruned during the next notification.
         */
        private ArrayList<WeakReference<ConcurrentModificationUniqueList<T>.ConcurrentModificationIterator>> activeIterators = new ArrayList<WeakReference<ConcurrentModificationUniqueList<T>.ConcurrentModificationIterator>>(5);
        
        private void informIteratorsOfAddedElement(int addedIndex, T element)
        {
            // Walking backwards lets cleared entries be removed at pos without skipping the next
            // one.
            for (int pos = activeIterators.size() - 1; pos >= 0; pos--)
            {
                ConcurrentModificationIterator iterator = activeIterators.get(pos).get();
                
                if (iterator == null)
                {
                    activeIterators.remove(pos);
                }
                else
                {
                    iterator.onElementGotAdded(addedIndex, element);
                }
            }
        }

        private void informIteratorsOfDeletedElement(int deletedIndex, T element)
        {
            for (int pos = activeIterators.size() - 1; pos >= 0; pos--)
            {
                ConcurrentModificationIterator iterator = activeIterators.get(pos).get();
                
                if (iterator == null)
                {
                    activeIterators.remove(pos);
                }
                else
                {
                    iterator.onElementGotDeleted(deletedIndex, element);
                }
            }
        }
    }
    
    
    /**
     * Its iterators visit the index range that existed at creation and shrink it on deletions.
     */
    public static class ConcurrentModificationUniqueListNotAllowingIntermediaryInsertion<T> extends ConcurrentModificationUniqueList<T>
    {
        private static final String LOG_TAG = "ConcurrentModificationUniqueListNotAllowingIntermediaryInsertion";
        
        @Override
        public Iterator<T> iterator()
        {
            return new ConcurrentModificationIteratorNotAllowingIntermediaryInsertion();
        }

        public class ConcurrentModificationIteratorNotAllowingIntermediaryInsertion extends ConcurrentModificationIterator
        {
            private int nextIndex;
            /**
             * Last list index still to visit; -1 for an empty list, so hasNext is false from the
             * start.
             */
            private int maximumIndex;
            
            /**
             * The same reference object is registered in the constructor and removed in next,
             * since ArrayList removal goes by equals and WeakReference compares by identity.
             */
            WeakReference<ConcurrentModificationUniqueList<T>.ConcurrentModificationIterator> reference = 
                    new WeakReference<ConcurrentModificationUniqueList<T>.ConcurrentModificationIterator>(this);
            
            public ConcurrentModificationIteratorNotAllowingIntermediaryInsertion()
            {
                ((ConcurrentModificationUniqueList<T>) ConcurrentModificationUniqueListNotAllowingIntermediaryInsertion.this).activeIterators.add(reference);
                
                nextIndex = 0;
                maximumIndex = (size() - 1);
            }
            
            @Override
            public boolean hasNext()
            {
                return (nextIndex <= maximumIndex);
            }

            @Override
            public T next()
            {
                T result = null;

                // Past the end it returns null instead of throwing NoSuchElementException.
                if (nextIndex <= maximumIndex)
                {
                    result = get(nextIndex);
                    nextIndex++;
                }
                
                // Once the last element is handed out, the iterator unregisters so the list stops
                // notifying it; nulling reference makes this happen only once.
                if ((nextIndex > maximumIndex) && (reference != null))
                {
                    ((ConcurrentModificationUniqueList<T>) ConcurrentModificationUniqueListNotAllowingIntermediaryInsertion.this).activeIterators.remove(reference);
                    reference = null;
                }

                return result;
            }

            @Override
            public void remove()
            {
                throw new UnsupportedOperationException();
            }

            @Override
            protected void onElementGotDeleted(int index, T element)
            {
                // Example: on [a, b, c, d] with a and b visited, nextIndex is 2 and maximumIndex
                // is 3. Deleting index 0 makes them 1 and 2, so next() still returns c at its new
                // position 1. Deleting d at index 3 lowers only maximumIndex.
                if (index < nextIndex)
                {
                    nextIndex--;
                }
                
                if (index <= maximumIndex)
                {
                    maximumIndex--;
                }
            }

            @Override
            protected void onElementGotAdded(int index, T element)
            {
                // Added elements are appended beyond maximumIndex and are not visited
            }
        }
    }


    /**
     * Same behaviour as its parent under a separate type name.
     */
    public static class ConcurrentModificationListForCallbacks<T> extends ConcurrentModificationUniqueListNotAllowingIntermediaryInsertion<T>
    {
    }


    /**
     * Iterators here keep a map of list positions for each element, so they stay correct when
     * elements are inserted or deleted in front of or among the ones still to visit.
     */
    public static class ConcurrentModificationUniqueListAllowingIntermediaryInsertion<T> extends ConcurrentModificationUniqueList<T>
    {
        private static final String LOG_TAG = "ConcurrentModificationUniqueListAllowingIntermediaryInsertion";

        public void add(int location, T object)
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public Iterator<T> iterator()
        {
            return new ConcurrentModificationIteratorAllowingIntermediaryInsertion();
        }

        public class ConcurrentModificationIteratorAllowingIntermediaryInsertion extends ConcurrentModificationIterator
        {
            int nextIndex;
            int indexCount;
            /**
             * Current list index of each element still to visit, in visiting order, with -1
             * marking one deleted since creation. Only slots from nextIndex on are kept up to
             * date.
             */
            int[] indicesToVisit;
            
            WeakReference<ConcurrentModificationUniqueList<T>.ConcurrentModificationIterator> reference = 
                    new WeakReference<ConcurrentModificationUniqueList<T>.ConcurrentModificationIterator>(this);
                    
            public ConcurrentModificationIteratorAllowingIntermediaryInsertion()
            {
                ((ConcurrentModificationUniqueList<T>) ConcurrentModificationUniqueListAllowingIntermediaryInsertion.this).activeIterators.add(reference);
                
                nextIndex = 0;
                // Snapshot size: elements added later get no slot and are never visited.
                indexCount = ConcurrentModificationUniqueListAllowingIntermediaryInsertion.super.size();
                indicesToVisit = new int[indexCount];
                
                for (int pos = 0; pos < indexCount; pos++)
                {
                    indicesToVisit[pos] = pos;
                }
            }
            
            @Override
            public boolean hasNext()
            {
                // Deleted slots are skipped first, so a list whose remaining elements were all
                // deleted reports no next.
                shiftToNextValidIndexPosition();
                return (nextIndex < indexCount);
            }

            @Override
            public T next()
            {
                T result = null;

                shiftToNextValidIndexPosition();
                
                if (nextIndex < indexCount)
                {
                    int currentIndex = indicesToVisit[nextIndex];
                    
                    result = ConcurrentModificationUniqueListAllowingIntermediaryInsertion.super.get(currentIndex);
                    nextIndex++;
                }
                
                // Unregisters after the last slot, as the other iterator does; if the trailing
                // slots were deleted, this happens on the call that skips them.
                if ((nextIndex >= indexCount) && (reference != null))
                {
                    ((ConcurrentModificationUniqueList<T>) ConcurrentModificationUniqueListAllowingIntermediaryInsertion.this).activeIterators.remove(reference);
                    reference = null;
                }
                
                return result;
            }

            /**
             * Leaves nextIndex on the first slot not marked -1, or at indexCount if none remain.
             */
            private void shiftToNextValidIndexPosition()
            {
                if (nextIndex >= indexCount)
                {
                    return;
                }
                
                int value = indicesToVisit[nextIndex];

                while (value == -1)
                {
                    nextIndex++;
                    if (nextIndex >= indexCount)
                    {
                        break;
                    }
                    value = indicesToVisit[nextIndex];
                }
            }

            @Override
            public void remove()
            {
                throw new UnsupportedOperationException();
            }

            @Override
            protected void onElementGotDeleted(int index, T element)
            {
                // Example: for [a, b, c] after visiting a, the slots from nextIndex are [1, 2].
                // Deleting b at index 1 turns them into [-1, 1], so the next call skips b and
                // reads c at its new index 1.
                for (int pos = nextIndex; pos < indexCount; pos++)
                {
                    int value = indicesToVisit[pos];

                    if (index == value)
                    {
                        indicesToVisit[pos] = -1;
                    }
                    else if (index < value)
                    {
                        indicesToVisit[pos]--;
                    }
                }
            }

            @Override
            protected void onElementGotAdded(int index, T element)
            {
                // An insertion moves each pending element at or after its index one place right;
                // e.g. inserting at 1 turns pending [1, 2] into [2, 3]. The new element itself
                // gets no slot.
                for (int pos = nextIndex; pos < indexCount; pos++)
                {
                    if (index <= indicesToVisit[pos])
                    {
                        indicesToVisit[pos]++;
                    }
                }
            }
            
            @Override
            public String toString()
            {
                // Shows the whole slot array, including visited slots, which are no longer
                // adjusted.
                return Arrays.toString(indicesToVisit);
            }
        }
    }
}
