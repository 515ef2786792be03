/*
 * Keeps ordered collections of listeners and calls each one in turn through a user-supplied
 * callback, even while listeners are added or removed during a notification loop.
 * BasicChangeCallbackHandler holds active listeners plus pending ones, and merges the pending ones
 * in only at the start of each informListeners run. It walks the active list by index, so removals
 * made during the walk keep the position correct. ChangeCallbackHandler and
 * CustomIntentHandlerCollection register themselves as the base class's callback user, store
 * per-call context in fields, run the base loop and then clear that context.
 * IdBasedChangeCallbackHandler sends one notification to a general handler and then to a handler
 * kept for the given integer id.
 */
package com.allaza.AGEphone.Helper;

import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CallbackHandlerCollection
{
    /**
     * Each listener is stored twice: in a hash set for membership checks and in a list that fixes
     * call order. The two stay in step because every add and remove touches both.
     */
    public static class BasicChangeCallbackHandler<LISTENER_TYPE>
    implements Iterable<LISTENER_TYPE>
    {
        protected Set<LISTENER_TYPE> listeners;
        protected List<LISTENER_TYPE> listenersOrdering;

        /**
         * Listeners added since the last informListeners run wait here. A listener added during a
         * loop is therefore not called until the next run.
         */
        protected Set<LISTENER_TYPE> listenersToAdd;
        protected List<LISTENER_TYPE> listenersToAddOrdering;

        protected BasicChangeCallbackUser<LISTENER_TYPE> callbackUser;


        /**
         * While updateIsActive is true, updateIndex is the position in listenersOrdering of the
         * listener being called. removeListener reads both to shift that position when an earlier
         * or current entry disappears.
         */
        protected boolean updateIsActive = false;
        protected int updateIndex = -1;

        public BasicChangeCallbackHandler(BasicChangeCallbackUser<LISTENER_TYPE> callbackUser)
        {
            this.listeners = new HashSet<>();
            this.listenersOrdering = new ArrayList<>();
            this.listenersToAdd = new HashSet<>();
            this.listenersToAddOrdering = new LinkedList<>();

            this.callbackUser = callbackUser;
        }

        /**
         * Returns true only if the listener is neither active nor already pending. The two sets
         * therefore never share an element, and size() can simply add their sizes. Membership
         * follows the listener's equals and hashCode.
         */
        public boolean addListener(LISTENER_TYPE listenerToAdd)
        {
            if (!this.listeners.contains(listenerToAdd))
            {
                if (this.listenersToAdd.add(listenerToAdd))
                {
                    this.listenersToAddOrdering.add((listenerToAdd));
                    return true;
                }
            }

            return false;
        }

        /**
         * Returns true if the listener was active or pending, and false otherwise.
         */
        public boolean removeListener(LISTENER_TYPE listenerToRemove)
        {
            if (this.listeners.contains(listenerToRemove))
            {
                // Removing by index and then decrementing lets the loop's later increment land on
                // the entry that moved into the freed slot. For example, with [A, B, C] and
                // updateIndex 1, removing B gives [A, C] and updateIndex 0, and the increment then
                // calls C at index 1.
                if (updateIsActive)
                {
                    // remove the listener from all the intern collections (except listenerToAdd)
                    // and take care of updateIndex

                    int indexListenerRemove = this.listenersOrdering.indexOf(listenerToRemove);

                    this.listeners.remove(listenerToRemove);
                    this.listenersOrdering.remove(indexListenerRemove);

                    if (indexListenerRemove <= this.updateIndex)
                    {
                        this.updateIndex--;
                    }
                }

                // Outside a loop this is the only removal. During a loop the listener is already
                // gone, so remove returns false and the ordering list is not touched twice.
                if (this.listeners.remove(listenerToRemove))
                {
                    this.listenersOrdering.remove(listenerToRemove);
                }

                return true;
            }

            // A pending listener has no position in the active ordering, so updateIndex needs no
            // adjustment here.
            if (this.listenersToAdd.contains(listenerToRemove))
            {
                this.listenersToAdd.remove(listenerToRemove);
                this.listenersToAddOrdering.remove(listenerToRemove);

                return true;
            }

            return false;
        }

        // returns true if the call was successful
        // returns false if a listener broke the loop, by asking for breaking
        // the loop via breakLoop
        public boolean informListeners()
        {
            this.updateIsActive = true;

            // Merging first, in insertion order, means listeners added since the previous run are
            // called in this one, after the listeners that were already active.
            for (LISTENER_TYPE newListener : this.listenersToAddOrdering)
            {
                this.listeners.add(newListener);
                this.listenersOrdering.add(newListener);
            }
            this.listenersToAdd.clear();
            this.listenersToAddOrdering.clear();

            ReturnParameters.BooleanReturnParameter breakLoop = new ReturnParameters.BooleanReturnParameter(false);
            ReturnParameters.BooleanReturnParameter removeCallback = new ReturnParameters.BooleanReturnParameter(false);

            // The bound is read again on every pass because callbacks may shrink the active
            // collection. Removing a listener after the current position lowers the bound without
            // moving updateIndex.
            this.updateIndex = 0;
            boolean gotLoopBreak = false; // used to remember the occurrence of a loop-break while the updateIsActive-flag is set to false
            while (this.updateIndex < this.listeners.size())
            {
                breakLoop.setToFalse();
                removeCallback.setToFalse();

                LISTENER_TYPE calledListener =
                        this.listenersOrdering.get(this.updateIndex);
                this.callbackUser.informListener(calledListener, breakLoop, removeCallback);

                // The removal happens while updateIsActive is still true, so removeListener steps
                // updateIndex back by one. The increment below then leaves the index on the
                // listener that followed.
                if (removeCallback.isTrue())
                {
                    this.removeListener(calledListener);
                }

                if (breakLoop.isTrue())
                {
                    gotLoopBreak = true;
                    break;
                }

                this.updateIndex++;
            }

            this.updateIsActive = false;

            return !gotLoopBreak;
        }

        public boolean isEmpty()
        {
            return this.listeners.isEmpty() && this.listenersToAdd.isEmpty();
        }

        public void clear()
        {
            this.listeners.clear();
            this.listenersOrdering.clear();
            this.listenersToAdd.clear();
            this.listenersToAddOrdering.clear();
        }

        public int size()
        {
            return this.listeners.size() + this.listenersToAdd.size();
        }

        /**
         * Both loops iterate the hash sets, so entries print in set iteration order, not in call
         * order. The counter numbers lines from 1.
         */
        public void printToLog(String logPrefix, String debugTag)
        {
            if (this.listeners.isEmpty())
            {
                ManagedLog.debugPrintTagged("", debugTag, logPrefix + "empty");
            }
            else
            {
                int counter = 0;
                for (LISTENER_TYPE listenerObject : this.listeners)
                {
                    counter++;
                    ManagedLog.debugPrintTagged("", debugTag, logPrefix + "%d %s", counter, listenerObject.toString());
                }
            }

            if (!this.listenersToAdd.isEmpty())
            {
                ManagedLog.debugPrintTagged("", debugTag, logPrefix + "listenersToAdd:");
                int counter = 0;
                for (LISTENER_TYPE listenerToAddObject : this.listenersToAdd)
                {
                    counter++;
                    ManagedLog.debugPrintTagged("", debugTag, logPrefix + "  %d %s", counter, listenerToAddObject.toString());
                }
            }
        }

        /**
         * Yields the active listeners first, then the pending ones, each in hash-set order.
         * Changing the collections while iterating is left to the behaviour of the underlying
         * HashSet iterators.
         */
        @Override
        public Iterator<LISTENER_TYPE> iterator()
        {
            return new BasicChangeCallbackHandlerIterator();
        }

        private class BasicChangeCallbackHandlerIterator implements Iterator<LISTENER_TYPE>
        {
            private Iterator<LISTENER_TYPE> listenersIterator;
            private Iterator<LISTENER_TYPE> listenersToAddIterator;

            public BasicChangeCallbackHandlerIterator()
            {
                this.listenersIterator = listeners.iterator();
                this.listenersToAddIterator = listenersToAdd.iterator();
            }

            @Override
            public boolean hasNext()
            {
                if (this.listenersIterator.hasNext())
                {
                    return true;
                }

                return this.listenersToAddIterator.hasNext();
            }
            @Override
            public LISTENER_TYPE next()
            {
                if (this.listenersIterator.hasNext())
                {
                    return this.listenersIterator.next();
                }

                return this.listenersToAddIterator.next();
            }
            @Override
            public void remove()
            {
                throw new UnsupportedOperationException();
            }
        }
    }

    /**
     * breakLoop stops the current run after this listener. removeCallback removes this listener
     * once its call returns. Both are reset to false before every call.
     */
    public interface BasicChangeCallbackUser<LISTENER_TYPE>
    {
        public void informListener(LISTENER_TYPE listener, ReturnParameters.BooleanReturnParameter breakLoop,
                                   ReturnParameters.BooleanReturnParameter removeCallback);
    }

    /**
     * Adds per-notification context (mapping, user data and change type) on top of the basic loop.
     * This class is the base class's callback user and forwards each call to its own
     * ChangeCallbackUser.
     */
    public static class ChangeCallbackHandler<MAPPING_TYPE, LISTENER_TYPE, USER_DATA_TYPE, CHANGE_TYPE>
    extends BasicChangeCallbackHandler<LISTENER_TYPE>
    implements BasicChangeCallbackUser<LISTENER_TYPE>
    {
        /**
         * This field hides the base class field of the same name. The base field holds this
         * object, and this one holds the outside user.
         */
        protected ChangeCallbackUser<MAPPING_TYPE, LISTENER_TYPE, USER_DATA_TYPE, CHANGE_TYPE> callbackUser;

        protected MAPPING_TYPE currentUpdateMapping;
        protected USER_DATA_TYPE currentUpdateUserData;
        protected CHANGE_TYPE currentUpdateChangeType;

        public ChangeCallbackHandler(ChangeCallbackUser<MAPPING_TYPE, LISTENER_TYPE, USER_DATA_TYPE, CHANGE_TYPE> callbackUser)
        {
            // The base constructor cannot receive this, so null is passed and then replaced on the
            // next line before any loop can run.
            super(null);

            super.callbackUser = this;
            this.callbackUser = callbackUser;
        }

        @Override
        public boolean informListeners()
        {
            // Without a mapping, user data and change type there would be no context to forward,
            // so the context-free entry point is refused.
            throw new RuntimeException("You have to call the specialized informListeners-function");
        }

        /**
         * Stores the context in fields, runs the base loop, which calls informListener once per
         * listener, and then nulls the context again. The base loop's result is dropped, and since
         * informListener never sets breakLoop, no run stops early from the callback side.
         */
        public void informListeners(MAPPING_TYPE mapping, USER_DATA_TYPE userData, CHANGE_TYPE changeType)
        {
            this.currentUpdateMapping = mapping;
            this.currentUpdateUserData = userData;
            this.currentUpdateChangeType = changeType;

            super.informListeners();

            this.currentUpdateMapping = null;
            this.currentUpdateUserData = null;
            this.currentUpdateChangeType = null;
        }

        /**
         * Ignores breakLoop and removeCallback. A listener that wants to leave must call
         * removeListener itself.
         */
        @Override
        public void informListener(LISTENER_TYPE listener, ReturnParameters.BooleanReturnParameter breakLoop,
                                   ReturnParameters.BooleanReturnParameter removeCallback)
        {
            this.callbackUser.informListener(listener, this.currentUpdateMapping, this.currentUpdateUserData,
                    this.currentUpdateChangeType);
        }
    }

    public interface ChangeCallbackUser<MAPPING_TYPE, LISTENER_TYPE, USER_DATA_TYPE, CHANGE_TYPE>
    {
        public void informListener(LISTENER_TYPE listener,
                MAPPING_TYPE mappingObject, USER_DATA_TYPE userData, CHANGE_TYPE changeType);
    }

    /**
     * One general handler receives every notification, and one handler per id receives only
     * notifications for that id. A listener may be registered in the general handler and under
     * several ids at once.
     */
    public static class IdBasedChangeCallbackHandler<LISTENER_TYPE, USER_DATA_TYPE, CHANGE_TYPE>
    {
        protected Map<Integer, ChangeCallbackHandler<Integer, LISTENER_TYPE, USER_DATA_TYPE, CHANGE_TYPE>> mappingIdToListener;
        protected ChangeCallbackHandler<Integer, LISTENER_TYPE, USER_DATA_TYPE, CHANGE_TYPE> generalListeners;

        protected IdBasedChangeCallbackUser<LISTENER_TYPE, USER_DATA_TYPE, CHANGE_TYPE> callbackUser;

        public IdBasedChangeCallbackHandler(IdBasedChangeCallbackUser<LISTENER_TYPE, USER_DATA_TYPE, CHANGE_TYPE> callbackUser)
        {
            this.callbackUser = callbackUser;
            this.generalListeners = new ChangeCallbackHandler<>(callbackUser);
            this.mappingIdToListener = new HashMap<>();
        }

        public boolean addListener(LISTENER_TYPE listenerToAdd)
        {
            return this.generalListeners.addListener(listenerToAdd);
        }

        /**
         * The handler for an id is created the first time a listener is added under that id.
         */
        public boolean addListener(Integer id, LISTENER_TYPE listenerToAdd)
        {
            ChangeCallbackHandler<Integer, LISTENER_TYPE, USER_DATA_TYPE, CHANGE_TYPE> specialListeners =
                    this.mappingIdToListener.get(id);
            if (specialListeners == null)
            {
                specialListeners = new ChangeCallbackHandler<>(this.callbackUser);
                this.mappingIdToListener.put(id, specialListeners);
            }

            return specialListeners.addListener(listenerToAdd);
        }

        /**
         * Removes the listener everywhere it appears and reports whether it was found in any
         * handler. Any id whose handler becomes empty is dropped from the map, so an id reappears
         * only through a later addListener.
         */
        public boolean removeListener(LISTENER_TYPE listenerToRemove)
        {
            boolean listenerFound = this.generalListeners.removeListener(listenerToRemove);

            List<Integer> idsToRemove = new LinkedList<>();
            for (Map.Entry<Integer, ChangeCallbackHandler<Integer, LISTENER_TYPE, USER_DATA_TYPE, CHANGE_TYPE>> entry :
                    this.mappingIdToListener.entrySet())
            {
                Integer id = entry.getKey();
                ChangeCallbackHandler<Integer, LISTENER_TYPE, USER_DATA_TYPE, CHANGE_TYPE> specializedListeners =
                        entry.getValue();

                // remove all mappings with no listeners left from the mapping
                if (specializedListeners.removeListener(listenerToRemove))
                {
                    listenerFound = true;
                    if (specializedListeners.isEmpty())
                    {
                        idsToRemove.add(id);
                    }
                }
            }
            // cannot delete from the mapping directly (because of a concurrent loop on the entry-set),
            // therefore we use the list "idsToRemove"
            for (Integer idToRemove : idsToRemove)
            {
                this.mappingIdToListener.remove(idToRemove);
            }

            return listenerFound;
        }

        /**
         * General listeners are called first, then those registered for this id. The id itself is
         * passed on as the mapping argument.
         */
        public void informListeners(Integer mapping, USER_DATA_TYPE userData, CHANGE_TYPE changeType)
        {
            this.generalListeners.informListeners(mapping, userData, changeType);

            ChangeCallbackHandler<Integer, LISTENER_TYPE, USER_DATA_TYPE, CHANGE_TYPE> specializedListeners =
                    this.mappingIdToListener.get(mapping);
            if (specializedListeners != null)
            {
                specializedListeners.informListeners(mapping, userData, changeType);
            }
        }

        /**
         * Empty only when no general listeners exist and no id entry remains in the map.
         */
        public boolean isEmpty()
        {
            return this.generalListeners.isEmpty() && this.mappingIdToListener.isEmpty();
        }

        public void clear()
        {
            this.generalListeners.clear();
            this.mappingIdToListener.clear();
        }

        public void printToLog()
        {
            printToLog("", "");
        }

        public void printToLog(String logPrefix, String debugTag)
        {
            ManagedLog.debugPrintTagged("", debugTag, logPrefix + "general listeners:");
            this.generalListeners.printToLog(logPrefix + "  ", debugTag);

            ManagedLog.debugPrintTagged("", debugTag, logPrefix + "specialized listeners:");
            if (this.mappingIdToListener.isEmpty())
            {
                ManagedLog.debugPrintTagged("", debugTag, logPrefix + "  empty");
            }
            else
            {
                for (Map.Entry<Integer, ChangeCallbackHandler<Integer, LISTENER_TYPE, USER_DATA_TYPE, CHANGE_TYPE>> entry : this.mappingIdToListener.entrySet())
                {
                    ManagedLog.debugPrintTagged("", debugTag, logPrefix + "  listeners for id %d:", entry.getKey());
                    ChangeCallbackHandler<Integer, LISTENER_TYPE, USER_DATA_TYPE, CHANGE_TYPE> specializedListeners =
                            entry.getValue();
                    specializedListeners.printToLog(logPrefix + "    ", debugTag);
                }
            }
        }

        /**
         * The copy holds active and pending general listeners in the iterator's order. Later
         * changes to the handler do not affect the returned list.
         */
        public ArrayList<LISTENER_TYPE> getGeneralListenersListCopy()
        {
            ArrayList<LISTENER_TYPE> ret = new ArrayList<>(this.generalListeners.size());
            for (LISTENER_TYPE listener : this.generalListeners)
            {
                ret.add(listener);
            }

            return ret;
        }
    }

    public static interface IdBasedChangeCallbackUser<LISTENER_TYPE, USER_DATA_TYPE, CHANGE_TYPE>
            extends ChangeCallbackUser<Integer, LISTENER_TYPE, USER_DATA_TYPE, CHANGE_TYPE>
    {
    }

    /**
     * Offers a received Intent to listeners one at a time until one of them reports that it
     * handled the Intent. That listener's answer stops the loop and becomes the overall result.
     */
    public static class CustomIntentHandlerCollection<LISTENER_TYPE, INTENT_TYPE extends Intent>
    extends BasicChangeCallbackHandler<LISTENER_TYPE>
    implements BasicChangeCallbackUser<LISTENER_TYPE>
    {
        private CustomIntentHandlerCollectionUser<LISTENER_TYPE, INTENT_TYPE> callbackUser;

        private INTENT_TYPE currentIntent;
        private boolean cancelCurrentIntent;

        /**
         * Set when a listener is added, and cleared when a removal leaves the collection empty.
         * informListeners(Intent) skips all work while it is false.
         */
        private boolean customIntentHandlingIsActive;

        public CustomIntentHandlerCollection(CustomIntentHandlerCollectionUser<LISTENER_TYPE, INTENT_TYPE> callbackUser)
        {
            super(null);

            super.callbackUser = this;
            this.callbackUser = callbackUser;

            this.currentIntent = null;
            this.cancelCurrentIntent = false;

            this.customIntentHandlingIsActive = false;
        }

        @Override
        public boolean addListener(LISTENER_TYPE listener)
        {
            if (super.addListener(listener))
            {
                this.customIntentHandlingIsActive = true;
                return true;
            }
            else
            {
                return false;
            }
        }

        @Override
        public boolean removeListener(LISTENER_TYPE listener)
        {
            // Returns true when the listener was found. A removal that leaves the collection empty
            // also turns handling off.
            if (super.removeListener(listener))
            {
                if (super.isEmpty())
                {
                    this.customIntentHandlingIsActive = false;
                }
                return true;
            }
            else
            {
                return false;
            }
        }

        @Override
        public boolean informListeners()
        {
            throw new RuntimeException();
        }

        /**
         * Returns true if a listener consumed the Intent, and false if none did or handling is
         * inactive. For example, if A returns false and B returns true, C is never called and the
         * result is true.
         */
        public boolean informListeners(INTENT_TYPE receivedIntent)
        {
            if (this.customIntentHandlingIsActive)
            {
                this.cancelCurrentIntent = false;
                this.currentIntent = receivedIntent;

                super.informListeners();

                // cancelCurrentIntent is overwritten on every call, but a true value breaks the
                // loop at once. It can therefore only end up true when the last listener called
                // returned true.
                boolean ret = this.cancelCurrentIntent;

                this.cancelCurrentIntent = false;
                this.currentIntent =  null;

                return ret;
            }
            else
            {
                return false;
            }
        }

        /**
         * Stores each listener's answer and turns a true answer into a loop break, so no later
         * listener sees the Intent. removeCallback is never set here.
         */
        @Override
        public void informListener(
                LISTENER_TYPE listener, ReturnParameters.BooleanReturnParameter breakLoop,
                ReturnParameters.BooleanReturnParameter removeCallback)
        {
            this.cancelCurrentIntent = this.callbackUser.informListener(listener, this.currentIntent);

            if (this.cancelCurrentIntent)
            {
                breakLoop.setToTrue();
            }
        }
    }

    /**
     * The user's return value is read as whether this listener consumed the Intent.
     */
    public static interface CustomIntentHandlerCollectionUser<LISTENER_TYPE, INTENT_TYPE extends Intent>
    {
        public boolean informListener(LISTENER_TYPE listener, INTENT_TYPE intentToBeHandled);
    }
}
