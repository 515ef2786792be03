package com.allaza.AGEphone.Service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ManagedLog;

/**
 * Starts SipService without the activity. ThirdPartyInterface sends it an explicit broadcast when
 * only the service is to be started, or when no activity could be started.
 */
public class StartupServiceCreator extends BroadcastReceiver
{
    private static final String LOG_TAG = StartupServiceCreator.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent)
    {
        ComponentName componentName = new ComponentName(context.getPackageName(), ApplicationBase.getServiceClassName());

        ManagedLog.iTagged(LOG_TAG, "LIFECYCLE", "onReceive() startService : " + componentName);

        // The service puts itself into the foreground in onCreate
        ContextCompat.startForegroundService(context, new Intent().setComponent(componentName));
    }
}
