/*
 * Receives broadcast intents for the phone activity and routes them to the user interface and to
 * the call, conversation, park and account managers reached through GlobalClassAccess.
 * createIntentFilter lists the actions the receiver is registered for, and onReceive sorts each
 * intent into one of three kinds: in-app messages, service event intents and plain OS intents. A
 * service event first goes to the static custom handlers, any of which can stop it. If none does,
 * handleServiceEventIntent updates the activity's SIP status model from the intent, switches on
 * the event type into one private handler per event, and then the static callbacks are told.
 * initialize and dispose manage the static state that every receiver instance shares: the
 * stop-result listener and both listener collections, which dispose empties.
 */
package com.allaza.AGEphone.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import com.allaza.AGEphone.Activity.Data.CallHistory.CallHistoryAccessor;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactAccessor;
import com.allaza.AGEphone.Activity.Fragments.FragmentDial;
import com.allaza.AGEphone.Activity.SipSettings.SipGeneralSettings;
import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider;
import com.allaza.AGEphone.Activity.SipStatus.SipParkStatus;
import com.allaza.AGEphone.Activity.SipStatus.ZrtpInfoProvider;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomTabHost;
import com.allaza.AGEphone.Activity.UserInterface.Settings.SettingsBaseView;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.Activity.UserInterface.Various.GeneralAudioErrorDialog;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.CallbackHandlerCollection;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Messaging.InAppMessagingSystem;
import com.allaza.AGEphone.Messaging.MessagingSystem;
import com.allaza.AGEphone.Messaging.MessagingTypes;
import com.allaza.AGEphone.Messaging.ServiceEventIntent;
import com.allaza.AGEphone.Service.LegacyCallHandler;
import com.allaza.AGEphone.Service.SipServiceState;
import com.allaza.AGEphone.Service.ThirdParty.ThirdPartyInterface;
import com.allaza.agephonelibrary.R;

import java.security.InvalidParameterException;

/**
 * All registration state is static, so every instance of this receiver dispatches to the same
 * custom handlers, callbacks and stop listener, however many instances are registered with the
 * system.
 */
public class ActivityBroadcastReceiver extends BroadcastReceiver
{
    /**
     * Tag passed to each ManagedLog, ErrorManager and InteractionMonitoring call in this class, so
     * their output can be traced back to this receiver.
     */
    private static final String LOG_TAG = "ActivityBroadcastReceiver";
    
    /**
     * Handlers consulted before any built-in handling. The adapter gives each handler the wrapped
     * intent and passes its boolean back, and onReceive treats a true result from informListeners
     * as the signal to drop the event entirely.
     */
    private static CallbackHandlerCollection.CustomIntentHandlerCollection<CustomServiceEventHandler, ServiceEventIntent> customIntentHandlerCollection = new CallbackHandlerCollection.CustomIntentHandlerCollection<CustomServiceEventHandler, ServiceEventIntent>(new CallbackHandlerCollection.CustomIntentHandlerCollectionUser<CustomServiceEventHandler, ServiceEventIntent>() {
        @Override
        public boolean informListener(CustomServiceEventHandler listener, ServiceEventIntent intent) {
            return listener.handleServiceEvent(intent);
        }
    });
    
    /**
     * Observers told after the built-in handling has run. The adapter returns false for every
     * callback, so under the stop convention used for the custom handlers a callback never ends
     * distribution to the remaining ones.
     */
    private static CallbackHandlerCollection.CustomIntentHandlerCollection<ServiceEventCallback, ServiceEventIntent> intentCallbackCollection = new CallbackHandlerCollection.CustomIntentHandlerCollection<ServiceEventCallback, ServiceEventIntent>(new CallbackHandlerCollection.CustomIntentHandlerCollectionUser<ServiceEventCallback, ServiceEventIntent>() {
        @Override
        public boolean informListener(ServiceEventCallback listener, ServiceEventIntent intent) {
            listener.onServiceEvent(intent);
            return false;
        }
    });
    
    /**
     * Set by initialize and reset to null by dispose. onCommandStopResult calls it only while it
     * is non-null, so a stop result arriving outside that window is logged and otherwise ignored.
     */
    private static OnCommandStopResultListener onCommandStopResultListener = null;
    
    /**
     * Registered through addCustomIntentHandler. Handlers run before the built-in handling and
     * before any ServiceEventCallback, so for a given event they can replace both by returning
     * true.
     */
    public interface CustomServiceEventHandler
    {
        // if 'true' is returned, no other event handler (or the remaining part of the default intent handler) will be triggered
        boolean handleServiceEvent(ServiceEventIntent intent);
    }
    
    /**
     * Single listener told when the service reports the result of a stop command. It receives no
     * data from the intent, so it learns only that a stop result arrived, not the outcome.
     */
    public interface OnCommandStopResultListener
    {
        void onCommandStopResult();
    }
    
    /**
     * Registered through addIntentCallback. Callbacks see an event only after
     * handleServiceEventIntent has applied it to the status model and managers, and nothing they
     * return can stop distribution.
     */
    public interface ServiceEventCallback
    {
        // called for every service event that was not stopped by a custom service event handler
        void onServiceEvent(ServiceEventIntent intent);
    }
    
    
    /**
     * Builds the filter this receiver is registered with: the in-app message action, the action
     * string of each listed service event type, and two custom activity actions. An event type
     * reaches onReceive through this filter only if its action is added here. Any event type that
     * reaches the switch in handleServiceEventIntent without a case there hits the default branch
     * and throws, so a new event type needs an entry in both places.
     */
    public static IntentFilter createIntentFilter()
    {
        IntentFilter intentFilter = new IntentFilter();
        
        // In-app messages share this receiver, but onReceive hands them to InAppMessagingSystem
        // and returns before any service event processing starts.
        intentFilter.addAction(InAppMessagingSystem.INTENT_ACTION_MESSAGE);
        
        // Results of commands the activity sent to the service. eventTypeToActionString turns each
        // EventType into an action string, and ServiceEventIntent later recovers the type from the
        // received intent.
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_CMD_ON_CALL_DIAL_RESULT));
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_CMD_ON_CALL_HANGUP_RESULT));
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_CMD_ON_CALL_HANGUP_ALL_RESULT));
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_CMD_ON_CALL_REDIRECT_RESULT));
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_CMD_ON_CALL_ACCEPT_WITH_RESPONSE_CODE_OK_RESULT));
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_CMD_ON_CALL_REJECT_WITH_RESPONSE_CODE_BUSY_RESULT));
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_CMD_ON_CALL_REJECT_WITH_RESPONSE_CODE_DECLINE_RESULT));
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_CMD_ON_CALL_ANSWER_WITH_RESPONSE_CODE_CUSTOM_RESULT));
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_CMD_ON_CALL_IGNORE_RESULT));
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_CMD_ON_CALL_CONNECT_TO_ANSWERING_MACHINE_RESULT));
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_CMD_ON_CALL_CONNECT_TO_ANNOUNCE_RESULT));
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_CMD_ON_CALL_CONNECT_TO_OPERATOR_RESULT));
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_CMD_ON_CALL_CONNECT_TO_SCRIPT_RESULT));
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_CMD_ON_CALL_SEND_DTMF_RESULT));
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_CMD_ON_CALL_HOLD_RESULT));
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_CMD_ON_CALL_HOLD_ALL_EXCEPT_RESULT));
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_CMD_ON_CALL_UNHOLD_RESULT));
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_CMD_ON_CALL_TRANSFER_RESULT));
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_CMD_ON_CALL_BLIND_TRANSFER_RESULT));
        
        // ZRTP command results. Of these, the switch reads data only for the enrolled-PBX list
        // result; the other four end in an empty case.
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_CMD_ON_ZRTP_VERIFY_REMOTE_ENDPOINT_RESULT));
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_CMD_ON_ZRTP_UNVERIFY_REMOTE_ENDPOINT_RESULT));
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_CMD_ON_ZRTP_ENROLL_TO_PBX_RESULT));
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_CMD_ON_ZRTP_UNENROLL_FROM_PBX_RESULT));
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_CMD_ON_ZRTP_GET_LIST_OF_ENROLLED_PBXS_RESULT));
        
        // Park slot command results. Only the unpark result has its own handler, which shows a
        // toast when the status code is non-zero.
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_CMD_ON_PARK_SLOT_PARK_RESULT));
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_CMD_ON_PARK_SLOT_UNPARK_RESULT));
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_CMD_ON_PARK_SLOT_START_MONITORING_RESULT));
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_CMD_ON_PARK_SLOT_STOP_MONITORING_RESULT));
        
        // Sound command results. Each is accepted by the switch and needs no further handling in
        // this class.
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_CMD_ON_SOUND_SET_AND_APPLY_VOLUME_RESULT));
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_CMD_ON_SOUND_START_RECORDING_WAVE_FILE_RESULT));
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_CMD_ON_SOUND_STOP_RECORDING_WAVE_FILE_RESULT));
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_CMD_ON_SOUND_START_PLAYING_WAVE_FILE_RESULT));
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_CMD_ON_SOUND_STOP_PLAYING_WAVE_FILE_RESULT));
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_CMD_ON_SOUND_START_PLAYING_RINGTONE_RESULT));
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_CMD_ON_SOUND_STOP_PLAYING_RINGTONE_RESULT));
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_CMD_ON_SOUND_CONVERT_WAVE_FILE_TO_OGG_FILE_RESULT));
    
        // Account notifications. The switch does nothing for them itself, but when their category
        // is SIP_NOTIFICATION and their group is ACCOUNT_SPECIFIC, handleServiceEventIntent
        // updates the account status from them first.
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_ON_ACCOUNT_REGISTRATION_PENDING));
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_ON_ACCOUNT_REGISTRATION_SUCCESSFUL));
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_ON_ACCOUNT_UNREGISTER));
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_ON_AUDIO_RECORDER_ERROR));

        // Call state notifications. Most have their own handler below, and each handler reads its
        // call id from the intent before acting.
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_ON_CALL_INCOMING));
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_ON_CALL_OUTGOING_PLACED));
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_ON_CALL_CONNECTING));
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_ON_CALL_ESTABLISHED));
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_ON_CALL_DISCONNECTED));
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_ON_CALL_HOLD));
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_ON_CALL_HOLD_ALL_EXCEPT_COMPLETE));
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_ON_CALL_REPLACED));
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_ON_CALL_OPERATION_TYPE_CHANGED));
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_ON_CALL_REMOTE_INFO_UPDATE));
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_ON_CALL_WAS_CONNECTED_TO_ANSWERING_MACHINE));
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_ON_CALL_WAS_CONNECTED_TO_ANNOUNCE));

    
        // ZRTP notifications, passed to the conversation manager together with the call data they
        // refer to.
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_ON_ZRTP_PROTOCOL_EVENT));
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_ON_ZRTP_SECURITY_EVENT));
    
        // Conference notifications, keyed by a conference id rather than a call id.
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_ON_CONFERENCE_UPDATE));
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_ON_CONFERENCE_RECORDING));
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_ON_CONFERENCE_STREAMING));
    
        // Park notifications. All three are routed through onParkUpdate, which picks the park
        // manager method from the event type.
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_ON_PARK_SLOT_MONITORING_STARTED));
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_ON_PARK_SLOT_MONITORING_STOPPED));
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_ON_PARK_STATUS_UPDATE));
        
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_ON_LOG_MESSAGE));

        // Shared events. Errors, ready state changes and IP address changes each have a handler;
        // transport state changes are accepted without action.
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_ON_TRANSPORT_STATE_CHANGED));
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_ON_ERROR));
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_ON_READY_STATUS_CHANGED));
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_ON_IP_ADDRESS_CHANGED));
    
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_ON_RECORDING_WAVE_FILE_STATUS_CHANGED));
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_ON_PLAYING_WAVE_FILE_STATUS_CHANGED));
    
        // SIP manager lifecycle events. Only start finished leads to action, which is forwarded to
        // the main activity as a library restart.
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_SIP_MANAGER_START_FINISHED));
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_SIP_MANAGER_RESTART_COMMANDS_COMPLETED));
    
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_SOUND_SYSTEM_WAS_INITIALIZED));
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_SOUND_PLAY_RINGTONE));
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_SOUND_STOP_RINGTONE));
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_SOUND_SPEAKER_ROUTING_CHANGED));
    
        // Stop and restart command results. Only the stop result reaches the static listener set
        // through initialize.
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_CMD_ON_STOP_RESULT));
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_CMD_ON_RESTART_RESULT));
    
        intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_UPDATED_MISSED_CALL_COUNT));
        
        
        // Custom activity actions. These are not service events, so onReceive sends them to
        // handleNonServiceIntent.
        intentFilter.addAction(AGEphone.ACTION_CUSTOM_START_ACTIVITY);
        intentFilter.addAction(AGEphone.ACTION_CUSTOM_EXIT_ACTIVITY);
        
        return intentFilter;
    }
    
    
    /**
     * Routes one broadcast. In-app messages are consumed and return at once. Every other intent is
     * tested by ServiceEventIntent.isServiceEventIntent at each step, and that same answer picks
     * the monitoring source, SERVICE or OS, for both the entry and the matching exit, so the two
     * stay paired on normal returns.
     */
    @Override
	public void onReceive(Context context, Intent intent)
    {
        if (InAppMessagingSystem.isInAppMessage(intent))
        {
            InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.SERVICE, "Received in app message intent");
            // InAppMessagingSystem receives this receiver as well as the intent. The monitoring
            // entry and exit around it bracket only this call, because the method returns right
            // after.
            InAppMessagingSystem.receiveMessage(intent, this);
            InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.SERVICE);
            return;
        }
        
        // Stays null for OS intents. It is only read inside branches that have just confirmed a
        // service event intent, so it is never dereferenced while null.
        ServiceEventIntent serviceEventIntent = null;
        
        if (ServiceEventIntent.isServiceEventIntent(intent))
        {
            // Wrapped once here and shared by the custom handlers, the built-in handling and the
            // callbacks, so all three stages see the same object.
            serviceEventIntent = new ServiceEventIntent(intent);
            InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.SERVICE, "Received service event (%s)", String.valueOf(serviceEventIntent.getEventType()));
        }
        else
        {
            InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.OS, "Received intent");
        }
    
        if (ServiceEventIntent.isServiceEventIntent(intent))
        {
            // inform registered listeners, drop the intent when a listener is returning 'true'
            if (customIntentHandlerCollection.informListeners(serviceEventIntent))
            {
                // The action is shown in parentheses when it is present and left out entirely when
                // it is null. The built-in handling and the callbacks are both skipped for this
                // event.
                ManagedLog.w(LOG_TAG, "Intent %s distribution was stopped by custom service event handler", ((intent.getAction() != null) ? "(" + intent.getAction() + ")" : ""));
            }
            else
            {
                // default intent handling
                handleServiceEventIntent(context, serviceEventIntent);

                // inform intent callbacks
                intentCallbackCollection.informListeners(serviceEventIntent);
            }
        }
        else
        {
            // Non-service intents skip both listener collections and go only to the action checks
            // in handleNonServiceIntent.
            handleNonServiceIntent(context, intent);
        }
        
        if (ServiceEventIntent.isServiceEventIntent(intent))
        {
            InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.SERVICE);
        }
        else
        {
            InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.OS);
        }
	}
    
    /**
     * Handles three actions by exact string comparison: opening a tab, an external shutdown
     * request and an exit request. Any other action is only logged as a warning.
     */
    private void handleNonServiceIntent(Context context, Intent intent)
    {
        String intentAction = intent.getAction();
        
        // The tab to open comes from the 'tabToShow' string extra, and the sub-view index from the
        // 'subViewToShow' int extra.
        if (intentAction.equals(AGEphone.ACTION_CUSTOM_START_ACTIVITY))
        {
            try
            {
                CustomTabHost.TabType tabToActivate;
                
                try
                {
                    // If safeValueOf throws for the given name, the error is reported and the dial
                    // pad is used instead. In that case the sub-view index is still taken from the
                    // extra.
                    tabToActivate = CustomTabHost.TabType.safeValueOf(intent.getStringExtra("tabToShow"));
                }
                catch (Exception e)
                {
                    ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Invalid tab to show is used");
                    tabToActivate = CustomTabHost.TabType.DIALPAD;
                }
    
                // If getInt throws InvalidParameterException, the outer catch ends the branch
                // without opening any view, rather than falling back to a default.
                int subViewToShow = MessagingSystem.getInt(intent, "subViewToShow");
    
                // separated tab checks because if call history is set to none it will set to dialpad but will call contacts check any way
                if (tabToActivate == CustomTabHost.TabType.HISTORY && CallHistoryAccessor.getCallHistoryMode() == SipGeneralSettings.CallHistoryMode.NONE)
                {
                    // The sub-view index belonged to the tab being replaced, so it is reset along
                    // with the tab. For example, HISTORY with sub-view 2 while the history mode is
                    // NONE becomes DIALPAD with sub-view 0.
                    tabToActivate = CustomTabHost.TabType.DIALPAD;
                    subViewToShow = 0;
                }
    
                // Same fallback for contacts when the current contact source cannot show contacts.
                // A history request already redirected above is DIALPAD by now, so this check
                // leaves it alone.
                if (tabToActivate == CustomTabHost.TabType.CONTACTS && (!ContactAccessor.getCurrentContactSource().supportsViewingContacts()))
                {
                    tabToActivate = CustomTabHost.TabType.DIALPAD;
                    subViewToShow = 0;
                }
    
                // Opens the tab and sub-view left after both fallbacks. An
                // InvalidParameterException thrown from here is also swallowed by the catch below.
                UserInterface.openView(tabToActivate, subViewToShow);
            }
            catch (InvalidParameterException e)
            {
                // nothing to do
            }
        }
        else if (intentAction.equals(ThirdPartyInterface.INTENT_ACTION_EXTERNAL_SHUTDOWN_REQUEST))
        {
            // 'activityOnly' defaults to false when the extra is absent. Its value is passed to
            // exit as the second argument.
            boolean onlyShutdownActivity = intent.getBooleanExtra("activityOnly", false);
            
            ManagedLog.v(LOG_TAG, "Received external shutdown request intent (activityOnly = %s)", onlyShutdownActivity);
            
            GlobalClassAccess.MainActivityInterface mainActivity = GlobalClassAccess.getMainActivity();
            
            // Only a running activity is shut down. When it is not valid, the broadcast result is
            // left untouched, so the request stays available to other receivers.
            if (mainActivity.isValid())
            {
                ManagedLog.i(LOG_TAG, "Activity is running, will shut down and abort the broadcast");
                mainActivity.exit(true, onlyShutdownActivity, true);
    
                // abort the broadcast
                super.setResultCode(0);
                // The result code and the abort only take effect when the request arrives as an
                // ordered broadcast. There they keep receivers later in the order from also acting
                // on a shutdown this receiver has already performed.
                super.abortBroadcast();
            }
            else
            {
                ManagedLog.d(LOG_TAG, "Activity is not running");
            }
        }
        else if (intentAction.equals(AGEphone.ACTION_CUSTOM_EXIT_ACTIVITY))
        {
            ManagedLog.d(LOG_TAG,"Received exit intent.");
            boolean onlyShutdownActivity = intent.getBooleanExtra("activityOnly", false);
            // Reads the same 'activityOnly' extra as the external request and passes it to exit in
            // the same position. This branch does not change the broadcast result.
            GlobalClassAccess.getMainActivity().exit(true, onlyShutdownActivity, true);
        }
        else
        {
            // Reached for any action not matched above. The intent is logged as a warning and
            // otherwise dropped.
            ManagedLog.w(LOG_TAG, String.format("Received non service intent (%s)!", intent.getAction()));
        }
    }
    
    /**
     * Applies one service event in two stages. For SIP notifications it first updates the
     * activity's account, call or park status from the intent. It then switches on the event type
     * to the matching handler, so handlers that read call or park data through
     * getActivitySipStatus run after that update has been made from the same intent.
     */
    private void handleServiceEventIntent(Context context, ServiceEventIntent intent)
    {
        MessagingTypes.EventType eventType = intent.getEventType();
        MessagingTypes.EventGroup eventGroup = intent.getEventGroup();
        MessagingTypes.EventCategory eventCategory = intent.getEventCategory();
        
        ManagedLog.logIntent(LOG_TAG, "handleServiceEventIntent()", intent);
        
        // With no valid main activity the whole event is skipped, status update included.
        // onReceive still informs the intent callbacks afterwards, because this method returns
        // normally.
        if (!GlobalClassAccess.getMainActivity().isValid())
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "MainActivity is not valid.");
            return;
        }
        
        // Only SIP notification events feed the status model. Command results and other categories
        // go straight to the event type switch.
        if (eventCategory == MessagingTypes.EventCategory.SIP_NOTIFICATION)
        {
            switch (eventGroup)
            {
                case ACCOUNT_SPECIFIC:
                    try {
                        GlobalClassAccess.getMainActivity().getActivitySipStatus().updateAccountStatus(intent);
                    } catch (InvalidParameterException e) {
                        // A status that cannot be rebuilt from the intent ends handling here, so
                        // the event-specific handler below is not run. The callbacks in onReceive
                        // are still told.
                        ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "handling sip service event failed, unable to recover sip account status from intent");
                        return;
                    }
                    break;
    
                case CALL_SPECIFIC:
                    try {
                        GlobalClassAccess.getMainActivity().getActivitySipStatus().updateCallStatus(intent);
                    } catch (InvalidParameterException e) {
                        ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "handling sip service event failed, unable to recover sip call status from intent");
                        return;
                    }
                    break;
                    
                case PARK_SPECIFIC:
                    try {
                        GlobalClassAccess.getMainActivity().getActivitySipStatus().updateParkStatus(intent);
                    } catch (InvalidParameterException e) {
                        ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "handling sip service event failed, unable to recover sip park status from intent");
                        return;
                    }
                    break;
                    
                // Groups other than account, call and park change no status and continue to the
                // event type switch.
                default:
                    break;
            }
        }
        
        // Every event type that reaches this point needs a case. Unlisted ones hit the default
        // branch, which throws a RuntimeException carrying the type's name.
        switch (eventType)
        {
        /* event type group: outgoing command result */
            case EVENT_CMD_ON_CALL_DIAL_RESULT:
                onCallDialResult(intent);
                break;
            case EVENT_CMD_ON_CALL_HANGUP_RESULT:
                onCallHangupResult(intent);
                break;
            case EVENT_CMD_ON_CALL_HANGUP_ALL_RESULT:
                onCallHangupAllResult(intent);
                break;
            case EVENT_CMD_ON_CALL_REDIRECT_RESULT:
                onCallRedirectResult(intent);
                break;
            case EVENT_CMD_ON_CALL_ACCEPT_WITH_RESPONSE_CODE_OK_RESULT:
                onCallAcceptWithResponseCodeOkResult(intent);
                break;
            case EVENT_CMD_ON_CALL_REJECT_WITH_RESPONSE_CODE_BUSY_RESULT:
                onCallRejectWithResponseCodeBusyResult(intent);
                break;
            case EVENT_CMD_ON_CALL_REJECT_WITH_RESPONSE_CODE_DECLINE_RESULT:
                onCallRejectWithResponseCodeDeclineResult(intent);
                break;
            case EVENT_CMD_ON_CALL_ANSWER_WITH_RESPONSE_CODE_CUSTOM_RESULT:
                onCallAnswerWithResponseCodeCustomResult(intent);
                break;
            case EVENT_CMD_ON_CALL_IGNORE_RESULT:
                onCallIgnoreResult(intent);
                break;
            case EVENT_CMD_ON_CALL_CONNECT_TO_ANSWERING_MACHINE_RESULT:
                onCallConnectToAnsweringMachine(intent);
                break;
            case EVENT_CMD_ON_CALL_CONNECT_TO_ANNOUNCE_RESULT:
                onCallConnectToAnnounceResult(intent);
                break;
            // Operator and script connection results are accepted without further action.
            case EVENT_CMD_ON_CALL_CONNECT_TO_OPERATOR_RESULT:
            case EVENT_CMD_ON_CALL_CONNECT_TO_SCRIPT_RESULT:
                break;
            case EVENT_CMD_ON_CALL_SEND_DTMF_RESULT:
                onCallSendDTMFResult(intent);
                break;
            case EVENT_CMD_ON_CALL_HOLD_RESULT:
                onCallHoldResult(intent);
                break;
            case EVENT_CMD_ON_CALL_UNHOLD_RESULT:
                onCallUnholdResult(intent);
                break;
            case EVENT_CMD_ON_CALL_HOLD_ALL_EXCEPT_RESULT:
            case EVENT_CMD_ON_CALL_TRANSFER_RESULT:
            case EVENT_CMD_ON_CALL_BLIND_TRANSFER_RESULT:
                break;
            case EVENT_CMD_ON_ZRTP_VERIFY_REMOTE_ENDPOINT_RESULT:
            case EVENT_CMD_ON_ZRTP_UNVERIFY_REMOTE_ENDPOINT_RESULT:
            case EVENT_CMD_ON_ZRTP_ENROLL_TO_PBX_RESULT:
            case EVENT_CMD_ON_ZRTP_UNENROLL_FROM_PBX_RESULT:
                // no logic for this feature yet
                break;
            // Reads the enrolled PBX ids and names as two arrays that are read index by index, and
            // only logs them. If either extra cannot be read, the stack trace is printed and the
            // case ends with nothing logged.
            case EVENT_CMD_ON_ZRTP_GET_LIST_OF_ENROLLED_PBXS_RESULT:
            {
                int[] pbxIds;
                String[] pbxNames;
    
                try
                {
                    pbxIds = MessagingSystem.getIntArray(intent, "zrtpEnrolledPbxIds");
                    pbxNames = MessagingSystem.getStringArray(intent, "zrtpEnrolledPbxNames");
                }
                catch (InvalidParameterException e)
                {
                    e.printStackTrace();
                    break;
                }
    
                // debug log output
                for (int i = 0; i < pbxIds.length; i++)
                {
                    // Index i pairs the id with the name at the same position in the other array.
                    ManagedLog.d(LOG_TAG, "Enrolled PBX: id = " + pbxIds[i] + ", name = " + pbxNames[i]);
                }
            }
            break;
            case EVENT_CMD_ON_PARK_SLOT_PARK_RESULT:
                break;
            case EVENT_CMD_ON_PARK_SLOT_UNPARK_RESULT:
                onParkSlotUnparkResult(intent);
                break;
            case EVENT_CMD_ON_PARK_SLOT_START_MONITORING_RESULT:
            case EVENT_CMD_ON_PARK_SLOT_STOP_MONITORING_RESULT:
                break;
            case EVENT_CMD_ON_SOUND_SET_AND_APPLY_VOLUME_RESULT:
            case EVENT_CMD_ON_SOUND_START_RECORDING_WAVE_FILE_RESULT:
            case EVENT_CMD_ON_SOUND_STOP_RECORDING_WAVE_FILE_RESULT:
            case EVENT_CMD_ON_SOUND_START_PLAYING_WAVE_FILE_RESULT:
            case EVENT_CMD_ON_SOUND_STOP_PLAYING_WAVE_FILE_RESULT:
            case EVENT_CMD_ON_SOUND_START_PLAYING_RINGTONE_RESULT:
            case EVENT_CMD_ON_SOUND_STOP_PLAYING_RINGTONE_RESULT:
            case EVENT_CMD_ON_SOUND_CONVERT_WAVE_FILE_TO_OGG_FILE_RESULT:
                break;
            
            /* event type group: account notification */
            case EVENT_ON_ACCOUNT_REGISTRATION_PENDING:
            case EVENT_ON_ACCOUNT_REGISTRATION_SUCCESSFUL:
            case EVENT_ON_ACCOUNT_UNREGISTER:
                break;
            
            /* event type group: call notification */
            case EVENT_ON_CALL_INCOMING:
                onCallIncoming(intent);
                break;
            case EVENT_ON_CALL_OUTGOING_PLACED:
                onCallOutgoingPlaced(intent);
                break;
            case EVENT_ON_CALL_CONNECTING:
                onCallConnecting(intent);
                break;
            case EVENT_ON_CALL_ESTABLISHED:
                onCallEstablished(intent);
                break;
            case EVENT_ON_CALL_DISCONNECTED:
                onCallDisconnected(intent);
                break;
            case EVENT_ON_CALL_HOLD:
                onCallHold(intent);
                break;
            case EVENT_ON_CALL_HOLD_ALL_EXCEPT_COMPLETE:
                onCallHoldAllExceptComplete(intent);
                break;
            case EVENT_ON_CALL_REPLACED:
                onCallReplaced(intent);
                break;
            case EVENT_ON_CALL_OPERATION_TYPE_CHANGED:
                onCallOperationTypeChanged(intent);
                break;
            case EVENT_ON_CALL_REMOTE_INFO_UPDATE:
                onCallRemoteInfoUpdate(intent);
                break;
            case EVENT_ON_CALL_WAS_CONNECTED_TO_ANSWERING_MACHINE:
                onCallWasConnectedToAnsweringMachine(intent);
                break;
            case EVENT_ON_CALL_WAS_CONNECTED_TO_ANNOUNCE:
                onCallWasConnectedToAnnounce(intent);
                break;
                
             /* event type group: zrtp notification */
            case EVENT_ON_ZRTP_PROTOCOL_EVENT:
                onZrtpProtocolEvent(intent);
                break;
            case EVENT_ON_ZRTP_SECURITY_EVENT:
                onZrtpSecurityEvent(intent);
                break;
    
             /* event type group: conference notification */
            case EVENT_ON_CONFERENCE_UPDATE:
                onConferenceUpdate(intent);
                break;
            case EVENT_ON_CONFERENCE_RECORDING:
                onConferenceRecording(intent);
                break;
            case EVENT_ON_CONFERENCE_STREAMING:
                onConferenceStreaming(intent);
                break;
    
            case EVENT_ON_PARK_SLOT_MONITORING_STARTED:
            case EVENT_ON_PARK_SLOT_MONITORING_STOPPED:
            case EVENT_ON_PARK_STATUS_UPDATE:
                // The eventType is passed along so that onParkUpdate can choose which park manager
                // method to call.
                onParkUpdate(intent, eventType);
                break;
    
             /* event type group: shared events */
            case EVENT_ON_LOG_MESSAGE:
                onLogMessage(intent);
                break;
            case EVENT_ON_TRANSPORT_STATE_CHANGED:
                break;
            case EVENT_ON_ERROR:
                onError(context, intent);
                break;
            case EVENT_ON_READY_STATUS_CHANGED:
                onReadyStatusChanged(intent);
                break;
            case EVENT_ON_IP_ADDRESS_CHANGED:
                onIpAddressChanged(intent);
                break;
            case EVENT_SIP_MANAGER_START_FINISHED:
                // Start finished is handled as a library restart by the main activity.
                handleLibraryRestarted(intent);
                break;
            case EVENT_SIP_MANAGER_RESTART_COMMANDS_COMPLETED:
                break;
            case EVENT_SOUND_SYSTEM_WAS_INITIALIZED:
                break;
            case EVENT_SOUND_PLAY_RINGTONE:
            case EVENT_SOUND_STOP_RINGTONE:
                break;
            case EVENT_SOUND_SPEAKER_ROUTING_CHANGED:
                break;
            case EVENT_CMD_ON_STOP_RESULT:
                // Forwards to the listener set through initialize, if one is set.
                onCommandStopResult(intent);
                break;
            case EVENT_CMD_ON_RESTART_RESULT:
                break;
            case EVENT_ON_RECORDING_WAVE_FILE_STATUS_CHANGED:
            case EVENT_ON_PLAYING_WAVE_FILE_STATUS_CHANGED:
                break;
            case EVENT_ON_AUDIO_RECORDER_STARTED_RECORDING:
                break;
            case EVENT_UPDATED_MISSED_CALL_COUNT:
                break;
            case EVENT_ON_AUDIO_RECORDER_ERROR:
                // Builds the recorder error dialog from the title and description string
                // resources. The new dialog is not stored.
                new GeneralAudioErrorDialog(R.string.audio_recorder_error_dialog_title, R.string.audio_recorder_error_dialog_general_description);
                break;
            default:
                throw new RuntimeException(eventType.toString());
        }
    }
    
    /**
     * Passes a finished SIP manager start to the main activity. The intent's extras are not read.
     */
    private void handleLibraryRestarted(Intent intent)
    {
        ManagedLog.i(LOG_TAG, "handleLibraryRestarted()");
        
        GlobalClassAccess.getMainActivity().handleLibraryRestarted();
    }
    
    /**
     * Reads the call id and status code, and treats a status code of 0 as success. The call
     * manager is told in every case: true for 0 and false for any other code, so a code of 1 gives
     * onCallDialResult(false, callId). The debug status text changes only on success.
     */
    private void onCallDialResult(Intent intent)
    {
        int callId;
        int resultCode;
        
        try
        {
            callId = MessagingSystem.getCallId(intent);
            resultCode = MessagingSystem.getStatusCode(intent);
        }
        catch (InvalidParameterException e)
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "handling Call execution callback failed, missing parameter");
            return;
        }
        
        ManagedLog.i(LOG_TAG, "Activity: onCallDialResult: callId: %d, result: %d", callId, resultCode);
        
        if (resultCode == 0)
        {
            if (AGEphoneProfile.isDebug())
            {
                UserInterface.getDialView().setStatusText("dialing");
            }
        }
        
        GlobalClassAccess.getCallManager().onCallDialResult((resultCode == 0), callId);
    }
    
    /**
     * Unlike the dial result, the raw status code is passed to the call manager here, and success
     * is not tested in this method.
     */
    private void onCallHoldResult(Intent intent)
    {
        int callId;
        int resultCode;
        
        try
        {
            callId = MessagingSystem.getCallId(intent);
            resultCode = MessagingSystem.getStatusCode(intent);
        }
        catch (InvalidParameterException e)
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "handling Hold execution callback failed, missing parameter");
            return;
        }
        
        ManagedLog.i(LOG_TAG, "Activity: onCallHoldResult: callId: %d, result: %d", callId, resultCode);
        
        GlobalClassAccess.getCallManager().onCallHoldResult(callId, resultCode);
    }
    
    /**
     * Ignores the intent's extras and only sets the conversation manager's hold-all-except
     * in-progress flag back to false once the service reports completion.
     */
    private void onCallHoldAllExceptComplete(Intent intent)
    {
        ManagedLog.i(LOG_TAG, "[HOLD_ALL_EXCEPT] onCallHoldAllExceptComplete() IsHoldAllExceptInProgress = false (UNLOCKED)");
        GlobalClassAccess.getConversationManager().setIsHoldAllExceptInProgress(false);
    }
    
    /**
     * Mirrors onCallHoldResult. The call id and the raw status code go to the call manager
     * whatever the code is.
     */
    private void onCallUnholdResult(Intent intent)
    {
        int callId;
        int resultCode;
        
        try
        {
            callId = MessagingSystem.getCallId(intent);
            resultCode = MessagingSystem.getStatusCode(intent);
        }
        catch (InvalidParameterException e)
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "handling Unhold execution callback failed, missing parameter");
            return;
        }
        
        ManagedLog.i(LOG_TAG, "Activity: onCallUnholdResult: callId: %d, result: %d", callId, resultCode);
        
        GlobalClassAccess.getCallManager().onCallUnholdResult(callId, resultCode);
    }
    
    /**
     * The call manager receives only the call id, whatever the status code. The code only decides
     * whether the debug status text changes.
     */
    private void onCallSendDTMFResult(Intent intent)
    {
        int callId;
        int resultCode;
        
        try
        {
            callId = MessagingSystem.getCallId(intent);
            resultCode = MessagingSystem.getStatusCode(intent);
        }
        catch (InvalidParameterException e)
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "handling SendDTMF execution callback failed, missing parameter");
            return;
        }
        
        ManagedLog.i(LOG_TAG, "Activity: onCallSendDTMFResult: callId: %d, result: %d", callId, resultCode);
        
        if (resultCode == 0)
        {
            if (AGEphoneProfile.isDebug())
            {
                UserInterface.getDialView().setStatusText("dtmf sent");
            }
        }
        
        GlobalClassAccess.getCallManager().onCallSendDTMFResult(callId);
    }
    
    /**
     * Here the call manager is told only when the status code is 0. For a non-zero code, the
     * result is logged and nothing else happens.
     */
    private void onCallHangupResult(Intent intent)
    {
        int callId;
        int resultCode;
        
        try
        {
            callId = MessagingSystem.getCallId(intent);
            resultCode = MessagingSystem.getStatusCode(intent);
        }
        catch (InvalidParameterException e)
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "handling HangUp execution callback failed, missing parameter");
            return;
        }
        
        
        ManagedLog.i(LOG_TAG, "Activity: onCallHangupResult: callId: %d, result: %d", callId, resultCode);
        
        if (resultCode == 0)
        {
            if (AGEphoneProfile.isDebug())
            {
                UserInterface.getDialView().setStatusText("call hung up");
            }
            
            GlobalClassAccess.getCallManager().onCallHangupResult(callId);
        }
    }
    
    private void onCallHangupAllResult(Intent intent)
    {
    }
    
    /**
     * Logs the result and, on success in the debug profile, sets the status text. The call manager
     * is not told about redirect results.
     */
    private void onCallRedirectResult(Intent intent)
    {
        int callId;
        int resultCode;
        
        try
        {
            callId = MessagingSystem.getCallId(intent);
            resultCode = MessagingSystem.getStatusCode(intent);
        }
        catch (InvalidParameterException e)
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "handling HangUp execution callback failed, missing parameter");
            return;
        }
    
        ManagedLog.i(LOG_TAG, "Activity: onCallRedirectResult: callId: %d, result: %d", callId, resultCode);
        
        if (resultCode == 0)
        {
            if (AGEphoneProfile.isDebug())
            {
                UserInterface.getDialView().setStatusText("call redirected");
            }
        }
    }
    
    /**
     * Looks up the call data for the id, logs its account and both addresses, and tells the call
     * manager whether the call starts a new conversation. isNew is true only when the call is not
     * flagged as a reject, no legacy call is active and there are no conversations yet, so a
     * second incoming call during an existing conversation gets false.
     */
    private void onCallIncoming(Intent intent)
    {
        int callId;
        
        try
        {
            callId = MessagingSystem.getCallId(intent);
        }
        catch (InvalidParameterException e)
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "handling Incoming Call callback failed, missing parameter");
            return;
        }
        
        // Runs after updateCallStatus has been given this same intent in handleServiceEventIntent,
        // so the lookup uses the status model as updated by this event.
        CallDataProvider callData = GlobalClassAccess.getMainActivity().getActivitySipStatus().getCallData(callId);
        
        int accountId = callData.getAccountId();
        String localAddress = callData.getLocalInfo().getUri();
        String remoteAddress = callData.getRemoteInfo().getUri();
        
        ManagedLog.i(LOG_TAG, "Activity: onCallIncoming: accountId: %d, callId: %d, calledAddress: %s, callingAddress: %s", accountId, callId, localAddress, remoteAddress);
        
        if (AGEphoneProfile.isDebug())
        {
            UserInterface.getDialView().setStatusText("incoming call");
        }
        
        boolean showCallInCallActivity = true;
        
        // The extra key is a literal string, and an absent extra means false. A rejected call is
        // neither brought to the front nor counted as new.
        boolean wasReject = intent.getBooleanExtra("IDENTIFIER_WAS_REJECT_INCOMING_CALL", false);
        boolean isNew = false;
        
        if (wasReject)
        {
            showCallInCallActivity = false;
        }
        else if (!LegacyCallHandler.isLegacyCallActive() && GlobalClassAccess.getConversationManager().getUnfilteredConversationCount() == 0)
        {
            isNew = true;
        }
        
        // The call manager is told about every incoming call, including a rejected one. Only the
        // activity display depends on the reject flag.
        GlobalClassAccess.getCallManager().onCallIncoming(callId, isNew);
        
        // show in call activity (depending on options)
        if (showCallInCallActivity && AGEphoneProfile.showMainActivityWhenIncomingCall())
        {
            // Requires both conditions: the call is not a reject, and the profile option asks for
            // the main activity on incoming calls.
            GlobalClassAccess.getMainActivity().bringToFront();
        }
    
        // handle action url
        ActionUrlHandler.handleCallStateChanged((ServiceEventIntent) intent);
    }
    
    /**
     * Only forwards the state change to the action URL handler. The cast holds because
     * handleServiceEventIntent passes each handler the ServiceEventIntent it received, typed here
     * as Intent.
     */
    private void onCallConnecting(Intent intent)
    {
        // handle action url
        ActionUrlHandler.handleCallStateChanged((ServiceEventIntent) intent);
    }
    
    /**
     * Tells the call manager first, then clears the number typed in the dial view if a dial view
     * exists, and finally reports the state change to the action URL handler with the same cast as
     * onCallConnecting.
     */
    private void onCallOutgoingPlaced(Intent intent)
    {
        int callId;
        
        try
        {
            callId = MessagingSystem.getCallId(intent);
        }
        catch (InvalidParameterException e)
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "handling Outgoing Call Placed callback failed, missing parameter");
            return;
        }
    
        ManagedLog.i(LOG_TAG, "Activity: onCallOutgoingPlaced: callId: %d", callId);
        
        GlobalClassAccess.getCallManager().onCallOutgoingPlaced(callId);
        
        FragmentDial.DialViewInterface dialView = UserInterface.getDialView();
        
        // The dial view is null-checked before use, so this notification can be handled without
        // one.
        if (dialView != null)
        {
            if (AGEphoneProfile.isDebug())
            {
                dialView.setStatusText("dialing");
            }
    
            // clear dialed number
            dialView.deleteDialNumber();
        }
        
        // handle action url
        ActionUrlHandler.handleCallStateChanged((ServiceEventIntent)intent);
    }
    
    /**
     * Tells the call manager the call is established, then sets the debug status text in the debug
     * profile. Nothing is passed on to the action URL handler here.
     */
    private void onCallEstablished(Intent intent)
    {
        int callId;
        
        try
        {
            callId = MessagingSystem.getCallId(intent);
        }
        catch (InvalidParameterException e)
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "handling Call Established callback failed, missing parameter");
            return;
        }
        
        ManagedLog.i(LOG_TAG, "Activity: onCallEstablished: callId: %d", callId);
        
        GlobalClassAccess.getCallManager().onCallEstablished(callId);
        
        if (AGEphoneProfile.isDebug())
        {
            UserInterface.getDialView().setStatusText("call established");
        }
    }
    
    /**
     * The call manager handles the disconnect before the conversation count is read. When that
     * count is 0, the dialed number is deleted, and the state change then goes to the action URL
     * handler.
     */
    private void onCallDisconnected(Intent intent)
    {
        int callId;
        
        try
        {
            callId = MessagingSystem.getCallId(intent);
        }
        catch (InvalidParameterException e)
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "handling Call Disconnected callback failed, missing parameter");
            return;
        }
        
        ManagedLog.i(LOG_TAG, "Activity: onCallDisconnected: callId: %d", callId);
        
        GlobalClassAccess.getCallManager().onCallDisconnected(callId);
        
        if (AGEphoneProfile.isDebug())
        {
            UserInterface.getDialView().setStatusText("");
        }
        
        // clear dial number if no more calls are active
        if (GlobalClassAccess.getConversationManager().getUnfilteredConversationCount() == 0)
        {
            FragmentDial.DialViewInterface dialView = UserInterface.getDialView();
            dialView.deleteDialNumber();
        }
    
        // handle action url
        ActionUrlHandler.handleCallStateChanged((ServiceEventIntent)intent);
    }
    
    /**
     * isHold from the intent separates hold from resume. For a hold, the call data's local-hold
     * flag, which the call status update set from this intent, decides whether the debug text
     * names a local or a remote hold. The call manager gets the id and isHold in every case.
     */
    private void onCallHold(Intent intent)
    {
        int callId;
        boolean isHold;
        
        try
        {
            callId = MessagingSystem.getCallId(intent);
            isHold = MessagingSystem.getIsHold(intent);
        }
        catch (InvalidParameterException e)
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "handling Hold execution callback failed, missing parameter");
            return;
        }
        
        ManagedLog.i(LOG_TAG, "Activity: onCallHold: callId: %d, isHold: %b", callId, isHold);
        
        if (isHold)
        {
            if (GlobalClassAccess.getMainActivity().getActivitySipStatus().getCallData(callId).isLocalHold())
            {
                // you put it on hold
                
                if (AGEphoneProfile.isDebug())
                {
                    UserInterface.getDialView().setStatusText("call put on local hold");
                }
            }
            else
            {
                // your partner put it on hold
                
                if (AGEphoneProfile.isDebug())
                {
                    UserInterface.getDialView().setStatusText("call put on remote hold");
                }
            }
        }
        else
        {
            if (AGEphoneProfile.isDebug())
            {
                UserInterface.getDialView().setStatusText("call resumed from hold");
            }
        }
        
        GlobalClassAccess.getCallManager().onCallHold(callId, isHold);
    }
    
    /**
     * Reads the two ids from the 'callIdOld' and 'callIdNew' extras instead of the usual call id,
     * and hands both to the call manager in that order.
     */
    private void onCallReplaced(Intent intent)
    {
        int callIdOld;
        int callIdNew;
        
        try
        {
            callIdOld = MessagingSystem.getInt(intent, "callIdOld");
            callIdNew = MessagingSystem.getInt(intent, "callIdNew");
        }
        catch (InvalidParameterException e)
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "handling call replaced callback failed, missing parameter");
            return;
        }
        
        ManagedLog.i(LOG_TAG, "Activity: onCallReplaced: callIdOld: %d, callIdNew: %d", callIdOld, callIdNew);
        
        if (AGEphoneProfile.isDebug())
        {
            UserInterface.getDialView().setStatusText("call replaced");
        }
        
        GlobalClassAccess.getCallManager().onCallReplaced(callIdOld, callIdNew);
    }
    
    /**
     * Passes only the call id to the call manager. What changed has to be read from the call data
     * that the status update has already refreshed.
     */
    private void onCallOperationTypeChanged(Intent intent)
    {
        int callId;
        
        try
        {
            callId = MessagingSystem.getCallId(intent);
        }
        catch (InvalidParameterException e)
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "handling Call operation type changed callback failed, missing parameter");
            return;
        }
        
        ManagedLog.i(LOG_TAG, "Activity: onCallOperationTypeChanged: callId: %d", callId);
        
        if (AGEphoneProfile.isDebug())
        {
            UserInterface.getDialView().setStatusText("call operation type changed");
        }
        
        GlobalClassAccess.getCallManager().onCallOperationTypeChanged(callId);
    }
    
    /**
     * Logs and forwards the call id to the call manager, with no debug status text for this event.
     */
    private void onCallRemoteInfoUpdate(Intent intent)
    {
        int callId;
    
        try
        {
            callId = MessagingSystem.getCallId(intent);
        }
        catch (InvalidParameterException e)
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "handling Call RemoteInfoUpdate callback failed, missing parameter");
            return;
        }
    
        ManagedLog.i(LOG_TAG, "Activity: onCallRemoteInfoUpdate: callId: %d", callId);
        
        GlobalClassAccess.getCallManager().onCallRemoteInfoUpdate(callId);
    }
    
    /**
     * Only logs and sets the debug status text. The call manager is informed of an answering
     * machine connection in onCallConnectToAnsweringMachine when that command result succeeds.
     */
    private void onCallWasConnectedToAnsweringMachine(Intent intent)
    {
        int callId;
        
        try
        {
            callId = MessagingSystem.getCallId(intent);
        }
        catch (InvalidParameterException e)
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "handling Call was connected to answering machine callback failed, missing parameter");
            return;
        }
        
        ManagedLog.i(LOG_TAG, "Activity: onCallWasConnectedToAnsweringMachine: callId: %d", callId);
        
        if (AGEphoneProfile.isDebug())
        {
            UserInterface.getDialView().setStatusText("call was connected to answering machine");
        }
    }
    
    /**
     * Unlike the answering machine notification, this one also informs the call manager.
     */
    private void onCallWasConnectedToAnnounce(Intent intent)
    {
        int callId;
        
        try
        {
            callId = MessagingSystem.getCallId(intent);
        }
        catch (InvalidParameterException e)
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "handling Call was connected to announce callback failed, missing parameter");
            return;
        }
        
        ManagedLog.i(LOG_TAG, "Activity: onCallWasConnectedToAnnounce: callId: %d", callId);
        
        if (AGEphoneProfile.isDebug())
        {
            UserInterface.getDialView().setStatusText("call was connected to announce");
        }
        
        GlobalClassAccess.getCallManager().onCallWasConnectedToAnnounce(callId);
    }
    
    /**
     * Reads the call id from 'callId' and converts the 'zrtpProtocolEvent' int through fromInt,
     * then passes the call data and event to the conversation manager. When the activity is not
     * valid or no call data exists for the id, the event is only logged at debug level.
     */
    private void onZrtpProtocolEvent(Intent intent)
    {
        int callId;
        ZrtpInfoProvider.ZrtpProtocolEvent type;
        
        try
        {
            callId = MessagingSystem.getInt(intent, "callId");
            type = ZrtpInfoProvider.ZrtpProtocolEvent.fromInt(MessagingSystem.getInt(intent, "zrtpProtocolEvent"));
        }
        catch (InvalidParameterException e)
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "handling zrtp protocol event callback failed, missing parameter");
            return;
        }
        
        ManagedLog.i(LOG_TAG, "Activity: onZrtpProtocolEvent: callId: %d, zrtpProtocolEvent: %s", callId, type);
        
        CallDataProvider callData = null;
        
        if (GlobalClassAccess.getMainActivity().isValid())
        {
            callData = GlobalClassAccess.getMainActivity().getActivitySipStatus().getCallData(callId);
        }
        
        if (callData != null)
        {
            GlobalClassAccess.getConversationManager().handleZrtpProtocolEvent(callData, type); 
        }
        else
        {
            ManagedLog.d(LOG_TAG, "onZrtpProtocolEvent(Intent) callData is null");
        }
    }
    
    /**
     * Same flow as onZrtpProtocolEvent, with the 'zrtpSecurityEvent' int converted to a
     * ZrtpSecurityEvent and forwarded to handleZrtpSecurityEvent.
     */
    private void onZrtpSecurityEvent(Intent intent)
    {
        int callId;
        ZrtpInfoProvider.ZrtpSecurityEvent type;
        
        try
        {
            callId = MessagingSystem.getInt(intent, "callId");
            type = ZrtpInfoProvider.ZrtpSecurityEvent.fromInt(MessagingSystem.getInt(intent, "zrtpSecurityEvent"));
        }
        catch (InvalidParameterException e)
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "handling zrtp protocol event callback failed, missing parameter");
            return;
        }
    
        ManagedLog.i(LOG_TAG, "Activity: onZrtpSecurityEvent: callId: %d, zrtpSecurityEvent: %s", callId, type);

        CallDataProvider callData = null;
    
        if (GlobalClassAccess.getMainActivity().isValid())
        {
            callData = GlobalClassAccess.getMainActivity().getActivitySipStatus().getCallData(callId);
        }
    
        if (callData != null)
        {
            GlobalClassAccess.getConversationManager().handleZrtpSecurityEvent(callData, type);
        }
        else
        {
            ManagedLog.d(LOG_TAG, "onZrtpSecurityEvent(Intent) callData is null");
        }
    }
    
    /**
     * The conversation manager call sits inside the try, so an InvalidParameterException it throws
     * is also reported as a missing parameter, and the closing log line is skipped.
     */
    private void onConferenceUpdate(Intent intent)
    {
        ManagedLog.i(LOG_TAG, "Activity: onConferenceUpdate()");
        
        int conferenceId;
    
        try
        {
            conferenceId =  MessagingSystem.getConferenceId(intent);
            GlobalClassAccess.getConversationManager().onConferenceUpdate(conferenceId);
        }
        catch (InvalidParameterException e)
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "handling onConferenceUpdate callback failed, missing parameter");
            return;
        }
        
        ManagedLog.i(LOG_TAG, "Activity: onConferenceUpdate: conferenceId: %d", conferenceId);
    }
    
    /**
     * Reads the conference id and recording flag and forwards them to the call manager inside the
     * try. The closing log line runs only when both reading and forwarding have completed.
     */
    private void onConferenceRecording(Intent intent)
    {
        ManagedLog.i(LOG_TAG, "Activity: onConferenceRecording()");
        int conferenceId;
        boolean isRecording;
        
        
        try
        {
            conferenceId =  MessagingSystem.getConferenceId(intent);
            isRecording = MessagingSystem.getIsRecording(intent);
            GlobalClassAccess.getCallManager().onConferenceRecording(conferenceId, isRecording);
        }
        catch (InvalidParameterException e)
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "handling onConferenceRecording callback failed, missing parameter");
            return;
        }
    
    
        ManagedLog.i(LOG_TAG, "Activity: onConferenceRecording: conferenceId: %d, isRecording: %b", conferenceId, isRecording);
    }
    
    /**
     * Same structure as onConferenceRecording, with the streaming flag forwarded to
     * onConferenceStreaming.
     */
    private void onConferenceStreaming(Intent intent)
    {
        int conferenceId;
        boolean isStreaming;
    
        try
        {
            conferenceId =  MessagingSystem.getConferenceId(intent);
            isStreaming = MessagingSystem.getIsStreaming(intent);
            GlobalClassAccess.getCallManager().onConferenceStreaming(conferenceId, isStreaming);
        }
        catch (InvalidParameterException e)
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "handling onConferenceStreaming callback failed, missing parameter");
            return;
        }
        
        ManagedLog.i(LOG_TAG, "Activity: onConferenceStreaming: conferenceId: %d, isStreaming: %b", conferenceId, isStreaming);
    }
    
    /**
     * Reads the slot identifier from 'parkSlotId' and fetches the park status from the activity's
     * SIP status, which the park status update in handleServiceEventIntent has already updated
     * from this intent. It then calls the park manager method that matches the event type; any
     * other type does nothing.
     */
    private void onParkUpdate(Intent intent, MessagingTypes.EventType eventType)
    {
        String slotIdentifier;
    
        try
        {
            slotIdentifier = MessagingSystem.getString(intent, "parkSlotId");
        }
        catch (InvalidParameterException e)
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "handling park status update callback failed, missing parameter");
            return;
        }
    
        ManagedLog.i(LOG_TAG, "Activity: onParkStatusUpdate: slotIdentifier: %s", slotIdentifier);
        
        SipParkStatus parkStatus = GlobalClassAccess.getMainActivity().getActivitySipStatus().getParkStatus();
    
        switch (eventType)
        {
            case EVENT_ON_PARK_SLOT_MONITORING_STARTED:
                GlobalClassAccess.getParkManager().onSipParkSlotMonitoringStarted(slotIdentifier, parkStatus);
                break;
            case EVENT_ON_PARK_SLOT_MONITORING_STOPPED:
                GlobalClassAccess.getParkManager().onSipParkSlotMonitoringStopped(slotIdentifier, parkStatus);
                break;
            case EVENT_ON_PARK_STATUS_UPDATE:
                GlobalClassAccess.getParkManager().onSipParkStatusUpdate(slotIdentifier, parkStatus);
                break;
            default:
                break;
        }
    }
    
    /**
     * Only logs the call id and result. The call manager is not told about accept results.
     */
    private void onCallAcceptWithResponseCodeOkResult(Intent intent)
    {
        int callId;
        int resultCode;
        
        try
        {
            callId = MessagingSystem.getCallId(intent);
            resultCode = MessagingSystem.getStatusCode(intent);
        }
        catch (InvalidParameterException e)
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "handling Accept call with OK execution callback failed, missing parameter");
            return;
        }
        
        ManagedLog.i(LOG_TAG, "Activity: onCallAcceptWithResponseCodeOkResult: callId: %d, result: %d", callId, resultCode);
    }
    
    /**
     * Passes only the call id to the call manager. The status code is logged but does not change
     * the flow.
     */
    private void onCallRejectWithResponseCodeBusyResult(Intent intent)
    {
        int callId;
        int resultCode;
        
        try
        {
            callId = MessagingSystem.getCallId(intent);
            resultCode = MessagingSystem.getStatusCode(intent);
        }
        catch (InvalidParameterException e)
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "handling Reject call with BUSY execution callback failed, missing parameter");
            return;
        }
    
        ManagedLog.i(LOG_TAG, "Activity: onCallRejectWithResponseCodeBusyResult: callId: %d, result: %d", callId, resultCode);
        
        GlobalClassAccess.getCallManager().onCallRejectWithResponseCodeBusyResult(callId);
    }
    
    /**
     * Same as the busy variant, but it calls the decline method on the call manager.
     */
    private void onCallRejectWithResponseCodeDeclineResult(Intent intent)
    {
        int callId;
        int resultCode;
        
        try
        {
            callId = MessagingSystem.getCallId(intent);
            resultCode = MessagingSystem.getStatusCode(intent);
        }
        catch (InvalidParameterException e)
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "handling Reject call with DECLINE execution callback failed, missing parameter");
            return;
        }
    
        ManagedLog.i(LOG_TAG, "Activity: onCallRejectWithResponseCodeDeclineResult: callId: %d, result: %d", callId, resultCode);
    
        GlobalClassAccess.getCallManager().onCallRejectWithResponseCodeDeclineResult(callId);
    }
    
    /**
     * Passes only the call id to the call manager; the status code is logged and not checked.
     */
    private void onCallAnswerWithResponseCodeCustomResult(Intent intent)
    {
        int callId;
        int resultCode;
        
        try
        {
            callId = MessagingSystem.getCallId(intent);
            resultCode = MessagingSystem.getStatusCode(intent);
        }
        catch (InvalidParameterException e)
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "handling Answer with custom response code execution callback failed, missing parameter");
            return;
        }
    
        ManagedLog.i(LOG_TAG, "Activity: onCallAnswerWithResponseCodeCustomResult: callId: %d, result: %d", callId, resultCode);
    
        GlobalClassAccess.getCallManager().onCallAnswerWithResponseCodeCustomResult(callId);
    }
    
    /**
     * Passes only the call id to the call manager; the status code is logged and not checked.
     */
    private void onCallIgnoreResult(Intent intent)
    {
        int callId;
        int resultCode;
    
        try
        {
            callId = MessagingSystem.getCallId(intent);
            resultCode = MessagingSystem.getStatusCode(intent);
        }
        catch (InvalidParameterException e)
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "handling onCallIgnoreResult callback failed, missing parameter");
            return;
        }
    
        ManagedLog.i(LOG_TAG, "Activity: onCallIgnoreResult: callId: %d, result: %d", callId, resultCode);
    
        // no handling for status code yet
    
        GlobalClassAccess.getCallManager().onCallIgnoreResult(callId);
    }
    
    /**
     * Tells the call manager that the call reached the answering machine only when the command
     * succeeded with code 0. A failure is logged and nothing else happens.
     */
    private void onCallConnectToAnsweringMachine(Intent intent)
    {
        int callId;
        int resultCode;
        
        try
        {
            callId = MessagingSystem.getCallId(intent);
            resultCode = MessagingSystem.getStatusCode(intent);
        }
        catch (InvalidParameterException e)
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "handling Answer with custom response code execution callback failed, missing parameter");
            return;
        }
    
        ManagedLog.i(LOG_TAG, "Activity: onCallConnectToAnsweringMachine: callId: %d, result: %d", callId, resultCode);
    
        
        if (resultCode == 0)
        {
            GlobalClassAccess.getCallManager().onCallWasConnectedToAnsweringMachine(callId);
        }
    }
    
    /**
     * Forwards a successful announce connection, with code 0, to the call manager. Other codes are
     * only logged.
     */
    private void onCallConnectToAnnounceResult(Intent intent)
    {
        int callId;
        int resultCode;
        
        try
        {
            callId = MessagingSystem.getCallId(intent);
            resultCode = MessagingSystem.getStatusCode(intent);
        }
        catch (InvalidParameterException e)
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "handling Answer with custom response code execution callback failed, missing parameter");
            return;
        }
    
        ManagedLog.i(LOG_TAG, "Activity: onCallConnectToAnnounce: callId: %d, result: %d", callId, resultCode);
    
        if (resultCode == 0)
        {
            GlobalClassAccess.getCallManager().onCallConnectToAnnounceResult(callId);
        }
    }
    
    /**
     * The slot id is read through getParkSlotId. A non-zero status shows a short toast built with
     * the application context from ApplicationBase, because the receiver's context is not passed
     * to this method.
     */
    private void onParkSlotUnparkResult(Intent intent)
    {
        String parkSlotId;
        int resultCode;
        
        try
        {
            parkSlotId = MessagingSystem.getParkSlotId(intent);
            resultCode = MessagingSystem.getStatusCode(intent);
        }
        catch (InvalidParameterException e)
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "handling Answer with custom response code execution callback failed, missing parameter");
            return;
        }
        
        ManagedLog.i(LOG_TAG, "Activity: onParkSlotUnparkResult: parkSlotId: %s, result: %d", parkSlotId, resultCode);
    
        if (resultCode != 0)
        {
            Toast.makeText(ApplicationBase.getContext(), R.string.could_not_unpark, Toast.LENGTH_SHORT).show();
        }
    }
    
    private void onLogMessage(Intent intent)
    {
    }
    
    /**
     * ErrorManager.handleServiceError handles every error first. After that, only LOG_TYPE_SOUND
     * errors open a dialog, showing the 'popupMessage' extra. A missing 'errorType' or
     * 'popupMessage' is rethrown as a RuntimeException that leaves onReceive.
     */
    private void onError(Context context, Intent intent)
    {
        ErrorManager.handleServiceError(intent);
        
        try
        {
            ErrorManager.ErrorType errorType = ErrorManager.ErrorType.fromInt(MessagingSystem.getInt(intent, "errorType"));
            String popupMessage = MessagingSystem.getString(intent, "popupMessage");

            switch (errorType)
            {
                case LOG_TYPE_SOUND:
                    new GeneralAudioErrorDialog(R.string.general_audio_error_title, popupMessage);
                    break;
                default:
                    break;
            }
        }
        catch (InvalidParameterException e)
        {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Without an activity SIP status the change is dropped with a warning. Otherwise the
     * 'readyState' int is converted, the transition is logged, and the account manager is updated.
     * The settings view then unlocks its restart-causing buttons only if the
     * 'unlockButtonsThatCauseLibraryRestart' flag, which defaults to false, is set.
     */
    private void onReadyStatusChanged(Intent intent)
    {
        if (GlobalClassAccess.getMainActivity().getActivitySipStatus() == null)
        {
            ManagedLog.w(LOG_TAG, "Activity sip status was not exists");
            return;
        }
        
        // Not wrapped in a try because InvalidParameterException extends IllegalArgumentException
        // and is therefore unchecked. If it is thrown here, it propagates to the caller.
        int readyState = MessagingSystem.getInt(intent, "readyState");
        
        boolean unlockButtonsThatCauseLibraryRestart = intent.getBooleanExtra("unlockButtonsThatCauseLibraryRestart", false);
        
        SipServiceState.ReadyState readyStateObj = SipServiceState.ReadyState.fromInt(readyState);
        
        // The current state is read before updateReadyState replaces it, so the log shows both the
        // old and the new state.
        ManagedLog.i(LOG_TAG, "Activity: onReadyStatusChanged (%s -> %s)", GlobalClassAccess.getAccountManager().getReadyState().toString(), readyStateObj.toString());
        
        GlobalClassAccess.getAccountManager().updateReadyState(readyStateObj);
        
        if (unlockButtonsThatCauseLibraryRestart)
        {
            ManagedLog.i(LOG_TAG, "onReadyStatusChanged() Will unlock buttons that can cause library restart because flag was raised.");
            
            SettingsBaseView settingsBaseView = UserInterface.getSettingsView().getSettingsBaseView();

            // When the settings view has no base view, this is reported as a known issue and no
            // buttons are unlocked.
            if(settingsBaseView == null)
            {
                ErrorManager.handleKnownError(ErrorManager.KnownIssueType.NO_SETTINGS_VIEW, ErrorManager.ErrorEventType.BUG, LOG_TAG, "No settings base view");
            }
            else
            {
                settingsBaseView.unlockButtonsThatCauseLibraryRestart();
            }
        }
    }
    
    /**
     * Any IP address change hides a network error that is showing. The intent's extras are not
     * read.
     */
    private void onIpAddressChanged(Intent intent)
    {
        ManagedLog.v(LOG_TAG, "[NOTIFICATION] onIpAddressChanged() hiding network error");
        ErrorManager.hideNetworkError();
    }
    
    /**
     * Ignores the intent's extras. Only the listener set through initialize is notified.
     */
    private void onCommandStopResult(Intent intent)
    {
        ManagedLog.v(LOG_TAG ,"[LIFECYCLE] [NOTIFICATION] onCommandStopResult()");
        
        if (onCommandStopResultListener != null)
        {
            onCommandStopResultListener.onCommandStopResult();
        }
    }
    
    /**
     * Replaces any previously set stop listener, since only one is held. Passing null has the same
     * effect as dispose has on the listener.
     */
    public static void initialize(OnCommandStopResultListener onCommandStopResultListener)
    {
        ActivityBroadcastReceiver.onCommandStopResultListener = onCommandStopResultListener;
    }
    
    /**
     * Clears both listener collections, warning about any entries still registered, then drops the
     * stop listener. Handlers added later are kept until the next dispose.
     */
    public static void dispose()
    {
        resetCustomIntentHandlers();
        ActivityBroadcastReceiver.onCommandStopResultListener = null;
    }
    
    /**
     * Static, so the handler receives events from every receiver instance until it is removed or
     * dispose clears the collection.
     */
    public static void addCustomIntentHandler(CustomServiceEventHandler customIntentHandler)
    {
        customIntentHandlerCollection.addListener(customIntentHandler);
    }
    
    public static void removeCustomIntentHandler(CustomServiceEventHandler customIntentHandler)
    {
        customIntentHandlerCollection.removeListener(customIntentHandler);
    }
    
    /**
     * Static like the custom handlers. A callback stays registered until it is removed or dispose
     * clears the collection.
     */
    public static void addIntentCallback(ServiceEventCallback serviceEventCallback)
    {
        intentCallbackCollection.addListener(serviceEventCallback);
    }
    
    public static void removeIntentCallback(ServiceEventCallback serviceEventCallback)
    {
        intentCallbackCollection.removeListener(serviceEventCallback);
    }
    
    /**
     * For each collection that is not empty: report a warning, log each remaining entry by its
     * toString in the debug profile, then clear it. Empty collections are left alone and produce
     * no warning.
     */
    private static void resetCustomIntentHandlers()
    {
        // set cleanup
        if (!customIntentHandlerCollection.isEmpty())
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "There are still custom intent handlers registered");
    
            if (AGEphoneProfile.isDebug())
            {
                for (CustomServiceEventHandler handler : customIntentHandlerCollection)
                {
                    ManagedLog.w(LOG_TAG, "event handler still registered : %s", handler.toString());
                }
            }
            
            customIntentHandlerCollection.clear();
        }
    
    
        if (!intentCallbackCollection.isEmpty())
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "There are still intent callbacks registered");
        
            if (AGEphoneProfile.isDebug())
            {
                for (ServiceEventCallback callback : intentCallbackCollection)
                {
                    ManagedLog.w(LOG_TAG, "intent callback still registered : %s", callback.toString());
                }
            }
        
            intentCallbackCollection.clear();
        }
    }
}
