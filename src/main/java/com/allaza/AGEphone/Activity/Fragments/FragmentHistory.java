/*
 * History tab fragment that keeps its CallHistoryView behind a soft reference. It has no mock, so
 * getCallHistoryView returns null before a layout is inflated or after the reference is cleared,
 * and callers must check for that.
 */
package com.allaza.AGEphone.Activity.Fragments;

import android.os.Bundle;

import com.allaza.AGEphone.Activity.UserInterface.History.CallHistoryView;

import java.lang.ref.SoftReference;

public class FragmentHistory extends TabFragment
{
    private static final String LOG_TAG = "FragmentHistory";

    private SoftReference<CallHistoryView> callHistoryViewReference = new SoftReference<CallHistoryView>(null);

    public FragmentHistory()
    {
        super(TabFragmentType.HISTORY);
    }

    public static FragmentHistory instantiate()
    {
        return new FragmentHistory();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onContentViewLoaded(FragmentContentViewInterface contentView)
    {
        // The cast requires the inflated layout root to be a CallHistoryView.
        callHistoryViewReference = new SoftReference<CallHistoryView>((CallHistoryView)contentView);
    }

    public CallHistoryView getCallHistoryView()
    {
        return callHistoryViewReference.get();
    }
}
