package com.allaza.AGEphone.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.ManagedLog;

/**
 * Receiver for intents from the OS. Unlike SipServiceBroadcastReceiver, it has no in-app message
 * handling and no ready-state check. It forwards every intent while SipService runs.
 */
public class SipServicePublicBroadcastReceiver extends BroadcastReceiver
{
    private static final String LOG_TAG = SipServicePublicBroadcastReceiver.class.getSimpleName();

    /*========== BEGIN - Intent processing ==========*/
    /**
     * This method is called when the BroadcastReceiver is receiving an Intent broadcast.
     * @param context   The Context in which the receiver is running.
     * @param intent    The Intent being received.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // String.valueOf lets a null action be logged as "null".
        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.OS, "Intent received: %s", String.valueOf(intent.getAction()) );

        ManagedLog.iTagged(LOG_TAG, "LIFECYCLE", "onReceive (%s)", String.valueOf(intent.getAction()));

        GlobalClassAccess.SipServiceInterface sipService = GlobalClassAccess.getSipService();

        if ( !sipService.isValid() )
        {
            ManagedLog.wTagged(LOG_TAG, "LIFECYCLE", "SipService is not running, cannot handle intent (%s)!", intent.getAction());
        }
        else
        {
            // All other intent processing is handled in SipService
            sipService.receiveIntent(intent);
        }
        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.OS);
    }
    /*========== END - Intent processing ==========*/
}
