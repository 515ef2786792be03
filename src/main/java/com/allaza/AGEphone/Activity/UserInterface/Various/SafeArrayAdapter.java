/*
 * Extends ArrayAdapter so that notifyDataSetChanged and notifyDataSetInvalidated called off the
 * main thread are reposted through one main-looper handler and run there. It also turns
 * unregistering an observer that is not registered into a logged warning instead of an exception.
 * The constructors only pass their arguments through to ArrayAdapter.
 */
package com.allaza.AGEphone.Activity.UserInterface.Various;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.widget.ArrayAdapter;

import com.allaza.AGEphone.Helper.ManagedLog;

import java.util.List;

/**
 * Array adapter with the same guards as SafeBaseAdapter: change notifications run on the main
 * thread, and unregistering an observer twice is ignored.
 */
public class SafeArrayAdapter<T> extends ArrayAdapter<T>
{
    private static final String LOG_TAG = "SafeArrayAdapter";

    /**
     * Bound to the main looper when the adapter is created, so the adapter may be constructed on
     * any thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SafeArrayAdapter(Context context, int resource, int textViewResourceId)
    {
        super(context, resource, textViewResourceId);
    }

    public SafeArrayAdapter(Context context, int resource, List<T> objects)
    {
        super(context, resource, objects);
    }

    public SafeArrayAdapter(Context context, int resource, int textViewResourceId, List<T> objects)
    {
        super(context, resource, textViewResourceId, objects);
    }

    @Override
    public void notifyDataSetChanged()
    {
        // On the main thread the notification runs at once. Otherwise the method reposts itself,
        // and the posted call takes this branch because it runs on the main looper.
        if (Looper.myLooper() == Looper.getMainLooper())
        {
            super.notifyDataSetChanged();
        }
        else
        {
            // Posted notifications run later, so the list may see several changes at once, and
            // each post causes its own notification.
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
            // The observable throws IllegalStateException for an observer that is not registered,
            // for example on a second unregister; only that exception is caught.
            super.unregisterDataSetObserver(observer);
        }
        catch (IllegalStateException e)
        {
            ManagedLog.w(LOG_TAG, "unregisterDataSetObserver() observer was not registered");
        }
    }
}
