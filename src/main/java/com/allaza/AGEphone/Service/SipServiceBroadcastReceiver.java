/*
 * Routes broadcast intents either to the running SIP service or to in-receiver handling.
 * createIntentFilters builds two filters: a near-top-priority one for in-app messages, SIP manager
 * commands and a few lifecycle events, and a priority-0 one for the external shutdown request.
 * onReceive tries three steps in a fixed order. In-app messages go to the messaging system, the
 * shutdown request is handled here, and every other intent is forwarded to the SipService fetched
 * through GlobalClassAccess, but only if that service is valid and its library ready state allows
 * it. Each return path of onReceive pairs interactionEntry with interactionExit.
 */
package com.allaza.AGEphone.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.allaza.AGEphone.Activity.ActivityBroadcastReceiver;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Messaging.InAppMessagingSystem;
import com.allaza.AGEphone.Messaging.MessagingTypes;
import com.allaza.AGEphone.Messaging.ServiceEventIntent;
import com.allaza.AGEphone.Service.ThirdParty.ThirdPartyInterface;

import java.util.ArrayList;
import java.util.List;

public class SipServiceBroadcastReceiver extends BroadcastReceiver
{
    private static final String LOG_TAG = SipServiceBroadcastReceiver.class.getSimpleName();

    /*========== BEGIN - Creating intent filter ==========*/
    /**
     * Provides a list with Intent filters that should be received by this class. It can be passed to
     * {@link Context#registerReceiver(BroadcastReceiver, IntentFilter) Context#registerReceiver(BroadcastReceiver, IntentFilter)}.
     *
     * @return list of all intent filters handled by this BroadcastReceiver
     */
    public static List<IntentFilter> createIntentFilters()
    {
        // The list holds exactly two filters, with the high-priority one added first.
        List<IntentFilter> ret = new ArrayList<IntentFilter>();

        IntentFilter intentFilterHighestPriority = new IntentFilter();
        // SYSTEM_HIGH_PRIORITY is 1000, and Android reserves that value and above for the system,
        // so 999 is the highest priority an app filter can use. Ordered broadcasts reach this
        // receiver before receivers with lower priorities.
        intentFilterHighestPriority.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY - 1);
        // All in-app messages share this single action, so onReceive must test for them before
        // looking at any other action.
        intentFilterHighestPriority.addAction( InAppMessagingSystem.INTENT_ACTION_MESSAGE );
        // Each command type is turned into its own action string. A command type not added here is
        // never delivered to this receiver through these filters.
        intentFilterHighestPriority.addAction( MessagingTypes.commandTypeToActionString( MessagingTypes.CommandType.COMMAND_SIP_MANAGER_START ) );
        intentFilterHighestPriority.addAction( MessagingTypes.commandTypeToActionString( MessagingTypes.CommandType.COMMAND_SIP_MANAGER_ACCOUNT_ADD ) );
        intentFilterHighestPriority.addAction( MessagingTypes.commandTypeToActionString( MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_DIAL ) );
        intentFilterHighestPriority.addAction( MessagingTypes.commandTypeToActionString( MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_HANGUP ) );
        intentFilterHighestPriority.addAction( MessagingTypes.commandTypeToActionString( MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_HANGUP_ALL ) );
        intentFilterHighestPriority.addAction( MessagingTypes.commandTypeToActionString( MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_REDIRECT ) );
        intentFilterHighestPriority.addAction( MessagingTypes.commandTypeToActionString( MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_ACCEPT_WITH_RESPONSE_CODE_OK ) );
        intentFilterHighestPriority.addAction( MessagingTypes.commandTypeToActionString( MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_REJECT_WITH_RESPONSE_CODE_BUSY ) );
        intentFilterHighestPriority.addAction( MessagingTypes.commandTypeToActionString( MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_REJECT_WITH_RESPONSE_CODE_DECLINE ) );
        intentFilterHighestPriority.addAction( MessagingTypes.commandTypeToActionString( MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_IGNORE ) );
        intentFilterHighestPriority.addAction( MessagingTypes.commandTypeToActionString( MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_ANSWER_WITH_RESPONSE_CODE_CUSTOM ) );
        intentFilterHighestPriority.addAction( MessagingTypes.commandTypeToActionString( MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_CONNECT_TO_ANSWERING_MACHINE ) );
        intentFilterHighestPriority.addAction( MessagingTypes.commandTypeToActionString( MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_CONNECT_TO_ANNOUNCE ) );
        intentFilterHighestPriority.addAction( MessagingTypes.commandTypeToActionString( MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_CONNECT_TO_OPERATOR ) );
        intentFilterHighestPriority.addAction( MessagingTypes.commandTypeToActionString( MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_CONNECT_TO_SCRIPT ) );
        intentFilterHighestPriority.addAction( MessagingTypes.commandTypeToActionString( MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_SEND_DTMF ) );
        intentFilterHighestPriority.addAction( MessagingTypes.commandTypeToActionString( MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_HOLD ) );
        intentFilterHighestPriority.addAction( MessagingTypes.commandTypeToActionString( MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_UNHOLD ) );
        intentFilterHighestPriority.addAction( MessagingTypes.commandTypeToActionString( MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_HOLD_ALL_EXCEPT ) );
        intentFilterHighestPriority.addAction( MessagingTypes.commandTypeToActionString( MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_TRANSFER ) );
        intentFilterHighestPriority.addAction( MessagingTypes.commandTypeToActionString( MessagingTypes.CommandType.COMMAND_SIP_MANAGER_ZRTP_VERIFY_REMOTE_ENDPOINT ) );
        intentFilterHighestPriority.addAction( MessagingTypes.commandTypeToActionString( MessagingTypes.CommandType.COMMAND_SIP_MANAGER_ZRTP_UNVERIFY_REMOTE_ENDPOINT ) );
        intentFilterHighestPriority.addAction( MessagingTypes.commandTypeToActionString( MessagingTypes.CommandType.COMMAND_SIP_MANAGER_ZRTP_ENROLL_TO_PBX ) );
        intentFilterHighestPriority.addAction( MessagingTypes.commandTypeToActionString( MessagingTypes.CommandType.COMMAND_SIP_MANAGER_ZRTP_UNENROLL_FROM_PBX ) );
        intentFilterHighestPriority.addAction( MessagingTypes.commandTypeToActionString( MessagingTypes.CommandType.COMMAND_SIP_MANAGER_ZRTP_GET_LIST_OF_ENROLLED_PBXS ) );
        intentFilterHighestPriority.addAction( MessagingTypes.commandTypeToActionString( MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_BLIND_TRANSFER ) );
        intentFilterHighestPriority.addAction( MessagingTypes.commandTypeToActionString( MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CONFERENCE_MUTE ) );
        intentFilterHighestPriority.addAction( MessagingTypes.commandTypeToActionString( MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CONFERENCE_RECORDING_START ) );
        intentFilterHighestPriority.addAction( MessagingTypes.commandTypeToActionString( MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CONFERENCE_RECORDING_PAUSE ) );
        intentFilterHighestPriority.addAction( MessagingTypes.commandTypeToActionString( MessagingTypes.CommandType.COMMAND_SIP_MANAGER_PARK_SLOT_START_MONITORING ) );
        intentFilterHighestPriority.addAction( MessagingTypes.commandTypeToActionString( MessagingTypes.CommandType.COMMAND_SIP_MANAGER_PARK_SLOT_STOP_MONITORING ) );
        intentFilterHighestPriority.addAction( MessagingTypes.commandTypeToActionString( MessagingTypes.CommandType.COMMAND_SIP_MANAGER_PARK_SLOT_PARK ) );
        intentFilterHighestPriority.addAction( MessagingTypes.commandTypeToActionString( MessagingTypes.CommandType.COMMAND_SIP_MANAGER_PARK_SLOT_UNPARK ) );
        intentFilterHighestPriority.addAction( MessagingTypes.commandTypeToActionString( MessagingTypes.CommandType.COMMAND_SIP_MANAGER_RTP_STREAM_START ) );
        intentFilterHighestPriority.addAction( MessagingTypes.commandTypeToActionString( MessagingTypes.CommandType.COMMAND_SIP_MANAGER_RTP_STREAM_STOP ) );
        intentFilterHighestPriority.addAction( MessagingTypes.commandTypeToActionString( MessagingTypes.CommandType.COMMAND_SIP_MANAGER_SOUND_SET_ACTIVE_CALL_FOR_SOUND ) );
        intentFilterHighestPriority.addAction( MessagingTypes.commandTypeToActionString( MessagingTypes.CommandType.COMMAND_SIP_MANAGER_SOUND_SET_USER_PREFERRED_SPEAKER_ROUTE ) );
        intentFilterHighestPriority.addAction( MessagingTypes.commandTypeToActionString( MessagingTypes.CommandType.COMMAND_SIP_MANAGER_SOUND_SET_AND_APPLY_VOLUME ) );
        intentFilterHighestPriority.addAction( MessagingTypes.commandTypeToActionString( MessagingTypes.CommandType.COMMAND_SIP_MANAGER_SOUND_START_RECORDING_WAVE_FILE ) );
        intentFilterHighestPriority.addAction( MessagingTypes.commandTypeToActionString( MessagingTypes.CommandType.COMMAND_SIP_MANAGER_SOUND_STOP_RECORDING_WAVE_FILE ) );
        intentFilterHighestPriority.addAction( MessagingTypes.commandTypeToActionString( MessagingTypes.CommandType.COMMAND_SIP_MANAGER_SOUND_START_PLAYING_WAVE_FILE ) );
        intentFilterHighestPriority.addAction( MessagingTypes.commandTypeToActionString( MessagingTypes.CommandType.COMMAND_SIP_MANAGER_SOUND_STOP_PLAYING_WAVE_FILE ) );
        intentFilterHighestPriority.addAction( MessagingTypes.commandTypeToActionString( MessagingTypes.CommandType.COMMAND_SIP_MANAGER_SOUND_START_PLAYING_RINGTONE ) );
        intentFilterHighestPriority.addAction( MessagingTypes.commandTypeToActionString( MessagingTypes.CommandType.COMMAND_SIP_MANAGER_SOUND_STOP_PLAYING_RINGTONE ) );
        intentFilterHighestPriority.addAction( MessagingTypes.commandTypeToActionString( MessagingTypes.CommandType.COMMAND_SIP_MANAGER_STOP ) );
        intentFilterHighestPriority.addAction( MessagingTypes.commandTypeToActionString( MessagingTypes.CommandType.COMMAND_SIP_MANAGER_RESTART ) );
        // The ready-status, start-result and stop-result events added here are the same three that
        // onReceive lets through while the library is NOT_READY or DISABLED. Keep the two lists in
        // step.
        intentFilterHighestPriority.addAction( MessagingTypes.eventTypeToActionString( MessagingTypes.EventType.EVENT_ON_READY_STATUS_CHANGED ) );
        intentFilterHighestPriority.addAction( MessagingTypes.eventTypeToActionString( MessagingTypes.EventType.EVENT_CMD_ON_START_RESULT ) );
        intentFilterHighestPriority.addAction( MessagingTypes.eventTypeToActionString( MessagingTypes.EventType.EVENT_CMD_ON_STOP_RESULT ) );
        intentFilterHighestPriority.addAction( MessagingTypes.eventTypeToActionString( MessagingTypes.EventType.EVENT_CMD_ON_ACCOUNT_ADD_RESULT ) );
        // The foreground events are not in onReceive's offline exception list. They reach the
        // service only while the library is TRYING or READY, or when the intent carries the
        // offline-distribution extra.
        intentFilterHighestPriority.addAction( MessagingTypes.eventTypeToActionString( MessagingTypes.EventType.EVENT_APPLICATION_ENTERING_FOREGROUND ) );
        intentFilterHighestPriority.addAction( MessagingTypes.eventTypeToActionString( MessagingTypes.EventType.EVENT_APPLICATION_LEAVING_FOREGROUND ) );

        ret.add(intentFilterHighestPriority);

        // The shutdown request gets its own filter at priority 0. Receivers with any higher
        // priority therefore see the ordered broadcast first.
        IntentFilter intentFilterLowestPriority = new IntentFilter( ThirdPartyInterface.INTENT_ACTION_EXTERNAL_SHUTDOWN_REQUEST );
        intentFilterLowestPriority.setPriority(0);
        ret.add(intentFilterLowestPriority);

        return ret;
    }
    /*========== END - Creating intent filter ==========*/

    /*========== BEGIN - Intent processing ==========*/
    /**
     * This method is called when the BroadcastReceiver is receiving an Intent broadcast.
     * @param context   The Context in which the receiver is running.
     * @param intent    The Intent being received.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The matching interactionExit is called before each of the three exits below. A new early
        // return must call it too.
        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.MULTIPLE_POSSIBLE, "Intent received: %s", intent.getAction());

        // First check for in app messages, since all messages distributed with the in app messaging
        // system will have the same action.
        if ( InAppMessagingSystem.isInAppMessage(intent) )
        {
            // The receiver itself is passed along with the intent, and the intent is not forwarded
            // to the SipService.
            InAppMessagingSystem.receiveMessage(intent, this);
            InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.MULTIPLE_POSSIBLE);
            return;
        }

        // A true result means the shutdown action was consumed here. It then never reaches
        // sipService.receiveIntent, even when the service is running.
        if ( handleGeneralIntents(context, intent) )
        {
            InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.MULTIPLE_POSSIBLE);
            return;
        }

        // The service is looked up on every broadcast rather than cached, because it may start or
        // stop between intents.
        GlobalClassAccess.SipServiceInterface sipService = GlobalClassAccess.getSipService();

        // When no service is running, the intent is logged and dropped. It is not queued for later
        // delivery.
        if ( !sipService.isValid() )
        {

            ManagedLog.wTagged(LOG_TAG, "LIFECYCLE", "SipService is not running, cannot handle intent (%s)!", intent.getAction());
        }
        else
        {
            // All other intent processing is handled in SipService
            if (    sipService.getSipServiceState().getReadyState() == SipServiceState.ReadyState.NOT_READY
                 || sipService.getSipServiceState().getReadyState() == SipServiceState.ReadyState.DISABLED )
            {

                // Some intents are okay even if the library is not ready yet
                if (   intent.hasExtra("distributeIntentIfLibraryIsOffline")
                    || intent.getAction().equals( MessagingTypes.eventTypeToActionString( MessagingTypes.EventType.EVENT_ON_READY_STATUS_CHANGED ) )
                    || intent.getAction().equals( MessagingTypes.eventTypeToActionString( MessagingTypes.EventType.EVENT_CMD_ON_START_RESULT ) )
                    || intent.getAction().equals( MessagingTypes.eventTypeToActionString( MessagingTypes.EventType.EVENT_CMD_ON_STOP_RESULT ) ) )
                {
                    // Only the presence of the "distributeIntentIfLibraryIsOffline" extra is
                    // checked, not its value. Command intents, COMMAND_SIP_MANAGER_START included,
                    // pass this gate while NOT_READY only if they carry that extra.
                    sipService.receiveIntent(intent);
                }
                else
                {
                    // For example, a CALL_DIAL intent without the extra that arrives while the
                    // state is NOT_READY ends here. It is dropped with a warning, not kept.
                    ManagedLog.wTagged(LOG_TAG, "LIFECYCLE", "SipService library is not running, cannot handle intent (%s)!", intent.getAction());
                }
            }
            else
            {
                // This is reached for the TRYING and READY states, so commands are accepted during
                // startup as well as once the library is ready.
                sipService.receiveIntent(intent);
            }
        }
        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.MULTIPLE_POSSIBLE);
    }
    /*========== END - Intent processing ==========*/

    /**
     * Checks for general intents such as the external shutdown intent.
     * @param context Context to use for receiving intents.
     * @param intent The intent to handle.
     * @return True, if a general intent was processed and false otherwise.
     */
    public boolean handleGeneralIntents(Context context, Intent intent)
    {
        // A null action can never match the shutdown action. Returning false lets onReceive
        // continue with normal forwarding.
        final String action = intent.getAction();
        if (action == null)
            return false;

        // The external shutdown request is the only action treated as general. Every other action
        // returns false at the else branch.
        if (action.equals(ThirdPartyInterface.INTENT_ACTION_EXTERNAL_SHUTDOWN_REQUEST))
        {
            // When activityOnly is true, nothing below runs, yet the method still returns true.
            // The intent is consumed without touching the service.
            boolean activityOnlyRequest = intent.getBooleanExtra("activityOnly", false);
            ManagedLog.v(LOG_TAG, "[NOTIFICATION] handleGeneralIntents() received external shutdown request intent (activityOnly = %s)", activityOnlyRequest);
            if (!activityOnlyRequest)
            {
                // The service is fetched again here instead of being passed in from onReceive,
                // which runs this method before its own lookup.
                GlobalClassAccess.SipServiceInterface sipService = GlobalClassAccess.getSipService();

                // If the service is not running, there is nothing to stop, and the request still
                // counts as handled.
                if (sipService.isValid())
                {
                    ManagedLog.d(LOG_TAG, "Service is running");

                    // The service is not stopped directly. This handler waits for
                    // EVENT_CMD_ON_STOP_RESULT so that stopSelf runs only after the SIP manager
                    // has reported its stop.
                    ActivityBroadcastReceiver.CustomServiceEventHandler bindServiceStopCheck = new ActivityBroadcastReceiver.CustomServiceEventHandler()
                    {
                        @Override
                        public boolean handleServiceEvent(ServiceEventIntent eventIntent)
                        {
                            // The handler is invoked for other service events as well; it ignores
                            // everything except the stop result.
                            if (eventIntent.getEventType() == MessagingTypes.EventType.EVENT_CMD_ON_STOP_RESULT)
                            {
                                ManagedLog.d(LOG_TAG, "Sip manager stopped");

                                // The service is looked up again inside the callback, because it
                                // may no longer be valid by the time the stop result arrives.
                                GlobalClassAccess.SipServiceInterface sipService = GlobalClassAccess.getSipService();
                                if (sipService.isValid())
                                {
                                    ManagedLog.i(LOG_TAG, "Stopping service");
                                    // The handler removes itself before stopSelf. A later stop
                                    // result therefore cannot trigger a second stopSelf call.
                                    sipService.removeCustomEventHandler(this);

                                    // stopSelf is called on the Android Service object returned by
                                    // the interface, which ends the service from within itself.
                                    sipService.getService().stopSelf();
                                }
                                else
                                {
                                    ManagedLog.d(LOG_TAG, "Service object is not available anymore");
                                }
                            }

                            // The handler returns false for every event, including the stop result
                            // it acts on.
                            return false;
                        }
                    };

                    // The handler is registered before the stop command is issued, so it is
                    // already in place when the stop result is delivered.
                    sipService.addCustomEventHandler(bindServiceStopCheck);
                    // The stop is called with an empty first argument and REASON_NOT_SPECIFIED. A
                    // true result only means the command was accepted, and the service itself
                    // stops later inside the handler.
                    if (sipService.sipManagerStop("", SipManagerRestartCommandQueue.RestartReason.REASON_NOT_SPECIFIED))
                    {
                        ManagedLog.d(LOG_TAG, "Sip manager stop command returned");
                    }
                    else
                    {
                        ManagedLog.d(LOG_TAG, "Could not stop sip manager");
                        // If the stop command fails, the handler is removed. A stop result
                        // produced later for some other reason then does not shut the service
                        // down, and the service keeps running.
                        sipService.removeCustomEventHandler(bindServiceStopCheck);
                    }
                }
                else
                {
                    ManagedLog.d(LOG_TAG, "Service is not running");
                }
            }
        }
        else
        {
            return false;
        }
        // True is returned for the shutdown action whatever the activityOnly flag or the service
        // state, so onReceive never forwards this action.
        return true;
    }
}
