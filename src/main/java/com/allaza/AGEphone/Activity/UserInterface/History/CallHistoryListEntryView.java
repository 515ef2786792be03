/*
 * Builds one row of the call history list. The constructor inflates the row's child layout into
 * this view. fillInHistoryData then looks up the child views by id and fills them from drawables
 * and preformatted strings that the caller supplies. The remote name is not written directly; it
 * goes to the adapter's contact name update handler. When the item has a recording, tapping the
 * message icon plays it.
 */
package com.allaza.AGEphone.Activity.UserInterface.History;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.allaza.AGEphone.Activity.Data.CallHistory.CallHistoryDisplayItem;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomLinearLayout;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.agephonelibrary.R;

/**
 * View element which is used to represent entries in the callhistory screen
 *
 * TODO: remove "Contents"?
 */
public class CallHistoryListEntryView extends CustomLinearLayout
{
    private static final String LOG_TAG = "CallHistoryListEntryView";

    public CallHistoryListEntryView(Context context)
    {
        // Passes null attributes to the two-argument constructor so the inflation happens in one
        // place.
        this(context, null);
    }

    public CallHistoryListEntryView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing true for attachToRoot puts the inflated children directly under this layout, so
        // the id lookups in fillInHistoryData and setRemoteName search this view itself.
        inflater.inflate(R.layout.view_callhistory_list_item_contents, this, true);
    }

    public void fillInHistoryData(final CallHistoryDisplayItem historyItem,
                                  Drawable callTypeDrawable,
                                  Drawable hasMessageDrawable,
                                  String callDurationDisplayData,
                                  String startTimeDisplayData)
    {
        // TODO: clean up these calls. too much reference-passing and must know too many things about the hierarchy and view
        ImageView callTypePicture = (ImageView)UserInterface.findSubViewWithAssertion(this, R.id.CallTypePicture);
        ImageView hasMessagePicture = (ImageView)UserInterface.findSubViewWithAssertion(this, R.id.HasMessagePicture);
        TextView dateTextView = (TextView)UserInterface.findSubViewWithAssertion(this, R.id.Date);
        TextView callDurationTextView = (TextView)UserInterface.findSubViewWithAssertion(this, R.id.CallDuration);

        callTypePicture.setImageDrawable(callTypeDrawable);
        hasMessagePicture.setImageDrawable(hasMessageDrawable);
        callDurationTextView.setText(callDurationDisplayData);
        dateTextView.setText(startTimeDisplayData);

        setRemoteName(historyItem);

        // Only items with a recording file get a click handler on the message icon; the icon image
        // itself is whatever drawable the caller passed.
        if (historyItem.hasRecordingFile())
        {
            hasMessagePicture.setOnClickListener(v ->
            {
                ManagedLog.i(LOG_TAG, "Playing history recording");
                // Playback goes through the call history view that UserInterface returns, not
                // through this row's own context.
                HistoryMenuItem.playRecording(UserInterface.getCallHistoryView(), historyItem);
            });
        }
    }

    protected void setRemoteName(final CallHistoryDisplayItem historyDisplayItem)
    {
        TextView infoView = (TextView)UserInterface.findSubViewWithAssertion(this, R.id.HistoryInfo);
        // Hands this row, its info view and the item's remote screen info to the adapter's
        // handler, which decides what text the info view shows.
        CallHistoryViewListAdapter.ContactNameUpdateHandler.setupContactNameUpdate(
                this, infoView, historyDisplayItem.getRemoteHistoryScreenInfo());
    }
}
