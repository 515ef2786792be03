package com.allaza.AGEphone.Helper;

import android.util.SparseArray;

import com.allaza.AGEphone.ApplicationBase;

/**
 * Loads a list in batches through a state machine: CREATED, then SETTING_UP, then
 * PARTIALLY_LOADED, then FULLY_LOADED, with ERROR reachable from any running state. Only the
 * loader for the current state is non-null. Entries sit in loadedData at their list index, and
 * each batch starts at loadedData.size(), so keys stay contiguous from 0.
 */
public abstract class ListLoadingInBatches<T> {
    private static final String LOG_TAG = "ListLoadingInBatches";
    private ConcurrentModificationCollections.ConcurrentModificationListForCallbacks<ListLoadingInBatchesUpdateListener<T>> updateListeners = new ConcurrentModificationCollections.ConcurrentModificationListForCallbacks<>();
    private ListLoadingState listLoadingState = ListLoadingState.CREATED;
    private SparseArray<T> loadedData = new SparseArray<>();
    private Integer preloadDistance = null;

    private InitialListLoader initialListLoader = null;
    private PartiallyLoadedListLoader partiallyLoadedListLoader = null;
    private FullyLoadedListLoader fullyLoadedListLoader = null;
    private FailedListLoader failedLoadedListLoader = null;


    /**
     * A null preloadDistance disables preloading. With startSearch set, the count lookup is
     * already dispatched before this constructor returns.
     */
    private ListLoadingInBatches(Integer preloadDistance, ListLoadingInBatchesUpdateListener<T> updateListener, boolean startSearch) {
        this.preloadDistance = preloadDistance;

        if (updateListener != null) {
            addUpdateListener(updateListener);
        }

        if (startSearch) {
            resetAndRestartSearch();
        }
    }

    public ListLoadingInBatches(boolean startSearch) {
        this(null, null, startSearch);
    }

    public ListLoadingInBatches(int preloadDistance, boolean startSearch) {
        this(preloadDistance, null, startSearch);
    }

    public ListLoadingInBatches(int preloadDistance, ListLoadingInBatchesUpdateListener<T> updateListener, boolean startSearch) {
        // The cast is needed to pick the private Integer overload; without it this constructor
        // would call itself.
        this((Integer) preloadDistance, updateListener, startSearch);
    }

    // Methods

    /**
     * Gets the current count of loaded list entries
     *
     * @return Count of loaded entries, or 0 if list is not yet loaded or failed to load
     */
    public int getLoadedCount() {
        // In CREATED, SETTING_UP and ERROR this reports 0, even though after an error loadedData
        // still holds the entries loaded so far.
        switch (listLoadingState) {
            case PARTIALLY_LOADED:
            case FULLY_LOADED: {
                return loadedData.size();
            }
            default: {
                return 0;
            }
        }
    }

    /**
     * Gets the total count of list entries that should be available
     *
     * @return Total count of list entries that should be available, or <c>null</c> if the count is not available
     */
    public Integer getTotalCountOrNull(ReturnParameters.BooleanReturnParameter containsDataRequest) {
        // The out parameter is true exactly when a count is known. In FULLY_LOADED the count is
        // the number of entries actually loaded, not the count first reported.
        Integer totalCountOrNull = getTotalCountOrNull();

        if (containsDataRequest != null) {
            containsDataRequest.set(totalCountOrNull != null);
        }

        return totalCountOrNull;
    }

    private Integer getTotalCountOrNull() {
        Integer totalCountOrNull;
        switch (listLoadingState) {
            case PARTIALLY_LOADED:
                totalCountOrNull = partiallyLoadedListLoader.listItemCountOrNullIfUnavailable;
                break;
            case FULLY_LOADED:
                totalCountOrNull = fullyLoadedListLoader.totalItemCount;
                break;
            case ERROR:
                totalCountOrNull = failedLoadedListLoader.totalCountOrNull;
                break;
            default:
                totalCountOrNull = null;
        }

        return totalCountOrNull;
    }

    private String getTotalCountAsString() {
        return getTotalCountAsString(getTotalCountOrNull());
    }

    private static String getTotalCountAsString(Integer totalCountOrNull) {
        if (totalCountOrNull == null) {
            return "(n.a.)";
        } else {
            return totalCountOrNull.toString();
        }
    }

    /**
     * Gets an already loaded list entry element
     *
     * @param position Index of list element to retrieve (zero based)
     * @return The already loaded list entry element
     * @throws IndexOutOfBoundsException <c>position</c> is invalid or list entry element has not yet been loaded
     */
    public T getLoadedElement(int position) throws IndexOutOfBoundsException {
        // This bound check relies on the keys being contiguous from 0, so size() - 1 is the
        // highest loaded index. It still serves loaded entries in ERROR state, but only
        // PARTIALLY_LOADED triggers preloading.
        if (position < 0 || position > loadedData.size() - 1) {
            throw new IndexOutOfBoundsException(String.format("position %d is invalid", position));
        }

        if (listLoadingState == ListLoadingState.PARTIALLY_LOADED) {
            checkForDataPreLoading(position);
        }

        return loadedData.get(position);
    }

    /**
     * Gets an already loaded list entry element and checks if the list element is already available
     *
     * @param position           Index of list element to retrieve (zero based)
     * @param containsDataResult Out: whether a list entry element is available that was already loaded or <c>null</c> if no element is available yet
     * @return The already loaded list entry element, or <c>null</c>
     * @throws IndexOutOfBoundsException <c>position</c> is invalid
     */
    public T getElementOrNull(int position, ReturnParameters.BooleanReturnParameter containsDataResult) throws IndexOutOfBoundsException {
        if (position < 0) {
            throw new IndexOutOfBoundsException(String.format("position %d is invalid", position));
        }

        boolean containsData = false;
        T entryData = null;
        Integer listEntryCount;

        // CREATED and SETTING_UP fall through with a null result. ERROR returns loaded entries but
        // never starts loading.
        switch (listLoadingState) {
            case PARTIALLY_LOADED:
            case ERROR:
                // If the total count is unknown, no bound check happens.
                listEntryCount = listLoadingState == ListLoadingState.PARTIALLY_LOADED ? partiallyLoadedListLoader.listItemCountOrNullIfUnavailable : failedLoadedListLoader.totalCountOrNull;

                // The bound is the reported total, not the loaded size, so a valid but not yet
                // loaded position returns null instead of throwing.
                if (listEntryCount != null && position > listEntryCount - 1) {
                    throw new IndexOutOfBoundsException(String.format("position %d is invalid", position));
                }

                entryData = loadedData.get(position);
                if (listLoadingState == ListLoadingState.PARTIALLY_LOADED) {
                    if (entryData == null) {
                        // Element not loaded yet, load the next batch
                        partiallyLoadedListLoader.loadNewElements();
                    } else {
                        // Start loading when preload position is reached
                        checkForDataPreLoading(position);
                    }
                }
                break;
            case FULLY_LOADED:
                if (position > fullyLoadedListLoader.totalItemCount - 1) {
                    throw new IndexOutOfBoundsException(String.format("position %d is invalid", position));
                }

                entryData = loadedData.get(position);
                break;
        }

        containsData = entryData != null;
        if (containsDataResult != null) {
            containsDataResult.set(containsData);
        }

        return entryData;
    }

    private void checkForDataPreLoading(int position) {
        if (preloadDistance == null) {
            // Preloading disabled
            return;
        }

        // For example, position 10 with preloadDistance 5 checks index 15. If that entry is
        // missing, the next batch is requested, starting at loadedData.size() rather than at 15.
        int targetPreloadPosition = position + preloadDistance.intValue();
        ManagedLog.d(LOG_TAG, "Checking for preloading data (preloadDistance: %d, preloadPosition: %d)", preloadDistance, targetPreloadPosition);

        T entryData = loadedData.get(targetPreloadPosition);
        if (entryData == null) {
            // Preload position not loaded yet, load the next batch
            partiallyLoadedListLoader.loadNewElements();
        }
    }

    /**
     * Gets the current status of list loading
     *
     * @return Current status of list loading
     * @see #addUpdateListener
     */
    public ListLoadingState getListLoadingState() {
        return listLoadingState;
    }

    /**
     * Gets whether the list is currently loading elements
     *
     * @return Whether the list is currently loading elements
     */
    public boolean isCurrentlyLoadingElements() {
        boolean isCurrentlyLoadingElements;
        switch (listLoadingState) {
            case SETTING_UP:
                isCurrentlyLoadingElements = true;
                break;
            case PARTIALLY_LOADED:
                isCurrentlyLoadingElements = partiallyLoadedListLoader.isCurrentlyLoadingElements();
                break;
            case FULLY_LOADED:
            case CREATED:
            // ERROR reports false here, like CREATED.
            case ERROR:
            default:
                isCurrentlyLoadingElements = false;
                break;
        }
        return isCurrentlyLoadingElements;
    }

    /**
     * Starts or restarts the list loading
     */
    public void startOrRestart() {
        resetAndRestartSearch();
    }

    /**
     * Starts list loading (but only if it's not already running/completed)
     */
    public void startIfNotYetStarted() {
        // After a failure failedLoadedListLoader is set, so this does not restart an errored list;
        // only startOrRestart does.
        if (initialListLoader == null && partiallyLoadedListLoader == null && fullyLoadedListLoader == null && failedLoadedListLoader == null) {
            handleStartSearch();
        }
    }

    /**
     * Loads new elements to the list (if needed)
     */
    public void loadNewElements() {
        ManagedLog.i(LOG_TAG, "Got requested to load next new elements");

        // ERROR has no case, so this is a no-op after a failure.
        switch (listLoadingState) {
            case CREATED:
                // List loading not yet started
                handleStartSearch();
                break;

            case SETTING_UP:
                // New elements are loaded when list is setup
                ManagedLog.d(LOG_TAG, "List is currently setting up, will load new elements once finished");
                break;

            case PARTIALLY_LOADED:
                partiallyLoadedListLoader.loadNewElements();
                break;

            case FULLY_LOADED:
                ManagedLog.d(LOG_TAG, "List is fully loaded, no new elements to load");
                break;
        }
    }

    protected void resetAndRestartSearch() {
        // Nulling every loader makes callbacks still in flight fail their identity checks, so
        // results from the previous run are discarded instead of mixed into the cleared data.
        loadedData.clear();

        initialListLoader = null;
        partiallyLoadedListLoader = null;
        fullyLoadedListLoader = null;
        failedLoadedListLoader = null;

        handleStartSearch();
    }

    private void handleStartSearch() {
        ManagedLog.i(LOG_TAG, "Starting search");

        // Listeners see SETTING_UP before the background count lookup is dispatched.
        listLoadingState = ListLoadingState.SETTING_UP;
        informUpdateListenerOfStateChange();

        initialListLoader = new InitialListLoader();
        initialListLoader.start();
    }

    private void handleInitialListLoaded(Integer listItemCountOrNullIfUnavailable) {
        ManagedLog.i(LOG_TAG, "Basic list data loaded (total items in list: %s)", getTotalCountAsString(listItemCountOrNullIfUnavailable));

        // The new loader must be assigned before isListFullyLoaded and handleListFullyLoaded read
        // partiallyLoadedListLoader. A count of 0 finishes at once with no batch request. In that
        // case listeners go straight from SETTING_UP to FULLY_LOADED without ever seeing
        // PARTIALLY_LOADED.
        listLoadingState = ListLoadingState.PARTIALLY_LOADED;
        initialListLoader = null;
        partiallyLoadedListLoader = new PartiallyLoadedListLoader(listItemCountOrNullIfUnavailable);

        // Update list
        if (partiallyLoadedListLoader.isListFullyLoaded()) {
            // Fully loaded, done
            handleListFullyLoaded(0, 0);
        } else {
            // The first batch is requested before the state change is announced, so listeners get
            // onListUpdateRequested before onListLoadingStateChanged(PARTIALLY_LOADED).
            partiallyLoadedListLoader.loadNewElements();
            informUpdateListenerOfStateChange();
        }
    }

    private void handleIntermediaryPageLoadRequested(int currentlyLoadingListIndex) {
        ManagedLog.i(LOG_TAG, "Intermediary list page load requested (starting entry index: %d, total count: %s)", currentlyLoadingListIndex, getTotalCountAsString());

        informUpdateListenerOfListUpdateRequestStarted(currentlyLoadingListIndex);
    }

    private void handleIntermediaryPageLoaded(int updatedListEntryIndexStart, int updatedListEntryIndexCount) {
        ManagedLog.i(LOG_TAG, "Intermediary list part loaded (starting entry index: %d, new entry count: %d, total list count: %s)", updatedListEntryIndexStart, updatedListEntryIndexCount, getTotalCountAsString());

        informUpdateListenerOfListUpdateRequestFinished(updatedListEntryIndexStart, updatedListEntryIndexCount);
    }

    private void handleListFullyLoaded(int updatedListEntryIndexStart, int updatedListEntryIndexCount) {
        ManagedLog.i(LOG_TAG, "List fully loaded (items in list: %d)", loadedData.size());

        // The final count is what was actually loaded. A mismatch with the reported count is only
        // logged.
        int actualItemCountInList = loadedData.size();

        if (partiallyLoadedListLoader.listItemCountOrNullIfUnavailable != null && partiallyLoadedListLoader.listItemCountOrNullIfUnavailable != actualItemCountInList) {
            ManagedLog.i(LOG_TAG, "Initial list count was off");
        }

        listLoadingState = ListLoadingState.FULLY_LOADED;
        // partiallyLoadedListLoader is read above before it is released here.
        partiallyLoadedListLoader = null;
        fullyLoadedListLoader = new FullyLoadedListLoader(actualItemCountInList);

        informUpdateListenerOfListUpdateRequestFinished(updatedListEntryIndexStart, updatedListEntryIndexCount);
        informUpdateListenerOfStateChange();
    }

    private void handleListFailedToLoad(Tasks.TaskError error) {
        ManagedLog.w(LOG_TAG, "List loading failed (%s)", listLoadingState);

        // The last known total is carried into ERROR so bound checks keep working. From SETTING_UP
        // it stays null. loadedData is kept.
        Integer totalItemCountOrNull = null;
        switch (listLoadingState) {
            case SETTING_UP:
                initialListLoader = null;
                break;
            case PARTIALLY_LOADED:
                totalItemCountOrNull = partiallyLoadedListLoader.listItemCountOrNullIfUnavailable;
                partiallyLoadedListLoader = null;
                break;
            case FULLY_LOADED:
                totalItemCountOrNull = fullyLoadedListLoader.totalItemCount;
                fullyLoadedListLoader = null;
                break;
        }

        listLoadingState = ListLoadingState.ERROR;
        failedLoadedListLoader = new FailedListLoader(totalItemCountOrNull);

        // Listeners get the error first and the ERROR state change afterwards.
        informUpdateListenerOfError(error);
        informUpdateListenerOfStateChange();
    }

    /**
     * Triggers the lookup of the total count of list entries on a background thread
     *
     * @param callback Callback that is triggered after list loading is complete
     */
    private void loadListCount(final ListCountCallback<T> callback) {
        ManagedLog.d(LOG_TAG, "Triggering list count lookup on background thread...");
        // The subclass answers on the background thread. The loaders move the result back to the
        // main thread before touching any state.
        ThreadHelper.async(new Runnable() {
            @Override
            public void run() {
                ManagedLog.d(LOG_TAG, "Running list count lookup on background thread...");
                loadListCountOnBackgroundThread(callback);
            }
        });
    }

    /**
     * Method run on a background thread which returns the total count of list entries that will be requested later
     *
     * @param callback Callback that is triggered after list loading is complete
     */
    protected abstract void loadListCountOnBackgroundThread(ListCountCallback<T> callback);

    /**
     * Triggers loading of the next list entries on a background thread
     *
     * @param startEntryIndex Start entry index (0 based) for the next number of list entries to retrieve
     * @param callback        Callback that is triggered after list loading is complete
     */
    private void loadNextListItems(final int startEntryIndex, final ListEntriesCallback<T> callback) {
        ManagedLog.d(LOG_TAG, "Triggering list entries lookup (start index: %d) on background thread...", startEntryIndex);
        ThreadHelper.async(new Runnable() {
            @Override
            public void run() {
                ManagedLog.d(LOG_TAG, "Running list entries lookup (start index: %d) on background thread...", startEntryIndex);
                loadNextListItemsOnBackgroundThread(startEntryIndex, callback);
            }
        });
    }

    /**
     * Method run on a background thread which loads the next x number of list entries
     *
     * @param startEntryIndex Start entry index (0 based) for the next number of list entries to retrieve
     * @param callback        Callback that is triggered after list loading is complete
     */
    protected abstract void loadNextListItemsOnBackgroundThread(int startEntryIndex, ListEntriesCallback<T> callback);

    // Listener

    /**
     * Adds a new update listener to be informed about changes to the list.
     *
     * @param updateListener Update listener
     * @return <c>true</c> if the listener has been added; <c>false</c> otherwise
     */
    public boolean addUpdateListener(ListLoadingInBatchesUpdateListener<T> updateListener) {
        return this.updateListeners.add(updateListener);
    }

    /**
     * Removes a registered update listener
     *
     * @param updateListener Update listener
     * @return <c>true</c> if the listener has been removed; <c>false</c> otherwise
     * @see #addUpdateListener
     */
    public boolean removeUpdateListener(ListLoadingInBatchesUpdateListener<T> updateListener) {
        return this.updateListeners.remove(updateListener);
    }

    private void informUpdateListenerOfError(Tasks.TaskError error) {
        for (ListLoadingInBatchesUpdateListener<T> updateListener : updateListeners) {
            updateListener.onListLoadingError(this, error);
        }
    }

    private void informUpdateListenerOfStateChange() {
        for (ListLoadingInBatchesUpdateListener<T> updateListener : updateListeners) {
            updateListener.onListLoadingStateChanged(this, listLoadingState);
        }
    }

    private void informUpdateListenerOfListUpdateRequestStarted(int startingListIndex) {
        for (ListLoadingInBatchesUpdateListener<T> updateListener : updateListeners) {
            updateListener.onListUpdateRequested(this, startingListIndex);
        }
    }

    private void informUpdateListenerOfListUpdateRequestFinished(int updatedListEntryIndexStart, int updatedListEntryIndexCount) {
        for (ListLoadingInBatchesUpdateListener<T> updateListener : updateListeners) {
            updateListener.onListUpdated(this, updatedListEntryIndexStart, updatedListEntryIndexCount);
        }
    }

    // Classes and interfaces

    public enum ListLoadingState {
        CREATED,
        SETTING_UP,
        PARTIALLY_LOADED,
        FULLY_LOADED,
        ERROR
    }

    public interface ListCountCallback<U> {
        void onListCountResult(Integer listItemCountOrNullIfUnavailable);

        void onListCountFailed(Tasks.TaskError error);
    }

    public interface ListEntriesCallback<U> {
        void onListEntriesResult(U[] newData, int startEntryIndex);

        void onListEntriesFailed(Tasks.TaskError error);
    }

    public interface ListLoadingInBatchesUpdateListener<U> {
        void onListLoadingStateChanged(ListLoadingInBatches<U> list, ListLoadingState listLoadingState);

        void onListLoadingError(ListLoadingInBatches<U> list, Tasks.TaskError error);

        void onListUpdateRequested(ListLoadingInBatches<U> list, int startingListIndex);

        void onListUpdated(ListLoadingInBatches<U> list, int updatedListEntryIndexStart, int updatedListEntryIndexCount);
    }

    /**
     * A non-null currentlyLoadingIndexOrNull marks one batch in flight and holds its start index.
     * Only one request runs at a time.
     */
    private class PartiallyLoadedListLoader implements ListEntriesCallback<T> {
        private Integer currentlyLoadingIndexOrNull = null;
        private Integer listItemCountOrNullIfUnavailable;

        public PartiallyLoadedListLoader(Integer listItemCountOrNullIfUnavailable) {
            this.listItemCountOrNullIfUnavailable = listItemCountOrNullIfUnavailable;
        }

        public void loadNewElements() {
            ManagedLog.d(LOG_TAG, "Loading new elements...");

            if (isCurrentlyLoadingElements()) {
                ManagedLog.d(LOG_TAG, "List is already loading new elements");
                return;
            }

            // The next batch starts right after the contiguous loaded range. For example, after 30
            // entries it starts at 30.
            currentlyLoadingIndexOrNull = loadedData.size();
            loadNextListItems(currentlyLoadingIndexOrNull, this);
            handleIntermediaryPageLoadRequested(currentlyLoadingIndexOrNull);
        }

        public boolean isCurrentlyLoadingElements() {
            return currentlyLoadingIndexOrNull != null;
        }

        @Override
        public void onListEntriesResult(final T[] newData, final int startEntryIndex) {
            // State is only changed on the main thread. The handler checks whether this loader is
            // still current.
            ApplicationBase.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    handleLookupResult(true, newData, startEntryIndex, false, null);
                }
            });
        }

        @Override
        public void onListEntriesFailed(final Tasks.TaskError error) {
            ApplicationBase.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    handleLookupResult(false, null, currentlyLoadingIndexOrNull, false, error);
                }
            });
        }

        private void handleLookupResult(boolean succeeded, T[] newData, int startEntryIndex, boolean doNotTriggerCallbacks, Tasks.TaskError error) {
            // This result belongs to a loader replaced by a restart, finish or failure, so it is
            // ignored.
            if (this != partiallyLoadedListLoader) {
                ManagedLog.d(LOG_TAG, "Lookup result received (start index %d), but is not valid anymore", startEntryIndex);
                return;
            }

            if (currentlyLoadingIndexOrNull == null) {
                ErrorManager.handleError(ErrorManager.ErrorEventType.BUG, LOG_TAG, "Invalid list loading state");
                return;
            }

            // The result must start at the index that was requested. Otherwise the appended keys
            // would leave a gap or overlap existing entries.
            if (currentlyLoadingIndexOrNull != startEntryIndex) {
                ErrorManager.handleError(ErrorManager.ErrorEventType.BUG, LOG_TAG, "Invalid start entry index received");
                return;
            }

            if (succeeded) {
                // For example, start 20 with 10 entries stores keys 20 to 29 and grows size to 30.
                // A null element still takes its index and counts toward size, yet
                // getElementOrNull reports it as not loaded.
                for (int curDataIndex = newData.length - 1; curDataIndex >= 0; curDataIndex--) {
                    int addToLoadedDataIndex = currentlyLoadingIndexOrNull + curDataIndex;
                    loadedData.append(addToLoadedDataIndex, newData[curDataIndex]);
                }

                // The in-flight marker is cleared before callbacks run, so a listener may request
                // the next batch at once.
                currentlyLoadingIndexOrNull = null;

                if (!doNotTriggerCallbacks) {
                    int totalUpdatedListEntries = newData.length;

                    // An empty batch ends loading even if the reported total is larger. With an
                    // unknown total, an empty batch is the only way to finish.
                    if (isListFullyLoaded() || totalUpdatedListEntries <= 0) {
                        // Done loading list
                        handleListFullyLoaded(startEntryIndex, totalUpdatedListEntries);
                    } else {
                        // Done loading individual page
                        handleIntermediaryPageLoaded(startEntryIndex, totalUpdatedListEntries);
                    }
                }
            } else {
                handleListFailedToLoad(error);
            }
        }

        public boolean isListFullyLoaded() {
            // We assume list is only fully loaded when the total count of list elements is known
            int currentlyLoadedElements = loadedData.size();
            // A total of 0 counts as fully loaded with nothing loaded. A null total never does.
            boolean isListFullyLoaded = listItemCountOrNullIfUnavailable != null && listItemCountOrNullIfUnavailable <= currentlyLoadedElements;
            ManagedLog.d(LOG_TAG, "Is list fully loaded: %b", isListFullyLoaded);
            return isListFullyLoaded;
        }
    }

    private class FullyLoadedListLoader {
        private int totalItemCount;

        public FullyLoadedListLoader(int totalItemCount) {
            this.totalItemCount = totalItemCount;
        }
    }

    private class FailedListLoader {
        private Integer totalCountOrNull;

        public FailedListLoader(Integer totalCountOrNull) {
            this.totalCountOrNull = totalCountOrNull;
        }
    }

    private class InitialListLoader implements ListCountCallback<T> {
        public InitialListLoader() {
        }

        public void start() {
            loadListCount(this);
        }

        @Override
        public void onListCountResult(final Integer listItemCountOrNullIfUnavailable) {
            ApplicationBase.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // A result from a loader replaced by a restart or failure is discarded.
                    if (InitialListLoader.this != initialListLoader) {
                        ManagedLog.d(LOG_TAG, "Initial lookup result received, but is not valid anymore");
                        return;
                    }

                    handleInitialListLoaded(listItemCountOrNullIfUnavailable);
                }
            });
        }

        @Override
        public void onListCountFailed(final Tasks.TaskError error) {
            ApplicationBase.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (InitialListLoader.this != initialListLoader) {
                        ManagedLog.d(LOG_TAG, "Initial lookup result received, but is not valid anymore");
                        return;
                    }

                    handleListFailedToLoad(error);
                }
            });
        }
    }
}
