/*
 * Routes system broadcasts according to whether the main activity is instantiated. When it is not,
 * only a shutdown is acted on: the background service is stopped through an explicit component
 * intent. When it is, a shutdown makes the main activity exit, and a phone-state change pushes the
 * current legacy call state to the service connector. Any other action is logged as a warning.
 */
package com.allaza.AGEphone.Activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Service.LegacyCallHandler;

/*
	Receives system intents (shutdown, phone state) on the activity side,
	also when the MainActivity is not instantiated/running.
 */
public class ActivityPublicBroadcastReceiver extends BroadcastReceiver
{
    private static final String LOG_TAG = "ActivityPublicBroadcastReceiver";

    /**
     * The InteractionMonitoring entry and exit calls bracket both branches, so each delivered
     * intent is logged as an OS interaction around its handling.
     */
    @Override
    public void onReceive(Context a_context, Intent a_intent)
    {
        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.OS, "Received intent");

        // While the activity is not instantiated, a phone-state intent falls to the warning in
        // handleIntentWithActivityNotRunning, because there is no activity-side state to update.
        if (!GlobalClassAccess.getMainActivity().isInstantiated())
        {
            handleIntentWithActivityNotRunning(a_context, a_intent);
        }
        else
        {
            handleNonServiceIntent(a_context, a_intent);
        }

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.OS);
    }

    private void handleIntentWithActivityNotRunning(Context a_context, Intent a_intent)
    {
        ManagedLog.i(LOG_TAG, "handleIntentWithActivityNotRunning()");

        if (a_intent.getAction().equals(Intent.ACTION_SHUTDOWN))
        {
            ManagedLog.i(LOG_TAG, "Activity received android.intent.action.ACTION_SHUTDOWN");

            stopService(a_context);
        }
        else
        {
            ManagedLog.w(LOG_TAG, "Received unknown non service intent (%s)!", a_intent.getAction());
        }
    }

    private void handleNonServiceIntent(Context a_context, Intent a_intent)
    {
        ManagedLog.i(LOG_TAG, "handleNonServiceIntent()");

        switch (a_intent.getAction())
        {
            case Intent.ACTION_SHUTDOWN:
            {
                ManagedLog.i(LOG_TAG, "[LIFECYCLE] Activity received android.intent.action.ACTION_SHUTDOWN");

                // The main activity performs the shutdown itself; the service is not stopped
                // directly here.
                GlobalClassAccess.getMainActivity().exit(true,
                                                         false,
                                                         true);
            }
            break;

            case TelephonyManager.ACTION_PHONE_STATE_CHANGED:
            {
                ManagedLog.i(LOG_TAG, "Activity received android.intent.action.PHONE_STATE");

                // The flag comes from LegacyCallHandler at the moment the broadcast arrives, not
                // from the intent's extras.
                GlobalClassAccess.getServiceConnector().setRealCallIsActive(LegacyCallHandler.isLegacyCallActive());
            }
            break;

            default:
            {
                ManagedLog.w(LOG_TAG, "Received unknown non service intent (%s)!", a_intent.getAction());
            }
            break;
        }
    }

    /**
     * Builds an explicit intent from this package's name and the service class name held by
     * ApplicationBase, so the service can be stopped without any activity running.
     */
    private void stopService(Context a_context)
    {
        ManagedLog.i(LOG_TAG, "stopService()");

        ComponentName componentName =
                new ComponentName(a_context.getPackageName(),
                                  ApplicationBase.getServiceClassName());

        Intent stopIntent = new Intent();
        stopIntent.setComponent(componentName);
        a_context.stopService(stopIntent);
    }
}
