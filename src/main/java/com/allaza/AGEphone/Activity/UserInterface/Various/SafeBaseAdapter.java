/*
 * Gives BaseAdapter subclasses two guards. Notifications from other threads are posted to the main
 * looper through mainHandler and re-enter the same method there. Unregistering an unknown observer
 * only logs a warning. Subclasses still supply the usual BaseAdapter members.
 */
package com.allaza.AGEphone.Activity.UserInterface.Various;

import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.widget.BaseAdapter;

import com.allaza.AGEphone.Helper.ManagedLog;

/**
 * Base adapter whose change notifications always reach its list views on the main thread, even
 * when a listener calls them from another thread, and whose observers may be unregistered twice.
 */
public abstract class SafeBaseAdapter extends BaseAdapter
{
    private static final String LOG_TAG = "SafeBaseAdapter";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void notifyDataSetChanged()
    {
        // Only the looper is compared, so a background thread with its own looper still posts.
        if (Looper.myLooper() == Looper.getMainLooper())
        {
            super.notifyDataSetChanged();
        }
        else
        {
            // The runnable calls this override rather than super; on the main looper that call
            // takes the direct branch, so the post never repeats.
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void notifyDataSetInvalidated()
    {
        if (Looper.myLooper() == Looper.getMainLooper())
        {
            super.notifyDataSetInvalidated();
        }
        else
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    notifyDataSetInvalidated();
                }
            });
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer)
    {
        try
        {
            // Only IllegalStateException for an unregistered observer is swallowed; any other
            // exception still propagates.
            super.unregisterDataSetObserver(observer);
        }
        catch (IllegalStateException e)
        {
            ManagedLog.w(LOG_TAG, "unregisterDataSetObserver() observer was not registered");
        }
    }
}
