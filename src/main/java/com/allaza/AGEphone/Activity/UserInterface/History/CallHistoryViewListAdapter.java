package com.allaza.AGEphone.Activity.UserInterface.History;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allaza.AGEphone.Activity.Data.CallHistory.CallHistoryAccessor;
import com.allaza.AGEphone.Activity.Data.CallHistory.CallHistoryDisplayItem;
import com.allaza.AGEphone.Activity.Data.CallHistory.CallHistoryDisplayItemsFilter;
import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider;
import com.allaza.AGEphone.Helper.DateAndTimeUtils;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.ListAdapterInBatches;
import com.allaza.AGEphone.Helper.ListLoadingInBatches;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.PendingOperation;
import com.allaza.AGEphone.Helper.ResourceUtils;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.agephonelibrary.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 Adapter for displaying the call history in a ListView
 */
public class CallHistoryViewListAdapter extends ListAdapterInBatches<CallHistoryDisplayItem>
{
    private static final String LOG_TAG = "CallHistoryViewListAdapter";

    // Number of items loaded per batch
    private static final int LIST_LOADING_BATCH_SIZE = 5;
    private static final int LIST_PRELOADING_DISTANCE = 5;

    private CallHistoryDisplayItem.SortType currentSortType;

    private Map<CallDataProvider.CallDirection, Drawable> mappingCallDirectionToDrawable;
    private String missedCallDurationText;

    public CallHistoryViewListAdapter(Context context, CallHistoryDisplayItem.SortType initialSortType, CallHistoryDisplayItemsFilter initialItemFilter)
    {
        super(context, R.layout.view_callhistory_list_item, LIST_LOADING_BATCH_SIZE, false);

        currentSortType = initialSortType;
        currentItemFilter = initialItemFilter;

        mappingCallDirectionToDrawable = new HashMap<>();
        missedCallDurationText = StringFormatter.getString(R.string.missed);

        // Icons are loaded once and shared by every row.
        mappingCallDirectionToDrawable.put(CallDataProvider.CallDirection.INCOMING, context.getResources().getDrawable(getIncomingIconId()));
        mappingCallDirectionToDrawable.put(CallDataProvider.CallDirection.OUTGOING, context.getResources().getDrawable(getOutgoingIconId()));

        hasMessageDrawable = context.getResources().getDrawable(R.drawable.icon_message);
        hasOldMessageDrawable = context.getResources().getDrawable(R.drawable.icon_message_old);
        missedCallDrawable = context.getResources().getDrawable(R.drawable.history_callhistory_entry_icon_missed);

        // This runs last because loading reads the sort type and filter and filling reads the
        // drawables set above.
        reloadList();
    }

    /**
     * Number of accessor entries dropped by the filter since the last reload. It maps adapter
     * positions to accessor indices, so it is only valid for the current sort and filter.
     */
    private int filteredOutElementCount = 0;
    @Override
    public void reloadList()
    {
        ManagedLog.i(LOG_TAG, "Reloading call history");

        // This must be cleared before reloading, otherwise an offset from an earlier filter or
        // sort would skip entries.
        filteredOutElementCount = 0;

        super.reloadList();
    }


    /**
     * Sort and filter are both replaced before the reload, which also resets the skipped-entry
     * offset.
     */
    public void reloadList(CallHistoryDisplayItem.SortType updatedSortType, CallHistoryDisplayItemsFilter updatedItemFilter)
    {
        currentSortType = updatedSortType;
        currentItemFilter = updatedItemFilter;

        reloadList();
    }

    // The list count is not requested from the CallHistoryAccessor; entries are just fetched as soon as they are requested here.
    @Override
    protected void loadListCountOnBackgroundThread(ListLoadingInBatches.ListCountCallback<CallHistoryDisplayItem> callback)
    {
        ManagedLog.d(LOG_TAG, "Skipping request to load list count");
        callback.onListCountResult(null);
    }

    @Override
    protected void loadNextListItemsOnBackgroundThread(int startEntryIndex, final ListLoadingInBatches.ListEntriesCallback<CallHistoryDisplayItem> callback)
    {
        ManagedLog.d(LOG_TAG, "Loading next list items (start index: %d)", startEntryIndex);

        // Let's calculate where to start lookup (filter out elements can make us fetch more results in the back)
        int lookupStartIndex = startEntryIndex + filteredOutElementCount;

        CallHistoryAccessor.CallHistoryLookupResult result = CallHistoryAccessor.retrieveCallHistoryEntries(currentSortType, lookupStartIndex, LIST_LOADING_BATCH_SIZE);

        if (result.getTaskSucceeded())
        {
            CallHistoryAccessor.CallHistoryEntry[] entriesWithinRange = result.getResultOrNull();
            int numberOfRetrievedItems = entriesWithinRange.length;

            CallHistoryDisplayItem[] arrayToFill = new CallHistoryDisplayItem[numberOfRetrievedItems];

            for (int i = 0; i < entriesWithinRange.length; i++)
                arrayToFill[i] = CallHistoryDisplayItem.fromHistoryEntry(entriesWithinRange[i]);

            // An empty batch ends the list. Returning before filtering is what ends the retries
            // below when every remaining entry is filtered out.
            if (numberOfRetrievedItems == 0)
            {
                callback.onListEntriesResult(arrayToFill, startEntryIndex);
                return;
            }

            List<CallHistoryDisplayItem> filteredList = currentItemFilter.getFilteredList(arrayToFill);

            // This must be updated before the recursive call below, or that call would fetch the
            // same range again. Example: a batch of 5 with 2 kept adds 3.
            filteredOutElementCount += numberOfRetrievedItems - filteredList.size();

            // The same start index is retried with the offset now past the whole batch. This stops
            // once a batch keeps an item or the accessor returns none.
            if (filteredList.isEmpty())
                // All fetched elements were filtered out, so fetch the next batch
                loadNextListItemsOnBackgroundThread(startEntryIndex, callback);
            else
                callback.onListEntriesResult(filteredList.toArray(new CallHistoryDisplayItem[filteredList.size()]), startEntryIndex);
        }
        else
        {
            // On failure the skipped-entry offset stays as it was.
            callback.onListEntriesFailed(result.getErrorOrNull());
        }
    }

    // We are using a pending operation to set the name in the history screen info text
    // Because we set the "in cell caller name" as a name, the value will get overwritten
    // every time a another view is inflated by this adapter.
    // Therefore we use this extra handler to store what to set the info name to even when
    // the ContactNameLoaderPendingOperation has already finished its work. Also, we can
    // hold the information what is the corresponding view here, so we can check when the
    // view is recycled and cancel any further attempt to overwrite the name. This method
    // also takes care that a recycled view does not track an already finished operation.
    public static class ContactNameUpdateHandler implements PendingOperation.PendingOperationUpdatedOrFinishedCallback<String>
    {
        /**
         * Key for View.setTag(int, Object). The platform rejects keys whose top byte is below 2,
         * so any replacement value must keep that.
         */
        private static final int TAG_KEY = 1823696214;
        private TextView historyInfoTextView;
        private PendingOperation<String> historyScreenInfoPendingOperation;

        /**
         * The tag is stored before the callback is registered so cleanUpContactNameUpdate can
         * always find and detach it.
         */
        public static void setupContactNameUpdate(View resultingView, TextView historyInfoTextView, PendingOperation<String> historyScreenInfoPendingOperation)
        {
            ContactNameUpdateHandler pendingOperationHandler = new ContactNameUpdateHandler(historyInfoTextView, historyScreenInfoPendingOperation);

            // getView clears recycled views first, so a tag here means setup ran twice without
            // cleanup. The older handler then stays registered.
            if (resultingView.getTag(TAG_KEY) != null)
                ErrorManager.handleError(ErrorManager.ErrorEventType.BUG, LOG_TAG, "View stores data that will get overridden");

            resultingView.setTag(TAG_KEY, pendingOperationHandler);

            // Act like the operation just got updated, to ensure the current value will be set to the history info text
            historyInfoTextView.setText(historyScreenInfoPendingOperation.getCurrentValue());

            historyScreenInfoPendingOperation.addCallbackTriggeredOnMainThread(pendingOperationHandler);
        }

        /**
         * Detaches the handler a reused view carries, so a finished operation for its previous row
         * no longer writes into it. Views without a tag are left alone. Any other tag object is
         * removed and reported.
         */
        public static void cleanUpContactNameUpdate(View convertView)
        {
            Object handlerObj = convertView.getTag(TAG_KEY);
            if (handlerObj != null)
            {
                convertView.setTag(TAG_KEY, null);
                if (handlerObj instanceof ContactNameUpdateHandler)
                {
                    ContactNameUpdateHandler handler = (ContactNameUpdateHandler) handlerObj;

                    if (handler.historyScreenInfoPendingOperation != null) handler.historyScreenInfoPendingOperation.removeCallback(handler);
                } else
                    ErrorManager.handleError(ErrorManager.ErrorEventType.BUG, LOG_TAG, "View stores invalid data");
            }
        }

        // Nobody except these two methods should be able to create instances of this class
        private ContactNameUpdateHandler(TextView historyInfoTextView, PendingOperation<String> historyScreenInfoPendingOperation)
        {
            this.historyInfoTextView = historyInfoTextView;
            this.historyScreenInfoPendingOperation = historyScreenInfoPendingOperation;
        }

        // This method gets called on the main thread
        @Override
        public void onPendingOperationUpdated(PendingOperation<String> operation, String intermediaryResult)
        {
            // Ignore updates in progress
        }

        // This method gets called on the main thread
        @Override
        public void onPendingOperationFinished(PendingOperation<String> operation, String result)
        {
            // Update the history values view once the operation has finished
            historyInfoTextView.setText(result);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // Only a recycled view is non-null here. Its old handler is removed before the base class
        // fills it again.
        if (convertView != null)
        {
            // Make sure that a maybe previously set pending operation (from another information with used view!) does not get into our way
            // Note that this is code is the "solution" to issues described in the ContactNameUpdateHandler
            ContactNameUpdateHandler.cleanUpContactNameUpdate(convertView);
        }

        return super.getView(position, convertView, parent);
    }

    @Override
    protected void fillView(View viewToFill, CallHistoryDisplayItem historyItem, int position)
    {
        // The row layout must produce a CallHistoryListEntryView. Otherwise the row is left
        // unfilled.
        if (!(viewToFill instanceof CallHistoryListEntryView))
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.BUG, LOG_TAG, "Invalid view type is in use");
            return;
        }

        ((CallHistoryListEntryView) viewToFill).fillInHistoryData(historyItem, getCallTypePictureDrawableFromHistoryItem(historyItem), getHasMessagePictureDrawableFromHistoryItem(historyItem), getCallDurationTextFromHistoryItem(historyItem), DateAndTimeUtils.formatDateAndTime(historyItem.getDate()));

        // Alternate call history entry background
        if ((position % 2) == 0)
            viewToFill.setBackground(ResourceUtils.getDrawableFromTheme(viewToFill.getContext(), R.attr.backgroundCallHistoryEntry));
        else
            viewToFill.setBackground(ResourceUtils.getDrawableFromTheme(viewToFill.getContext(), R.attr.backgroundCallHistoryEntryShaded));
    }

    /*
        Goes through all entries in the list and adds line by line a short information to a final string

        Warning: This method is only useful for debugging, because when the adapter holds hundreds of items this would lead to noticeable GUI lagging etc. if the method would be invoked on the main thread
    */
    public String retrieveAllItemsAsString()
    {
        int count = getCount();
        String allItemsString = "";
        for (int i = 0; i < count; i++)
            allItemsString += getItem(i).toString() + "\n";
        return allItemsString;
    }

    private String getMissedCallDurationText()
    {
        return missedCallDurationText;
    }

    private Drawable missedCallDrawable;

    private Drawable getCallTypePictureDrawableFromHistoryItem(CallHistoryDisplayItem historyItem)
    {
        Drawable resultingDrawable;

        // Only missed incoming calls get the missed icon. A missed outgoing call keeps the
        // outgoing icon.
        if (historyItem.isMissed() && historyItem.getDirection() == CallDataProvider.CallDirection.INCOMING)
            resultingDrawable = missedCallDrawable;
        else
            resultingDrawable = mappingCallDirectionToDrawable.get(historyItem.getDirection());

        // Only INCOMING and OUTGOING are mapped, so any other direction throws here.
        if (resultingDrawable == null)
            throw new RuntimeException();

        return resultingDrawable;
    }

    private Drawable hasMessageDrawable, hasOldMessageDrawable;

    /*
    Returns the drawable that indicates whether a history item has an attached message
    May return null if the history item has no message picture to display
    */
    private Drawable getHasMessagePictureDrawableFromHistoryItem(CallHistoryDisplayItem historyItem)
    {
        Drawable drawableToReturn = null;
        // With no recording this returns null and no message icon is shown. Once listened to, the
        // old-message icon is used.
        if (historyItem.hasRecordingFile())
        {
            ManagedLog.d(LOG_TAG, "getHasMessagePictureDrawable() getUserDidListeTorecording : %s", historyItem.getUserDidListenToRecording());

            if (historyItem.getUserDidListenToRecording())
                drawableToReturn = hasOldMessageDrawable;
            else
                drawableToReturn = hasMessageDrawable;
        }
        return drawableToReturn;
    }

    private String getCallDurationTextFromHistoryItem(CallHistoryDisplayItem historyItem)
    {
        // Missed with a recording shows the recording length. Missed without one shows the
        // "missed" text. Connected calls without a duration show "-".
        if (historyItem.isMissed())
        {
            if (historyItem.hasRecordingFile())
                // Display message duration
                return DateAndTimeUtils.formatDuration(historyItem.getRecordingDuration());
            else
                return getMissedCallDurationText();
        } else
        {
            Long connectDuration = historyItem.getConnectDuration();
            return connectDuration != null ? DateAndTimeUtils.formatDuration(connectDuration) : "-";
        }
    }

    private int getIncomingIconId()
    {
        return R.drawable.history_callhistory_entry_icon_incoming;
    }


    private int getOutgoingIconId()
    {
        return R.drawable.history_callhistory_entry_icon_outgoing;
    }

    private CallHistoryDisplayItemsFilter currentItemFilter;
}
