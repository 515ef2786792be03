package com.allaza.AGEphone.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.ManagedLog;

/**
 * Receiver of the events of the SIP manager library. NativeInterface and the restart command queue
 * address every library event explicitly to this class (see
 * ApplicationBase.getServiceLibraryEventHandlerClassName()). Each event is handed to SipService,
 * which updates its status and passes the event on to the other receivers.
 */
public class ServiceLibraryEventHandler extends BroadcastReceiver
{
    private static final String LOG_TAG = ServiceLibraryEventHandler.class.getSimpleName();

    /*========== BEGIN - Intent processing ==========*/
    /**
     * This method is called when the BroadcastReceiver is receiving an Intent broadcast.
     * @param context   The Context in which the receiver is running.
     * @param intent    The Intent being received.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.NATIVE, "Library event received: %s", String.valueOf(intent.getAction()));

        ManagedLog.iTagged(LOG_TAG, "LIFECYCLE", "onReceive (%s)", String.valueOf(intent.getAction()));

        GlobalClassAccess.SipServiceInterface sipService = GlobalClassAccess.getSipService();

        if ( !sipService.isValid() )
        {
            ManagedLog.wTagged(LOG_TAG, "LIFECYCLE", "SipService is not running, cannot handle event (%s)!", intent.getAction());
        }
        else
        {
            // The explicit component only routed the event here. Without it, the broadcast that
            // SipService sends on reaches every receiver of the action instead of this one again.
            intent.setComponent(null);

            // Status updates, notifications and the distribution to the other receivers are done
            // by SipService
            sipService.handleEvent(intent);
        }

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.NATIVE);
    }
    /*========== END - Intent processing ==========*/
}
