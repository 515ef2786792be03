/*
 * Receives broadcasts and does work only when no main activity instance exists. An incoming call
 * can bring up the activity and then be re-sent to it, a custom start request is turned into an
 * activity start, and an external shutdown request is left to the service. Any other intent is
 * logged as unhandled.
 */
package com.allaza.AGEphone.Activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Messaging.MessagingTypes;
import com.allaza.AGEphone.Messaging.ServiceEventIntent;
import com.allaza.AGEphone.Service.ThirdParty.ThirdPartyInterface;

/**
 * Handles service event intents received while the main activity is not running.
 */
public class ActivityInactiveBroadcastReceiver extends BroadcastReceiver
{
    private static final String LOG_TAG = "ActivityInactiveBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // An instantiated main activity makes this receiver ignore the intent entirely.
        if (!GlobalClassAccess.getMainActivity().isInstantiated())
        {
            handleIntentWithActivityNotRunning(context, intent);
        }
    }

    private void handleIntentWithActivityNotRunning(Context context, Intent intent)
    {
        boolean handledIntent = false;
        if (ServiceEventIntent.isServiceEventIntent(intent))
        {
            MessagingTypes.EventType eventType = (MessagingTypes.EventType) intent.getSerializableExtra("eventType");

            ManagedLog.i(LOG_TAG, "Received service event (%s)", eventType);

            // Event types are grouped through a lookup table, and only the SIP_NOTIFICATION group
            // is checked for an incoming call.
            MessagingTypes.EventCategory eventCategory = MessagingTypes.mappingEventTypeToEventCategory.get(eventType);
            if (eventCategory == MessagingTypes.EventCategory.SIP_NOTIFICATION)
            {
                // handle incoming call
                if (eventType == MessagingTypes.EventType.EVENT_ON_CALL_INCOMING)
                {
                    // If the profile does not ask for the activity, the incoming call stays
                    // unhandled and is logged as an error below.
                    if (AGEphoneProfile.showMainActivityWhenIncomingCall() == true)
                    {
                        ComponentName compName = new ComponentName(context.getPackageName(), ApplicationBase.getActivityClassName());
                        Intent mainActivityIntent = ApplicationBase.retrieveIntentToStartMainActivity("incomingCall");
                        mainActivityIntent.setComponent(compName);
                        context.startActivity(mainActivityIntent);
                        // setComponent returns the same intent, so after the start request the
                        // original event is re-broadcast explicitly to the activity class.
                        context.sendBroadcast(intent.setComponent(compName));
                        handledIntent = true;
                    }
                }
            }
            else
            {
                // Actions are tested only for service event intents outside the SIP notification
                // category.
                if (intent.getAction().equals(AGEphone.ACTION_CUSTOM_START_ACTIVITY))
                {
                    ComponentName compName = new ComponentName(context.getPackageName(), ApplicationBase.getActivityClassName());
                    // A receiver context is not an activity, so starting an activity from it needs
                    // FLAG_ACTIVITY_NEW_TASK; the same intent, extras included, is redirected to
                    // the main activity class.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(compName);
                    context.startActivity(intent);
                    handledIntent = true;
                }
                else if (intent.getAction().equals(ThirdPartyInterface.INTENT_ACTION_EXTERNAL_SHUTDOWN_REQUEST))
                {
                    ManagedLog.i(LOG_TAG, "Received external shutdown request, activity is not running, service will handle request separately");
                    handledIntent = true;
                }
            }
        }

        if (!handledIntent)
        {
            ManagedLog.e(LOG_TAG, "Activity is not running, could not handle intent (%s)!", intent.getAction());
        }
    }

}
