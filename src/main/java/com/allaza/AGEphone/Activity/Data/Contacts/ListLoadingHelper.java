package com.allaza.AGEphone.Activity.Data.Contacts;

import android.util.SparseArray;

import com.allaza.AGEphone.Activity.Data.AgephoneCrm.CrmErrors;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactAccessorNativeInterface.AdditionalLookupParameters;
import com.allaza.AGEphone.Helper.ConcurrentModificationCollections;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.PendingOperation;
import com.allaza.AGEphone.Helper.ReturnParameters;

import java.util.HashSet;
import java.util.Set;

///////////////////////////////////////////////////////////////////////////////////////////////
// Class to load lists page by page (uses CRM-backend for this)
///////////////////////////////////////////////////////////////////////////////////////////////
public abstract class ListLoadingHelper<T>
{
    ///////////////////////////////////////////////////
    // Debugging stuff
    ///////////////////////////////////////////////////
    private static final String LOG_TAG = "ListLoadingHelper";

    ///////////////////////////////////////////////////
    // Callback interface for list lookup results
    ///////////////////////////////////////////////////
    public static interface ListLookupCallback<U>
    {
        ///////////////////////////////////////////////////
        // Process intermediary/final or error-information in this method
        ///////////////////////////////////////////////////
        public void onLookupResult(boolean lookupSucceeded, U[] newData, ContactAccessorNativeInterface.LookupMetaData metaData, CrmErrors.CrmError errorOrNull);
    }

    ///////////////////////////////////////////////////
    // Interface implemented by clients to get notified about list loading state and updates
    ///////////////////////////////////////////////////
    public static interface ListLoadingHelperUpdateListener<U>
    {
        ///////////////////////////////////////////////////
        // Processing intermediary list load results
        ///////////////////////////////////////////////////
        public void onListUpdated(ListLoadingHelper<U> listLoadingHelperWithUpdate, int updatedPageIndex, int updatedListEntryIndexStart, int updatedListEntryIndexCount, boolean wasOnlyActiveRequest, boolean wasFinalRequest);

        ///////////////////////////////////////////////////
        // Processing list load requests
        ///////////////////////////////////////////////////
        public void onListUpdateRequested(ListLoadingHelper<U> listLoadingHelperWithUpdate, int requestedPageIndex, boolean isOnlyActiveRequest, boolean isInitialRequest);

        ///////////////////////////////////////////////////
        // Process loading errors
        ///////////////////////////////////////////////////
        public void onListLoadingError(ListLoadingHelper<U> listLoadingHelperWithError, CrmErrors.CrmError error);

        ///////////////////////////////////////////////////
        // Process list loading state changes
        ///////////////////////////////////////////////////
        public void onListLoadingStateChanged(ListLoadingHelper<U> listLoadingHelperWithChange, ListLoadingState listLoadingState);
    }

    ///////////////////////////////////////////////////
    // List loading state enum
    ///////////////////////////////////////////////////
    public enum ListLoadingState
    {
        CREATED,

        SETTING_UP, // Before the initial list-part is loaded

        PARTIALLY_LOADED, // After the initial list-part, but before the whole list is loaded
        FULLY_LOADED, // After the whole list is loaded

        ERROR
    }

    ////////////////////////////
    // Helper class for partially loaded lists
    ////////////////////////////
    private class PartiallyLoadedListLoader implements ListLookupCallback<T>
    {
        ////////////////////////////
        // Already loaded pages
        ////////////////////////////
        private Set<Integer> loadedPages = new HashSet<Integer>();

        ////////////////////////////
        // Currently loading pages
        ////////////////////////////
        private Set<Integer> currentlyLoadingPages = new HashSet<Integer>();

        ////////////////////////////
        // List pagination information
        ////////////////////////////
        private int totalCount;
        private int itemsPerPage;
        private int totalPageCount;

        ////////////////////////////
        // Constructor (gets produced after the first page was loaded)
        ////////////////////////////
        public PartiallyLoadedListLoader(ContactAccessorNativeInterface.LookupMetaData metaData)
        {
            // These values come from the first page's metadata and are never updated for later
            // pages.
            totalCount = metaData.getTotalEntryCount();
            itemsPerPage = metaData.getEntriesPerPage();
            totalPageCount = metaData.getTotalPageCount();

            // Add page 0, as it is always loaded at this point
            loadedPages.add(0);
        }

        ////////////////////////////
        // Loads new elements based on the current loading position (by using the loadedData list)
        ////////////////////////////
        public void loadNewElements()
        {
            // Only one page is requested at a time through this path. Explicit position requests
            // can still run in parallel.
            if(isCurrentlyLoadingElements())
            {
                ManagedLog.dTagged(LOG_TAG, "CRM", "List is already loading new elements");
            }
            else
            {
                // The number of loaded entries is used as the next position. With 40 entries
                // loaded at 20 per page, this requests page 2.
                triggerPositionLoading(loadedData.size());
            }
        }

        ////////////////////////////
        // Loads new element for a given position (if it isn't loaded yet)
        ////////////////////////////
        public void triggerPositionLoading(int position)
        {
            // Integer division maps a list position to its page. With 20 entries per page,
            // position 45 maps to page 2. itemsPerPage must not be 0, or this throws
            // ArithmeticException.
            triggerPageLoading(position / itemsPerPage);
        }

        ////////////////////////////
        // Triggers loading the elements for a given page
        ////////////////////////////
        private void triggerPageLoading(int pageIndex)
        {
            // Pages at or beyond the reported page count are ignored, so preloading past the end
            // of the list does nothing.
            if(pageIndex >= totalPageCount)
            {
                ManagedLog.dTagged(LOG_TAG, "CRM", "Requested page %d does not exist", pageIndex);
            }
            else
            {
                // Each page is requested at most once per loader, whether it is loaded or still
                // loading.
                if (loadedPages.contains(pageIndex) || currentlyLoadingPages.contains(pageIndex))
                {
                    ManagedLog.dTagged(LOG_TAG, "CRM", "Page %d is already loading/loaded", pageIndex);
                }
                else
                {
                    // This is read before the page is added. It is true only when no other page
                    // was in flight.
                    boolean wasOnlyActiveRequest = currentlyLoadingPages.isEmpty();

                    // The page is marked as loading before the lookup starts, so a result
                    // delivered during runLookupCommand still finds it there to remove. The
                    // request notification comes after the call, so in that case listeners see the
                    // update before the request.
                    currentlyLoadingPages.add(pageIndex);
                    runLookupCommand(pageIndex, additionalParameters, this);

                    handleIntermediaryPageLoadRequested(pageIndex, wasOnlyActiveRequest);
                }
            }
        }

        ////////////////////////////
        // Returns true if the list currently loads more elements
        ////////////////////////////
        public boolean isCurrentlyLoadingElements()
        {
            return !currentlyLoadingPages.isEmpty(); // Check if there is a page in the process of loading
        }

        ////////////////////////////
        // Used to process a lookup result
        ////////////////////////////
        @Override
        public void onLookupResult(boolean lookupSucceeded, T[] newData, ContactAccessorNativeInterface.LookupMetaData metaData, CrmErrors.CrmError errorOrNull)
        {
            handleLookupResult(lookupSucceeded, newData, metaData, false, errorOrNull);
        }

        ////////////////////////////
        // Used to process a lookup result (skipCallbacks suppresses informing the listeners)
        ////////////////////////////
        private void handleLookupResult(boolean lookupSucceeded, T[] newData, ContactAccessorNativeInterface.LookupMetaData metaData, boolean skipCallbacks, CrmErrors.CrmError errorOrNull)
        {
            // Check if this object is still the active one
            if(ListLoadingHelper.this.partiallyLoadedListLoader != this)
            {
                // Results from a loader that a restart or a state change has replaced are dropped
                // here, so a late page cannot land in the new list.
                ManagedLog.dTagged(LOG_TAG, "CRM", "Lookup result received (page %d), but is not valid anymore", metaData.getCurrentPageIndex());
            }
            else
            {
                if (lookupSucceeded)
                {
                    // Change page state from loading to loaded and store data (preserving order) if lookup succeeded
                    int currentPageIndex = metaData.getCurrentPageIndex();
                    // This is the list position of the page's first entry, taken from this
                    // result's metadata. For 20 entries per page, page 2 starts at 40.
                    int updatedListEntryIndexStart = metaData.getEntriesPerPage() * currentPageIndex;

                    // Processing new data (by adding all new elements to the loaded data map)
                    boolean useAppend = true;
                    // New entries are walked from the last to the first, so the first insert has
                    // the highest key and can use SparseArray.append, which is cheap when the key
                    // is above every existing key. The remaining lower keys go through put. For 20
                    // entries of page 2, key 59 is appended, then 58 down to 40 are put.
                    for (int indexInNewData = newData.length - 1; indexInNewData >= 0; indexInNewData--)
                    {
                        int indexInLoadedData = updatedListEntryIndexStart + indexInNewData;

                        // Remove element from pending contacts map
                        pendingContacts.remove(indexInLoadedData);

                        // Insert element to loaded contacts map
                        if (useAppend)
                        {
                            loadedData.append(indexInLoadedData, newData[indexInNewData]);
                        }
                        else
                        {
                            loadedData.put(indexInLoadedData, newData[indexInNewData]);
                        }
                        useAppend = false; // Append is only used for the element with the highest index
                    }

                    currentlyLoadingPages.remove(currentPageIndex);
                    loadedPages.add(currentPageIndex);

                    //////////////////
                    // The code below doesn't get executed in case of skipCallbacks == true
                    //////////////////
                    if (!skipCallbacks)
                    {
                        // Inform update listeners
                        int updatedListEntryIndexCount = newData.length;
                        // This is true once every page has arrived. handleListFullyLoaded then
                        // clears partiallyLoadedListLoader, so any later results fail the identity
                        // check and are discarded.
                        if(isListFullyLoaded(metaData))
                        {
                            ListLoadingHelper.this.handleListFullyLoaded(metaData, updatedListEntryIndexStart, updatedListEntryIndexCount);
                        }
                        else
                        {
                            // This is read after this page was removed from the loading set. It is
                            // true when no other page is still in flight.
                            boolean wasFinalOngoingRequest = currentlyLoadingPages.isEmpty();
                            ListLoadingHelper.this.handleIntermediaryPageLoaded(metaData, updatedListEntryIndexStart, updatedListEntryIndexCount, wasFinalOngoingRequest);
                        }
                    }
                }
                else // Inform update listeners / set state to error if lookup failed
                {
                    // Any failed page moves the whole helper to ERROR. The entries already in
                    // loadedData are kept and remain readable.
                    ListLoadingHelper.this.handleListFailedToLoad(errorOrNull);
                }
            }
        }

        ////////////////////////////
        // Used to check if the whole list is loaded or not
        ////////////////////////////
        public boolean isListFullyLoaded(ContactAccessorNativeInterface.LookupMetaData metaData)
        {
            // The list counts as fully loaded once every page is loaded. With a total page count
            // of 0, the loaded page 0 already suffices, so an empty list becomes FULLY_LOADED on
            // the initial load.
            return loadedPages.size() >= metaData.getTotalPageCount();
        }
    }

    ////////////////////////////
    // Helper class for fully loaded lists
    ////////////////////////////
    private class FullyLoadedListLoader
    {
        private int totalCount;

        public FullyLoadedListLoader(ContactAccessorNativeInterface.LookupMetaData metaData)
        {
            totalCount = metaData.getTotalEntryCount();
        }
    }

    ////////////////////////////
    // Helper class for fail loaded lists (to store total count if the list length was loaded before)
    ////////////////////////////
    private class FailedListLoader
    {
        private Integer totalCountOrNull;

        public FailedListLoader(Integer totalCount)
        {
            this.totalCountOrNull = totalCount;
        }
    }

    ////////////////////////////
    // Helper class for the initial list loading
    ////////////////////////////
    private class InitialListLoader implements ListLookupCallback<T>
    {
        ////////////////////////////
        // Constructor
        ////////////////////////////
        public InitialListLoader()
        {
            // Trigger initial page-load
            ListLoadingHelper.this.runLookupCommand(0, additionalParameters, this);
        }

        ////////////////////////////
        // Used to process a lookup result
        ////////////////////////////
        @Override
        public void onLookupResult(boolean lookupSucceeded, T[] newData, ContactAccessorNativeInterface.LookupMetaData metaData, CrmErrors.CrmError errorOrNull)
        {
            // Check if this object is still the active one
            if(ListLoadingHelper.this.initialListLoader != this)
            {
                ManagedLog.d(LOG_TAG, "Initial lookup result received, but is not valid anymore");
            }
            else
            {
                if (lookupSucceeded)
                {
                    ListLoadingHelper.this.handleInitialListLoaded(newData, metaData);
                }
                else
                {
                    ListLoadingHelper.this.handleListFailedToLoad(errorOrNull);
                }
            }
        }
    }

    ///////////////////////////////////////////////////
    // Update listeners (based on update callbacks)
    ///////////////////////////////////////////////////
    private ConcurrentModificationCollections.ConcurrentModificationListForCallbacks<ListLoadingHelperUpdateListener<T>> updateListeners = new ConcurrentModificationCollections.ConcurrentModificationListForCallbacks<>();

    ///////////////////////////////////////////////////
    // The list loading state (and the corresponding state-objects)
    ///////////////////////////////////////////////////
    private ListLoadingState listLoadingState = ListLoadingState.CREATED;
    /**
     * Until the first start, all four fields are null. After that, at most one of them is
     * non-null, matching listLoadingState. Clearing a field is what makes results from its
     * outstanding lookups get ignored.
     */
    private ListLoadingHelper<T>.InitialListLoader initialListLoader = null;
    private ListLoadingHelper<T>.PartiallyLoadedListLoader partiallyLoadedListLoader = null;
    private ListLoadingHelper<T>.FullyLoadedListLoader fullyLoadedListLoader = null;
    private ListLoadingHelper<T>.FailedListLoader failedLoadedListLoader = null;

    ///////////////////////////////////////////////////
    // The loaded list data (and the contacts that are pending to be loaded)
    ///////////////////////////////////////////////////
    private SparseArray<T> loadedData = new SparseArray<>();
    private SparseArray<Object> pendingContacts = new SparseArray<>();

    ///////////////////////////////////////////////////
    // List loading parameters
    ///////////////////////////////////////////////////
    private Integer preloadDistance = null; // How far ahead of a requested position the list should preload data (null = never)
    private AdditionalLookupParameters additionalParameters = null;

    ///////////////////////////////////////////////////
    // Class constructors
    ///////////////////////////////////////////////////
    private ListLoadingHelper(Integer preloadDistance, AdditionalLookupParameters additionalParameters, ListLoadingHelperUpdateListener updateListener, boolean startListCreationAutomatically)
    {
        // preloadDistance is null when no preloading is wanted. The public constructors box an
        // int, so they always enable preloading.
        super();

        // Store preload distance
        this.preloadDistance = preloadDistance;

        // Store additional-lookup-parameters
        this.additionalParameters = additionalParameters;

        // Add update listener, if we got an update listener
        if(updateListener != null)
        {
            addUpdateListener(updateListener);
        }

        // Start loading the list
        if(startListCreationAutomatically)
        {
            // This starts the lookup from inside the constructor, before any subclass field is
            // assigned. The subclasses pass false here and start the search after setting their
            // own fields.
            resetAndRestartSearch();
        }
    }

    ///////////////////////////////////////////////////
    // Class constructors using ListLoadingHelper(Integer preloadDistance, AdditionalLookupParameters additionalParameters, ListLoadingHelperUpdateListener updateListener, boolean startListCreationAutomatically)
    ///////////////////////////////////////////////////
    public ListLoadingHelper(boolean startListCreationAutomatically)
    {
        this(null, null, null, startListCreationAutomatically);
    }

    public ListLoadingHelper(int preloadDistance, boolean startListCreationAutomatically)
    {
        this(Integer.valueOf(preloadDistance), null, null, startListCreationAutomatically);
    }

    public ListLoadingHelper(AdditionalLookupParameters additionalParameters, boolean startListCreationAutomatically)
    {
        this(null, additionalParameters, null, startListCreationAutomatically);
    }

    public ListLoadingHelper(int preloadDistance, AdditionalLookupParameters additionalParameters, boolean startListCreationAutomatically)
    {
        this(Integer.valueOf(preloadDistance), additionalParameters, null, startListCreationAutomatically);
    }

    public ListLoadingHelper(int preloadDistance, AdditionalLookupParameters additionalParameters, ListLoadingHelperUpdateListener updateListener, boolean startListCreationAutomatically)
    {
        this(Integer.valueOf(preloadDistance), additionalParameters, updateListener, startListCreationAutomatically);
    }

    ///////////////////////////////////////////////////
    // Returns the number of elements loaded so far
    ///////////////////////////////////////////////////
    public int getLoadedCount()
    {
        // This counts the loaded entries, not the highest loaded position, so it can be lower than
        // the last position that can be read.
        switch(listLoadingState)
        {
            case PARTIALLY_LOADED:
            case FULLY_LOADED:
            case ERROR:
                return loadedData.size();
            default:
                return 0;
        }
    }

    ///////////////////////////////////////////////////
    // Returns the total number (or NULL)
    ///////////////////////////////////////////////////
    public Integer getTotalCountOrNull(ReturnParameters.BooleanReturnParameter totalCountIsAvailable)
    {
        // This stays null in CREATED and SETTING_UP, and in ERROR when the failure came before the
        // first page.
        Integer totalCountOrNull = null;

        switch(listLoadingState)
        {
            case PARTIALLY_LOADED:
                totalCountOrNull = partiallyLoadedListLoader.totalCount;
                break;
            case FULLY_LOADED:
                totalCountOrNull = fullyLoadedListLoader.totalCount;
                break;
            case ERROR:
                totalCountOrNull = failedLoadedListLoader.totalCountOrNull;
                break;
        }

        // Set information (if a boolean return parameter was supplied)
        if(totalCountIsAvailable != null)
        {
            totalCountIsAvailable.set(totalCountOrNull != null);
        }

        // Return total-count
        return totalCountOrNull;
    }

    ///////////////////////////////////////////////////
    // Gets an element from the loaded list (at position)
    ///////////////////////////////////////////////////
    public T getLoadedElement(final int position) throws IndexOutOfBoundsException
    {
        // Only positions that hold a loaded entry are valid, even if pages were loaded out of
        // order.
        if((position < 0) || (loadedData.indexOfKey(position) < 0))
        {
            throw new IndexOutOfBoundsException(String.format("position %d is invalid", position));
        }
        else
        {
            // partiallyLoadedListLoader is non-null only in PARTIALLY_LOADED, so preloading is
            // limited to that state.
            if(listLoadingState == ListLoadingState.PARTIALLY_LOADED)
            {
                checkForDataPreLoading(position);
            }
            return loadedData.get(position);
        }
    }

    ///////////////////////////////////////////////////
    // Gets an element from the loaded list (at position) or null (if not loaded yet)
    ///////////////////////////////////////////////////
    public T getElementOrNull(final int position, ReturnParameters.BooleanReturnParameter isLoadedReturnParameter) throws IndexOutOfBoundsException
    {
        // In CREATED and SETTING_UP, and in ERROR with an unknown total, any non-negative position
        // returns null without a bounds check.
        if(position < 0)
        {
            throw new IndexOutOfBoundsException(String.format("position %d is invalid", position));
        }
        else
        {
            T foundElementOrNull = null;
            boolean elementFound = false;
            switch(listLoadingState)
            {
                case PARTIALLY_LOADED:
                case ERROR:
                    Integer totalPreLoadedCount = null;
                    if(listLoadingState == ListLoadingState.PARTIALLY_LOADED)
                    {
                        totalPreLoadedCount = partiallyLoadedListLoader.totalCount;
                    }
                    else
                    {
                        totalPreLoadedCount = failedLoadedListLoader.totalCountOrNull;
                    }

                    if(totalPreLoadedCount != null)
                    {
                        if(position > (totalPreLoadedCount - 1))
                        {
                            throw new IndexOutOfBoundsException(String.format("position %d is invalid", position));
                        }
                        else
                        {
                            foundElementOrNull = loadedData.get(position);
                            if(listLoadingState == ListLoadingState.PARTIALLY_LOADED)
                            {
                                if(foundElementOrNull == null)
                                {
                                    // A missing entry triggers the load of its own page. An entry
                                    // already present only checks whether the position ahead needs
                                    // preloading.
                                    if(pendingContacts.get(position) == null)
                                    {
                                        partiallyLoadedListLoader.triggerPositionLoading(position);
                                    }
                                }
                                else
                                {
                                    checkForDataPreLoading(position);
                                }
                            }
                        }
                    }
                    break;
                case FULLY_LOADED:
                    if(position > (fullyLoadedListLoader.totalCount - 1))
                    {
                        throw new IndexOutOfBoundsException(String.format("position %d is invalid", position));
                    }
                    else
                    {
                        foundElementOrNull = loadedData.get(position);
                    }
                    break;
                default:
                    // NOP
            }

            // Decide if we found the requested element (by checking if we got a non-NULL result)
            elementFound = (foundElementOrNull != null);

            // Set return information (if a return parameter was supplied)
            if(isLoadedReturnParameter != null)
            {
                isLoadedReturnParameter.set(elementFound);
            }

            // Return element (or null if not found)
            return foundElementOrNull;
        }
    }

    ///////////////////////////////////////////////////
    // Checks if preloading should be started (is requested and has to be started by using our preloadDistance-parameter)
    ///////////////////////////////////////////////////
    private void checkForDataPreLoading(final int position)
    {
        // Never preload if preloadDistance == null
        if(preloadDistance != null)
        {
            // Calculating data preload position (by using preloadDistance)
            int preloadPositionOrNegative = position + preloadDistance;

            // Debug output
            ManagedLog.dTagged(LOG_TAG, "CRM", "Checking for preloading data (preloadDistance: %d, preloadPosition: %d)", preloadDistance, preloadPositionOrNegative);

            // Check pending contacts
            boolean alreadyPending = (loadedData.get(preloadPositionOrNegative) != null) || (pendingContacts.get(position) != null);

            // If we are currently not already processing the data in the preload-range, go for it
            if(!alreadyPending)
            {
                // Preload element (maybe causing next page to be loaded as well)
                partiallyLoadedListLoader.triggerPositionLoading(preloadPositionOrNegative);
            }
        }
    }

    ///////////////////////////////////////////////////
    // Returns the current loading state
    ///////////////////////////////////////////////////
    public ListLoadingState getListLoadingState()
    {
        return listLoadingState;
    }

    ///////////////////////////////////////////////////
    // Checks if the list is currently loading elements (loading initial elements counts as well)
    ///////////////////////////////////////////////////
    public boolean isCurrentlyLoadingElements()
    {
        // SETTING_UP falls through to the default case and counts as loading.
        switch(listLoadingState)
        {
            case PARTIALLY_LOADED:
                return partiallyLoadedListLoader.isCurrentlyLoadingElements();
            case FULLY_LOADED:
            case ERROR:
            case CREATED:
                return false;
            default:
                return true;
        }
    }

    ///////////////////////////////////////////////////
    // Triggers/starts or restarts the list-loading process
    ///////////////////////////////////////////////////
    public void startOrRestart()
    {
        resetAndRestartSearch();
    }

    ///////////////////////////////////////////////////
    // Starts the list-loading process if it wasn't started yet
    ///////////////////////////////////////////////////
    public void startIfNotYetStarted()
    {
        // All four loaders are null only before the first start, because every restart creates an
        // InitialListLoader right away.
        if( (initialListLoader == null) && (partiallyLoadedListLoader == null) && (fullyLoadedListLoader == null) && (failedLoadedListLoader == null) )
        {
            handleStartSearch();
        }
    }

    ///////////////////////////////////////////////////
    // Loads new elements into the list (based on the current loading position)
    ///////////////////////////////////////////////////
    public void loadNewElements()
    {
        ManagedLog.iTagged(LOG_TAG, "CRM", "Got requested to load next new elements");

        // Request list part-load (based on our current list-loading state)
        switch(listLoadingState)
        {
            case CREATED:
                // In CREATED, asking for more elements starts the list.
                handleStartSearch();
                break;
            case SETTING_UP:
                ManagedLog.dTagged(LOG_TAG, "CRM", "List is currently setting up, already loads first elements");
                break;
            case PARTIALLY_LOADED:
                partiallyLoadedListLoader.loadNewElements();
                break;
            case FULLY_LOADED:
                ManagedLog.dTagged(LOG_TAG, "CRM", "List is fully loaded, no new elements to load");
                break;
            case ERROR:
                ManagedLog.dTagged(LOG_TAG, "CRM", "List loading failed, cannot load new elements");
                break;
        }
    }

    ///////////////////////////////////////////////////
    // Resets the list-loading state and the entries we loaded
    ///////////////////////////////////////////////////
    protected void resetAndRestartSearch()
    {
        // Reset list
        loadedData.clear();
        pendingContacts.clear();

        // Reset states
        initialListLoader = null;
        // Clearing the loaders makes every in-flight lookup fail its identity check when it
        // returns. Update listeners are kept across restarts.
        partiallyLoadedListLoader = null;
        fullyLoadedListLoader = null;
        failedLoadedListLoader = null;

        // Start search
        handleStartSearch();
    }

    ///////////////////////////////////////////////////
    // Handles list-setup trigger (called when an initial-setup trigger is happening)
    ///////////////////////////////////////////////////
    private void handleStartSearch()
    {
        ManagedLog.i(LOG_TAG, "Starting search");

        // Set list loading state to setting up
        this.listLoadingState = ListLoadingState.SETTING_UP;

        // Inform listeners of state change
        informUpdateListenerOfStateChange();

        // Trigger initial element loading
        initialListLoader = new InitialListLoader();

        // Inform update listeners about first list update request
        informUpdateListenerOfListUpdateRequestStarted(0, true, true);
    }

    ///////////////////////////////////////////////////
    // Handles initial list part load results
    ///////////////////////////////////////////////////
    private void handleInitialListLoaded(T[] newData, ContactAccessorNativeInterface.LookupMetaData metaData)
    {
        ManagedLog.iTagged(LOG_TAG, "CRM", "Initial list part loaded (loaded items: %d, total items in list: %d, total page count: %d)", newData.length, metaData.getTotalEntryCount(), metaData.getTotalPageCount());

        // Set state to partially loaded list
        this.listLoadingState = ListLoadingState.PARTIALLY_LOADED;

        // Discard initial-load object
        this.initialListLoader = null;

        // Generate PartiallyLoadedListLoader-object and forward load results to it
        this.partiallyLoadedListLoader = new PartiallyLoadedListLoader(metaData);
        // The state and the loader field are set before the first page is handed over, because
        // handleLookupResult drops any result whose loader is not the one in
        // partiallyLoadedListLoader. skipCallbacks is true, so this method sends the notifications
        // for the initial page itself.
        this.partiallyLoadedListLoader.handleLookupResult(true, newData, metaData, true, null);

        // Inform listeners
        int updatedListEntryIndexStart = 0;
        int updatedListEntryIndexCount = newData.length;
        if(partiallyLoadedListLoader.isListFullyLoaded(metaData))
        {
            handleListFullyLoaded(metaData, updatedListEntryIndexStart, updatedListEntryIndexCount);
        }
        else
        {
            // Here the state change is sent before the list update. handleListFullyLoaded sends
            // them in the reverse order.
            informUpdateListenerOfStateChange();
            informUpdateListenerOfListUpdateRequestFinished(0, updatedListEntryIndexStart, updatedListEntryIndexCount, true, false);
        }
    }

    ///////////////////////////////////////////////////
    // Handles trigger of an intermediary list-load trigger
    ///////////////////////////////////////////////////
    private void handleIntermediaryPageLoadRequested(int requestedPageIndex, boolean wasOnlyActiveRequest)
    {
        ManagedLog.iTagged(LOG_TAG, "CRM", "Intermediary list page load requested (page index: %d, isOnlyActiveRequest: %b)", requestedPageIndex, wasOnlyActiveRequest);

        // Inform listeners about requested intermediary data
        informUpdateListenerOfListUpdateRequestStarted(requestedPageIndex, wasOnlyActiveRequest, false);
    }

    ///////////////////////////////////////////////////
    // Handles intermediary list part load results
    ///////////////////////////////////////////////////
    private void handleIntermediaryPageLoaded(ContactAccessorNativeInterface.LookupMetaData metaData, int updatedListEntryIndexStart, int updatedListEntryIndexCount, boolean wasOnlyActiveRequest)
    {
        ManagedLog.iTagged(LOG_TAG, "CRM", "Intermediary list page loaded (current page index: %d, total page count: %d, wasOnlyActiveRequest: %b)", metaData.getCurrentPageIndex(), metaData.getTotalPageCount(), wasOnlyActiveRequest);

        // Inform listeners about loaded intermediary data
        informUpdateListenerOfListUpdateRequestFinished(metaData.getCurrentPageIndex(), updatedListEntryIndexStart, updatedListEntryIndexCount, wasOnlyActiveRequest, false);
    }

    ///////////////////////////////////////////////////
    // Handles trigger that gets called when the list is fully loaded
    ///////////////////////////////////////////////////
    private void handleListFullyLoaded(ContactAccessorNativeInterface.LookupMetaData fullyLoadedMetaData, int updatedListEntryIndexStart, int updatedListEntryIndexCount)
    {
        ManagedLog.iTagged(LOG_TAG, "CRM", "List fully loaded (items in list: %d, page count: %d)", fullyLoadedMetaData.getTotalEntryCount(), fullyLoadedMetaData.getTotalPageCount());

        // Set state to fully loaded list
        this.listLoadingState = ListLoadingState.FULLY_LOADED;

        // Discard partial-load object
        this.partiallyLoadedListLoader = null;

        // Generate FullyLoadedListLoader-object
        this.fullyLoadedListLoader = new FullyLoadedListLoader(fullyLoadedMetaData);

        // Inform listeners about finished-list and state-change
        informUpdateListenerOfListUpdateRequestFinished(fullyLoadedMetaData.getCurrentPageIndex(), updatedListEntryIndexStart, updatedListEntryIndexCount, true, true);
        informUpdateListenerOfStateChange();
    }

    ///////////////////////////////////////////////////
    // Handles loading errors
    ///////////////////////////////////////////////////
    private void handleListFailedToLoad(CrmErrors.CrmError errorListFailedToLoad)
    {
        ManagedLog.wTagged(LOG_TAG, "CRM", "List loading failed (%s)", this.listLoadingState);

        // Get total size
        Integer totalCountOrNull = null;
        switch(listLoadingState)
        {
            case SETTING_UP:
                initialListLoader = null;
                break;
            case PARTIALLY_LOADED:
                totalCountOrNull = partiallyLoadedListLoader.totalCount;
                partiallyLoadedListLoader = null;
                break;
            case FULLY_LOADED:
                totalCountOrNull = fullyLoadedListLoader.totalCount;
                fullyLoadedListLoader = null;
                break;
        }

        // Set state to error
        this.listLoadingState = ListLoadingState.ERROR;

        // Create FailedListLoader-object
        this.failedLoadedListLoader = new FailedListLoader(totalCountOrNull);

        // Inform listeners about error and state-change
        informUpdateListenerOfError(errorListFailedToLoad);
        informUpdateListenerOfStateChange();
    }

    ///////////////////////////////////////////////////
    // Adds an update listener
    ///////////////////////////////////////////////////
    public boolean addUpdateListener(ListLoadingHelperUpdateListener<T> updateListener)
    {
        return updateListeners.add(updateListener);
    }

    ///////////////////////////////////////////////////
    // Removes an update listener
    ///////////////////////////////////////////////////
    public boolean removeUpdateListener(ListLoadingHelperUpdateListener<T> updateListener)
    {
        return updateListeners.remove(updateListener);
    }

    ///////////////////////////////////////////////////
    // Helpers to call update listeners
    ///////////////////////////////////////////////////
    private void informUpdateListenerOfError(CrmErrors.CrmError error)
    {
        for(ListLoadingHelperUpdateListener<T> callbackListener : updateListeners)
        {
            callbackListener.onListLoadingError(this, error);
        }
    }

    private void informUpdateListenerOfStateChange()
    {
        for(ListLoadingHelperUpdateListener<T> callbackListener : updateListeners)
        {
            callbackListener.onListLoadingStateChanged(this, listLoadingState);
        }
    }

    private void informUpdateListenerOfListUpdateRequestStarted(int requestedPageIndex, boolean isOnlyActiveRequest, boolean isInitialRequest)
    {
        for(ListLoadingHelperUpdateListener<T> callbackListener : updateListeners)
        {
            callbackListener.onListUpdateRequested(this, requestedPageIndex, isOnlyActiveRequest, isInitialRequest);
        }
    }

    private void informUpdateListenerOfListUpdateRequestFinished(int updatedPageIndex, int updatedListEntryIndexStart, int updatedListEntryIndexCount, boolean wasOnlyActiveRequest, boolean wasFinalRequest)
    {
        for(ListLoadingHelperUpdateListener<T> callbackListener : updateListeners)
        {
            callbackListener.onListUpdated(this, updatedPageIndex, updatedListEntryIndexStart, updatedListEntryIndexCount, wasOnlyActiveRequest, wasFinalRequest);
        }
    }

    ///////////////////////////////////////////////////
    // Abstract method used to load list elements
    ///////////////////////////////////////////////////
    abstract protected void runLookupCommand(int listPageIndex, AdditionalLookupParameters additionalParameters, ListLoadingHelper.ListLookupCallback<T> pageLookupCallback);

    ///////////////////////////////////////////////////
    // Implementation for a filtered list loading helper (based on the ListLoadingHelper parent)
    ///////////////////////////////////////////////////
    public abstract static class FilteredListLoadingHelper<T> extends ListLoadingHelper<T>
    {
        ///////////////////////////////////////////////////
        // Inner fields used by the filtered implementation of the ListLoadingHelper
        ///////////////////////////////////////////////////
        private String searchString;

        ///////////////////////////////////////////////////
        // Class constructors (using the parent constructors)
        ///////////////////////////////////////////////////
        public FilteredListLoadingHelper(String searchString, AdditionalLookupParameters additionalParameters, boolean startListCreationAutomatically)
        {
            // The search string is stored only after super returns. Passing true for
            // startListCreationAutomatically would run the first lookup while the string is still
            // unset.
            super(additionalParameters, startListCreationAutomatically);
            this.searchString = searchString;
        }

        public FilteredListLoadingHelper(String searchString, int preloadDistance, AdditionalLookupParameters additionalParameters, ListLoadingHelper.ListLoadingHelperUpdateListener updateListener, boolean startListCreationAutomatically)
        {
            super(preloadDistance, additionalParameters, updateListener, startListCreationAutomatically);
            this.searchString = searchString;
        }

        ///////////////////////////////////////////////////
        // Methods to get/update the search-string
        ///////////////////////////////////////////////////
        public String getSearchString()
        {
            return searchString;
        }

        protected void updateSearchString(String newSearchString)
        {
            this.searchString = newSearchString;
        }
    }

    ///////////////////////////////////////////////////
    // Implementations for: GroupListLoadingHelper
    ///////////////////////////////////////////////////
    public static class GroupListLoadingHelper extends FilteredListLoadingHelper<GroupData>
    {
        ///////////////////////////////////////////////////
        // Class constructors (using parent constructors)
        ///////////////////////////////////////////////////
        public GroupListLoadingHelper(boolean startSearch)
        {
            // This passes startSearch straight to the base constructor, so the search can start
            // inside that constructor.
            super(null, null, startSearch);
        }

        public GroupListLoadingHelper(String groupSearchFilter, int preloadDistance, ListLoadingHelper.ListLoadingHelperUpdateListener updateListener, boolean startSearch)
        {
            this(groupSearchFilter, preloadDistance, null, updateListener, startSearch);
        }

        public GroupListLoadingHelper(String groupSearchFilter, int preloadDistance, AdditionalLookupParameters additionalParameters, ListLoadingHelper.ListLoadingHelperUpdateListener updateListener, boolean startSearch)
        {
            // This passes false and starts after construction, so the first lookup runs with the
            // subclass fully set up.
            super(groupSearchFilter, preloadDistance, additionalParameters, updateListener, false);
            if(startSearch)
            {
                startIfNotYetStarted();
            }
        }

        ///////////////////////////////////////////////////
        // Used to load a list part (using 0 and you will start the list loading process)
        ///////////////////////////////////////////////////
        @Override
        protected void runLookupCommand(int listPageIndex, AdditionalLookupParameters additionalParameters, final ListLoadingHelper.ListLookupCallback<GroupData> pageLookupCallback)
        {
            ContactAccessor.groupLookup(listPageIndex, additionalParameters).addCallback(new PendingOperation.PendingOperationFinishedCallback<ContactAccessor.GroupLookupResult>()
            {
                @Override
                public void onPendingOperationFinished(PendingOperation<ContactAccessor.GroupLookupResult> pendingOperation, ContactAccessor.GroupLookupResult result)
                {
                    pageLookupCallback.onLookupResult(result.lookupSucceeded, result.groupData, result.metaData, result.errorOrNull);
                }
            });
        }
    }

    ///////////////////////////////////////////////////
    // Class ContactsInGroupListLoadingHelper, which loads the contacts of a group
    ///////////////////////////////////////////////////
    public static class ContactsInGroupListLoadingHelper extends FilteredListLoadingHelper<ContactData>
    {
        ///////////////////////////////////////////////////
        // Inner class field
        ///////////////////////////////////////////////////
        private GroupData.GroupUniqueIdentifier groupIdentifier;

        ///////////////////////////////////////////////////
        // Class constructors (using parent constructors)
        ///////////////////////////////////////////////////
        public ContactsInGroupListLoadingHelper(GroupData.GroupUniqueIdentifier groupIdentifier, boolean startSearch)
        {
            // groupIdentifier is set after super returns, so the search starts only here, once
            // runLookupCommand can use it.
            super(null, new AdditionalLookupParameters(), false);
            this.groupIdentifier = groupIdentifier;

            if(startSearch)
            {
                resetAndRestartSearch();
            }
        }

        public ContactsInGroupListLoadingHelper(GroupData.GroupUniqueIdentifier groupIdentifier, String contactSearchFilter, boolean startSearch)
        {
            this(groupIdentifier, contactSearchFilter, new AdditionalLookupParameters(), startSearch);
        }

        public ContactsInGroupListLoadingHelper(GroupData.GroupUniqueIdentifier groupIdentifier, String contactSearchFilter, AdditionalLookupParameters additionalLookupParameters, boolean startSearch)
        {
            // additionalLookupParameters must not be null, because runLookupCommand calls put or
            // remove on it for every page.
            super(contactSearchFilter, additionalLookupParameters, false);
            this.groupIdentifier = groupIdentifier;

            if(startSearch)
            {
                resetAndRestartSearch();
            }
        }

        ///////////////////////////////////////////////////
        // Used to load a list part (using 0 and you will start the list loading process)
        ///////////////////////////////////////////////////
        @Override
        protected void runLookupCommand(int listPageIndex, AdditionalLookupParameters additionalParameters, final ListLoadingHelper.ListLookupCallback<ContactData> pageLookupCallback)
        {
            // Set contacts search string in the additional parameters
            if(getSearchString() != null)
            {
                // The shared parameter object is changed before each page, so every page is looked
                // up with the current search string.
                additionalParameters.put("contacts_search_string", getSearchString());
            }
            else
            {
                additionalParameters.remove("contacts_search_string");
            }

            ContactAccessor.contactsInGroupLookup(groupIdentifier, listPageIndex, additionalParameters).addCallback(new PendingOperation.PendingOperationFinishedCallback<ContactAccessor.ContactsInGroupLookupResult>()
            {
                @Override
                public void onPendingOperationFinished(PendingOperation<ContactAccessor.ContactsInGroupLookupResult> pendingOperation, ContactAccessor.ContactsInGroupLookupResult result)
                {
                    pageLookupCallback.onLookupResult(result.lookupSucceeded, result.contactData, result.metaData, result.errorOrNull);
                }
            });
        }

        @Override
        public void startOrRestart()
        {
            resetAndRestartSearch();
        }

        public void updateContactSearchString(String newContactSearchString)
        {
            ManagedLog.iTagged(LOG_TAG, "CRM", "Using new contact search string: %s", newContactSearchString);

            // Check if search string changed by reference and by content
            if((newContactSearchString != this.getSearchString()) && ((newContactSearchString == null) || !newContactSearchString.equals(this.getSearchString())))
            {
                updateSearchString(newContactSearchString);
                resetAndRestartSearch();
            }
            else
            {
                ManagedLog.dTagged(LOG_TAG, "CRM", "Search string did not change");
            }
        }
    }

    ///////////////////////////////////////////////////
    // Class ContactListLoadingHelper, which loads the contact list filtered by a search string
    ///////////////////////////////////////////////////
    public static class ContactListLoadingHelper extends FilteredListLoadingHelper<ContactData>
    {
        ///////////////////////////////////////////////////
        // Class constructors (using parent constructors)
        ///////////////////////////////////////////////////
        public ContactListLoadingHelper(String contactSearchFilter, int preloadDistance, AdditionalLookupParameters additionalParameters, ListLoadingHelper.ListLoadingHelperUpdateListener updateListener, boolean startSearch)
        {
            super(contactSearchFilter, preloadDistance, additionalParameters, updateListener, false);

            if(startSearch)
            {
                resetAndRestartSearch();
            }
        }

        ///////////////////////////////////////////////////
        // Used to load a list part (using 0 and you will start the list loading process)
        ///////////////////////////////////////////////////
        @Override
        protected void runLookupCommand(int listPageIndex, AdditionalLookupParameters additionalParameters, final ListLoadingHelper.ListLookupCallback<ContactData> pageLookupCallback)
        {
            ContactAccessor.contactLookup(getSearchString(), listPageIndex, additionalParameters).addCallback(new PendingOperation.PendingOperationFinishedCallback<ContactAccessor.ContactLookupResult>()
            {
                @Override
                public void onPendingOperationFinished(PendingOperation<ContactAccessor.ContactLookupResult> pendingOperation, ContactAccessor.ContactLookupResult result)
                {
                    pageLookupCallback.onLookupResult(result.lookupSucceeded, result.contactData, result.metaData, result.errorOrNull);
                }
            });
        }

        @Override
        public void updateSearchString(String newSearchString)
        {
            ManagedLog.iTagged(LOG_TAG, "CRM", "Using new search string: %s", newSearchString);

            // newSearchString must not be null, or equals throws NullPointerException. A change
            // from a null current string to a value restarts the list.
            if(newSearchString.equals(this.getSearchString()))
            {
                ManagedLog.dTagged(LOG_TAG, "CRM", "Search string did not change");
            }
            else
            {
                super.updateSearchString(newSearchString);
                // A new search string throws away all loaded entries and loads again from page 0.
                resetAndRestartSearch();
            }
        }
    }
}
