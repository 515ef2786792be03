/*
 * Listens for service events and opens InterstitialActivity after a call ends. This happens only
 * when the main activity has finished starting, the call was connected for at least five minutes,
 * no other counted call is busy, and the main activity instance exists. enable and disable switch
 * the receiver component on or off through PackageUtils.
 */
package com.allaza.agephone.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.allaza.AGEphone.Activity.AGEphone;
import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider;
import com.allaza.AGEphone.Activity.SipStatus.CallStatus;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.PackageUtils;
import com.allaza.AGEphone.Messaging.MessagingSystem;
import com.allaza.AGEphone.Messaging.MessagingTypes;
import com.allaza.AGEphone.Messaging.ServiceEventIntent;

public class InterstitialReceiver extends BroadcastReceiver
{
    private static final String LOG_TAG = "InterstitialReceiver";

    /**
     * Minimum connect time in milliseconds: 5 * 60 * 1000 = 300000.
     */
    private static final int SHOW_AD_LIMIT_CALL_DURATION = 5 * 60 * 1000; // 5 minutes

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (!ServiceEventIntent.isServiceEventIntent(intent))
        {
            ManagedLog.w(LOG_TAG, "onReceive() Received unknown intent)");
            return;
        }

        ServiceEventIntent serviceEventIntent = new ServiceEventIntent(intent);
        // Every event other than a call disconnect is ignored.
        if (serviceEventIntent.getEventType() != MessagingTypes.EventType.EVENT_ON_CALL_DISCONNECTED)
        {
            ManagedLog.w(LOG_TAG, "onReceive() Received event type(%s)", serviceEventIntent.getEventType());
            return;
        }

        boolean isMainActivityCompleted = GlobalClassAccess.getMainActivity().hasStartupCompleted();
        if (!isMainActivityCompleted)
        {
            ManagedLog.v(LOG_TAG, "onReceive() main activity is incomplete startup");
            return;
        }

        // The call data comes from the intent itself, looked up by the call id it carries.
        int callId = MessagingSystem.getCallId(serviceEventIntent);
        CallStatus callStatus = CallStatus.readFromIntent(serviceEventIntent);
        CallDataProvider callDataProvider = callStatus.getData(callId);
        long callDuration = callDataProvider.getConnectDuration();
        // A call connected for 299999 ms is skipped, while 300000 ms or more passes on.
        if (callDuration < SHOW_AD_LIMIT_CALL_DURATION)
        {
            return;
        }

        // No ad is shown while hasBusyCallCountWithoutFilteredCalls reports true.
        boolean isBusy = callStatus.hasBusyCallCountWithoutFilteredCalls();
        if (isBusy)
        {
            return;
        }

        // This activity instance is the context that launches the ad screen.
        AGEphone mainActivityInstance = GlobalClassAccess.getMainActivity().getActivity();
        if (mainActivityInstance == null)
        {
            return;
        }

        ManagedLog.i(LOG_TAG, "showInterstitialActivityByCondition() start InterstitialActivity");

        InterstitialActivity.start(mainActivityInstance);
    }

    public static void enable()
    {
        ManagedLog.i(LOG_TAG, "enable()");

        Context context = ApplicationBase.getContext();
        PackageUtils.enableBroadcastReceiverComponent(context, InterstitialReceiver.class);
    }

    public static void disable()
    {
        ManagedLog.i(LOG_TAG, "disable()");

        Context context = ApplicationBase.getContext();
        PackageUtils.disableBroadcastReceiverComponent(context, InterstitialReceiver.class);
    }
}
