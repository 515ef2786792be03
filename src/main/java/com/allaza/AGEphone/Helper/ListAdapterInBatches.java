/*
 * Shows a list that is loaded in batches in an Android list view. The constructor wraps a
 * ListLoadingInBatches helper whose two loading hooks forward to this class's abstract methods, so
 * a subclass supplies only the loading code and fillView. The helper holds the loaded elements and
 * the loading flag. getCount, getItem and getView read them and, while loading runs, add one
 * trailing row that shows a progress indicator. The adapter listens to the helper and calls
 * notifyDataSetChanged when an update starts or finishes, so the row count and the indicator
 * follow the helper's state.
 */
package com.allaza.AGEphone.Helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Activity.UserInterface.Various.ProgressIndicator;
import com.allaza.agephonelibrary.R;

/**
 * Helper class for displaying list views which are loaded in batches.
 * <p>
 * While more list entries are being loaded, a progress indication is displayed as the last list entry.
 *
 * @param <T> Type of the list elements
 */
public abstract class ListAdapterInBatches<T> extends BaseAdapter implements ListLoadingInBatches.ListLoadingInBatchesUpdateListener<T>
{
    private static final String LOG_TAG = "ListAdapterInBatches";

    protected enum ItemViewType
    {
        LIST_ENTRY,
        LOADING_INDICATION;

        /**
         * values() returns a new array on every call, so one copy is kept here to turn an ordinal
         * back into a type without allocating.
         */
        public static final ItemViewType[] values = values();
    }

    private LayoutInflater layoutInflater;
    private int layoutResourceId;
    private ListLoadingInBatches<T> listLoadingHelper;

    public ListAdapterInBatches(Context context, int layoutResourceId, int preloadDistance, boolean startSearch)
    {
        // The anonymous subclass lets the helper call the subclass's loading code through this
        // adapter's abstract methods.
        ListLoadingInBatches<T> listLoadingHelper = new ListLoadingInBatches<T>(preloadDistance, startSearch)
        {
            @Override
            protected void loadListCountOnBackgroundThread(ListCountCallback<T> listCountCallback)
            {
                ListAdapterInBatches.this.loadListCountOnBackgroundThread(listCountCallback);
            }

            @Override
            protected void loadNextListItemsOnBackgroundThread(int startingListEntryIndex, ListEntriesCallback<T> listEntriesCallback)
            {
                ListAdapterInBatches.this.loadNextListItemsOnBackgroundThread(startingListEntryIndex, listEntriesCallback);
            }
        };

        initialize(context, layoutResourceId, listLoadingHelper);
    }

    private void initialize(Context context, int layoutResourceId, ListLoadingInBatches<T> listLoadingHelper)
    {
        layoutInflater = LayoutInflater.from(context);
        this.layoutResourceId = layoutResourceId;
        this.listLoadingHelper = listLoadingHelper;

        // Registering here routes the helper's update callbacks to onListUpdateRequested and
        // onListUpdated below, which refresh the view.
        listLoadingHelper.addUpdateListener(this);
    }

    public void reloadList()
    {
        listLoadingHelper.resetAndRestartSearch();
    }

    @Override
    public int getCount()
    {
        // Adds one row for the indicator while loading. For example, 20 loaded elements while
        // loading gives 21 rows, and row 20 is the indicator.
        return listLoadingHelper.getLoadedCount() + (listLoadingHelper.isCurrentlyLoadingElements() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position)
    {
        ItemViewType itemViewType = getItemViewTypeEnum(position);

        // Ordinals follow declaration order: 0 for LIST_ENTRY and 1 for LOADING_INDICATION.
        return itemViewType.ordinal();
    }

    public ItemViewType getItemViewTypeEnum(int position)
    {
        // In the 21-row example, position 20 is at least 21 minus 1 and loading runs, so it is the
        // indicator. When nothing is loading, every position is an entry.
        if (position >= getCount() - 1 && listLoadingHelper.isCurrentlyLoadingElements())
        {
            return ItemViewType.LOADING_INDICATION;
        }
        else
        {
            return ItemViewType.LIST_ENTRY;
        }
    }

    @Override
    public long getItemId(int position)
    {
        // The id is the position, so an entry's id changes when entries before it change.
        return position;
    }

    @Override
    public T getItem(int position)
    {
        ItemViewType itemViewType = getItemViewTypeEnum(position);

        switch (itemViewType)
        {
            case LIST_ENTRY:
                return listLoadingHelper.getLoadedElement(position);
            default:
                // The indicator row has no element behind it.
                return null;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ItemViewType itemViewType = getItemViewTypeEnum(position);

        switch (itemViewType)
        {
            case LIST_ENTRY:

                T element = listLoadingHelper.getLoadedElement(position);

                // Reuse the recycled view unless it is a progress indication
                if (convertView == null || convertView instanceof ProgressIndicator)
                {
                    // A recycled progress indicator cannot hold an entry, so the entry layout is
                    // inflated. The parent is passed for layout parameters, but the view is not
                    // attached.
                    convertView = layoutInflater.inflate(layoutResourceId, parent, false);
                }

                // Only debug builds check that an entry never ends up in an indicator view.
                if (AGEphoneProfile.isDebug() && convertView instanceof ProgressIndicator)
                {
                    throw new RuntimeException("Wrong view setup");
                }

                fillView(convertView, element, position);

                return convertView;

            case LOADING_INDICATION:

                if (convertView == null || !(convertView instanceof ProgressIndicator))
                {
                    convertView = layoutInflater.inflate(R.layout.view_list_loading_progress_indication_entry, null);
                }

                ProgressIndicator progressIndicator = (ProgressIndicator)convertView;
                // The animation is started each time the row is bound, including when a recycled
                // indicator is reused.
                progressIndicator.startAnimation();

                if (AGEphoneProfile.isDebug() && !(convertView instanceof ProgressIndicator))
                {
                    throw new RuntimeException("Wrong view setup");
                }

                return convertView;

        }

        // Both enum values return inside the switch; this line only satisfies the compiler.
        return null;
    }

    protected abstract void fillView(View view, T listEntry, int position);

    protected abstract void loadListCountOnBackgroundThread(ListLoadingInBatches.ListCountCallback<T> listCountCallback);
    protected abstract void loadNextListItemsOnBackgroundThread(int startingListEntryIndex, ListLoadingInBatches.ListEntriesCallback<T> listEntriesCallback);

    /**
     * State changes need no action from the adapter; the row count follows the helper's loading
     * flag.
     */
    @Override
    public void onListLoadingStateChanged(ListLoadingInBatches<T> listLoadingHelper, ListLoadingInBatches.ListLoadingState newListLoadingState)
    {

    }

    @Override
    public void onListLoadingError(ListLoadingInBatches<T> listLoadingHelper, Tasks.TaskError taskError)
    {

    }

    @Override
    public void onListUpdateRequested(ListLoadingInBatches<T> listLoadingHelper, int startingListIndex)
    {
        ManagedLog.d(LOG_TAG, "List update started, notifying change");

        // Notifying when an update starts makes the list view read getCount again, so the
        // indicator row appears while loading.
        notifyDataSetChanged();
    }

    @Override
    public void onListUpdated(ListLoadingInBatches<T> listLoadingHelper, int updatedListEntryIndexStart, int updatedListEntryIndexCount)
    {
        ManagedLog.d(LOG_TAG, "List update finished, notifying change");

        notifyDataSetChanged();
    }

    /**
     * Listeners are added to the helper itself, so they get the same callbacks as this adapter.
     */
    public void addUpdateListener(ListLoadingInBatches.ListLoadingInBatchesUpdateListener<T> updateListener)
    {
        listLoadingHelper.addUpdateListener(updateListener);
    }

    public void removeUpdateListener(ListLoadingInBatches.ListLoadingInBatchesUpdateListener<T> updateListener)
    {
        listLoadingHelper.removeUpdateListener(updateListener);
    }
}
