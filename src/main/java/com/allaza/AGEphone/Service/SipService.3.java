package com.allaza.AGEphone.Service;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import com.allaza.AGEphone.Activity.SipSettings.CurrentAccountSettings;
import com.allaza.AGEphone.Activity.SipSettings.CurrentNetworkSettings;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.NetworkProfileInteraction;
import com.allaza.AGEphone.Helper.ObjectMap;
import com.allaza.AGEphone.JNI.NativeInterface;
import com.allaza.AGEphone.Messaging.ActivityCommandIntent;
import com.allaza.AGEphone.Messaging.MessagingSystem;
import com.allaza.AGEphone.Messaging.MessagingTypes;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.AGEphone.Settings.SettingsAccessor;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Responsible for putting all pieces together from the abstract layers to provide a useful end-user service (using
 * native SIP stack, ...), and to make that service available through an AndroidService interface.
 */
public class SipService extends Service implements GlobalClassAccess.SipServiceInterface, ApplicationBase.ApplicationUserInterface
{
	private ServiceConnectivityManager serviceConnectivityManager;

    /**
     * Starts null; ready-status events dereference it, so it must be set before they are received.
     */
    private SipServiceState sipServiceState = null;
    protected SipManagerRestartCommandQueue restartCommandQueue = new SipManagerRestartCommandQueue();

    private UnansweredCommandHandler unansweredCommandHandler = new UnansweredCommandHandler();


    /**
     * Command intents are dispatched by command type. Any other intent is matched by its action
     * string against the event types handled here, and an action that matches none is only logged
     * as a warning.
     */
    @Override
    public void receiveIntent( Intent intent )
    {
        ManagedLog.d( "SipService", "receiveIntent action: %s", intent.getAction() );

        String action = intent.getAction();

        if ( ActivityCommandIntent.isActivityCommandIntent( intent) ) {
            ActivityCommandIntent commandIntent = new ActivityCommandIntent( intent );
            MessagingTypes.CommandType commandType = commandIntent.getCommandType();
            // Monitoring starts before dispatch for every command intent, including types that
            // fall through to the default branch and do nothing.
            unansweredCommandHandler.startCommandMonitoringIfApplicable( commandIntent );
            switch ( commandType )
            {
                case COMMAND_SIP_MANAGER_CALL_DIAL:
                    sipManagerCallDial( intent );
                    break;

                case COMMAND_SIP_MANAGER_CALL_HANGUP:
                    sipManagerCallHangup( intent );
                    break;

                case COMMAND_SIP_MANAGER_CALL_HANGUP_ALL:
                    sipManagerCallHangupAll( intent );
                    break;

                case COMMAND_SIP_MANAGER_CALL_REDIRECT:
                    sipManagerCallRedirect( intent );
                    break;

                case COMMAND_SIP_MANAGER_CALL_HOLD:
                    sipManagerCallHold( intent );
                    break;

                case COMMAND_SIP_MANAGER_CALL_UNHOLD:
                    sipManagerCallUnhold( intent );
                    break;

                case COMMAND_SIP_MANAGER_CALL_HOLD_ALL_EXCEPT:
                    sipManagerCallHoldAllExcept( intent );
                    break;

		        // Conference
                case COMMAND_SIP_MANAGER_CONFERENCE_MUTE:
                    sipManagerConferenceMute( intent );
                    break;

                case COMMAND_SIP_MANAGER_CONFERENCE_RECORDING_START:
                    sipManagerConferenceRecordingStart( intent );
                    break;

                case COMMAND_SIP_MANAGER_CONFERENCE_RECORDING_PAUSE:
                    sipManagerConferenceRecordingPause( intent );
                    break;

                case COMMAND_SIP_MANAGER_CALL_ACCEPT_WITH_RESPONSE_CODE_OK:
                    sipManagerCallAcceptWithResponseCodeOk( intent );
                    break;

                case COMMAND_SIP_MANAGER_CALL_REJECT_WITH_RESPONSE_CODE_BUSY:
                    sipManagerCallRejectWithResponseCodeBusy( intent );
                    break;

                case COMMAND_SIP_MANAGER_CALL_REJECT_WITH_RESPONSE_CODE_DECLINE:
                    sipManagerCallRejectWithResponseCodeDecline( intent );
                    break;


		        case COMMAND_SIP_MANAGER_CALL_IGNORE:
                    sipManagerCallIgnore( intent );
                    break;

                case COMMAND_SIP_MANAGER_CALL_ANSWER_WITH_RESPONSE_CODE_CUSTOM:
                    sipManagerCallAnswerWithResponseCodeCustom( intent );
                    break;

                case COMMAND_SIP_MANAGER_CALL_CONNECT_TO_ANSWERING_MACHINE:
                    sipManagerCallConnectToAnsweringMachine( intent );
                    break;


                case COMMAND_SIP_MANAGER_CALL_CONNECT_TO_ANNOUNCE:
                    sipManagerCallConnectToAnnounce( intent );
                    break;

                case COMMAND_SIP_MANAGER_CALL_CONNECT_TO_OPERATOR:
                    sipManagerCallConnectToOperator( intent );
                    break;

                case COMMAND_SIP_MANAGER_CALL_CONNECT_TO_SCRIPT:
                    sipManagerCallConnectToScript( intent );
                    break;

                case COMMAND_SIP_MANAGER_CALL_SEND_DTMF:
                    sipManagerCallSendDtmf( intent );
                    break;

                case COMMAND_SIP_MANAGER_CALL_TRANSFER:
                    sipManagerCallTransfer( intent );
                    break;

                case COMMAND_SIP_MANAGER_CALL_BLIND_TRANSFER:
                    sipManagerCallBlindTransfer( intent );
                    break;

		        case COMMAND_SIP_MANAGER_ZRTP_VERIFY_REMOTE_ENDPOINT:
                    sipManagerZrtpVerifyRemoteEndpoint(intent);
                    break;

		        case COMMAND_SIP_MANAGER_ZRTP_UNVERIFY_REMOTE_ENDPOINT:
                    sipManagerZrtpUnverifyRemoteEndpoint(intent);
                    break;

                case COMMAND_SIP_MANAGER_ZRTP_ENROLL_TO_PBX:
                    sipManagerZrtpEnrollToPbx(intent);
                    break;

                case COMMAND_SIP_MANAGER_ZRTP_UNENROLL_FROM_PBX:
                    sipManagerZrtpUnenrollFromPbx(intent);
                    break;

                case COMMAND_SIP_MANAGER_ZRTP_GET_LIST_OF_ENROLLED_PBXS:
                    sipManagerZrtpGetListOfEnrolledPbxs(intent);
                    break;

                case COMMAND_SIP_MANAGER_PARK_SLOT_PARK:
                    sipManagerParkSlotPark(intent);
                    break;

                case COMMAND_SIP_MANAGER_PARK_SLOT_UNPARK:
                    sipManagerParkSlotUnpark(intent);
                    break;

                case COMMAND_SIP_MANAGER_RTP_STREAM_START:
                    sipManagerRtpStreamStart( intent );
                    break;

                case COMMAND_SIP_MANAGER_RTP_STREAM_STOP:
                    // Stopping the RTP stream needs no parameters from the intent.
                    sipManagerRtpStreamStop();
                    break;


                case COMMAND_SIP_MANAGER_STOP:
                {
                    String referenceIdentifier = intent.getStringExtra( "referenceIdentifier" );
                    // A stop request queues SHUTDOWN_ONLY with no reason, no setting overrides and
                    // no extra parameters. Only the reference identifier is carried through.
                    restartCommandQueue.addRestartCommandToQueue(
                            SipManagerRestartCommand.Type.SHUTDOWN_ONLY,
                            SipManagerRestartCommandQueue.RestartReason.REASON_NOT_SPECIFIED,
                            referenceIdentifier,
                            null,
                            null,
							null );
                    break;
                }
                case COMMAND_SIP_MANAGER_RESTART:
                {
                    {
                        SipManagerRestartCommandQueue.RestartReason restartReason;
                        {
                            // A missing or unrecognised reason name falls back to
                            // REASON_NOT_SPECIFIED instead of dropping the restart. valueOf throws
                            // IllegalArgumentException for names not in the enum.
                            String restartReasonString = intent.getStringExtra( "restartReason" );
                            if ( restartReasonString != null ) {
                                try {
                                    restartReason = SipManagerRestartCommandQueue.RestartReason.valueOf( restartReasonString );
                                }
                                catch ( IllegalArgumentException e ) {
                                    restartReason = null;
                                }
                            }
                            else {
                                restartReason = null;
                            }
                            if ( restartReason == null ) {
                                restartReason = SipManagerRestartCommandQueue.RestartReason.REASON_NOT_SPECIFIED;
                            }
                        }

                        HashMap<SettingPaths.GlobalSettingPath,Object> globalSettingOverrides;
                        {
                            // The extra must be a HashMap if present, since it is cast without a
                            // type check. Its entries are copied into a fresh map. When the extra
                            // is absent, null is kept and still passed on to ObjectMap.
                            HashMap<SettingPaths.GlobalSettingPath,Object> t = (HashMap<SettingPaths.GlobalSettingPath,Object>)intent.getSerializableExtra( "globalSettingOverrides" );
                            if ( t != null ) {
                                globalSettingOverrides = new HashMap<SettingPaths.GlobalSettingPath, Object>();
                                for ( Map.Entry<SettingPaths.GlobalSettingPath, Object> kv : t.entrySet() ) {
                                    globalSettingOverrides.put( kv.getKey(), kv.getValue() );
                                }
                            }
                            else {
                                globalSettingOverrides = null;
                            }
                        }

                        HashMap<SettingPaths.ProfileSettingPath,Object> profileSettingOverrides;
                        {
                            // Same rule as the global overrides: a present extra is copied entry
                            // by entry, an absent one stays null.
                            HashMap<SettingPaths.ProfileSettingPath,Object> t = (HashMap<SettingPaths.ProfileSettingPath,Object>)intent.getSerializableExtra( "profileSettingOverrides" );
                            if ( t != null ) {
                                profileSettingOverrides = new HashMap<SettingPaths.ProfileSettingPath, Object>();
                                for ( Map.Entry<SettingPaths.ProfileSettingPath, Object> kv : t.entrySet() ) {
                                    profileSettingOverrides.put( kv.getKey(), kv.getValue() );
                                }
                            }
                            else {
                                profileSettingOverrides = null;
                            }
                        }

                        ObjectMap<SettingPaths.GlobalSettingPath,Object> globalOverrideMap = new ObjectMap<SettingPaths.GlobalSettingPath,Object>( globalSettingOverrides );
                        ObjectMap<SettingPaths.ProfileSettingPath,Object> profileOverrideMap = new ObjectMap<SettingPaths.ProfileSettingPath,Object>( profileSettingOverrides );

                        // May be null when the sender attached no extra parameters; it is queued
                        // as is.
                        Bundle additionalParams = intent.getBundleExtra( "additionalParams" );

                        String referenceIdentifier = intent.getStringExtra( "referenceIdentifier" );

                        // Queued instead of run directly, so restarts and stops are processed in
                        // order by the restart queue.
                        restartCommandQueue.addRestartCommandToQueue(
                                SipManagerRestartCommand.Type.FULL_RESTART,
                                restartReason,
                                referenceIdentifier,
                                globalOverrideMap,
                                profileOverrideMap,
                                additionalParams );
                    }

                    break;
                }

                // SipManager "Commands" that relate to sound playback and recording

                case COMMAND_SIP_MANAGER_SOUND_SET_ACTIVE_CALL_FOR_SOUND:
                    sipManagerSoundSetActiveCallForSound( intent );
                    break;

                case COMMAND_SIP_MANAGER_SOUND_SET_USER_PREFERRED_SPEAKER_ROUTE:
                    sipManagerSoundSetUserPreferredSpeakerRoute( intent );
                    break;

                case COMMAND_SIP_MANAGER_SOUND_SET_AND_APPLY_VOLUME:
                    sipManagerSoundSetAndApplyVolume( intent );
                    break;

                case COMMAND_SIP_MANAGER_SOUND_START_RECORDING_WAVE_FILE:
                    sipManagerSoundStartRecordingWaveFile( intent );
                    break;

                case COMMAND_SIP_MANAGER_SOUND_STOP_RECORDING_WAVE_FILE:
                    sipManagerSoundStopRecordingWaveFile( intent );
                    break;

				case COMMAND_SIP_MANAGER_SOUND_START_PLAYING_WAVE_FILE:
					sipManagerSoundStartPlayingWaveFile( intent );
					break;

                case COMMAND_SIP_MANAGER_SOUND_STOP_PLAYING_WAVE_FILE:
                    sipManagerSoundStopPlayingWaveFile( intent );
                    break;

                case COMMAND_SIP_MANAGER_SOUND_START_PLAYING_RINGTONE:
                    sipManagerSoundStartPlayingRingtone( intent );
                    break;

                case COMMAND_SIP_MANAGER_SOUND_STOP_PLAYING_RINGTONE:
                    sipManagerSoundStopPlayingRingtone( intent );
                    break;

                // Command types without a case are ignored without a log entry.
                default:
                    break;
            }
        }
        else if ( action.equals( MessagingTypes.eventTypeToActionString (MessagingTypes.EventType.EVENT_ON_READY_STATUS_CHANGED) ) ) {
            int readyStatusChangedIntent_readyState = MessagingSystem.getInt( intent, "readyState" );
            // The integer from the event is mapped through fromInt. sipServiceState must already
            // be assigned by the time a ready-status event arrives, because it starts null.
            sipServiceState.setReadyState( SipServiceState.ReadyState.fromInt( readyStatusChangedIntent_readyState ) );
        }
        else if ( action.equals( MessagingTypes.eventTypeToActionString (MessagingTypes.EventType.EVENT_CMD_ON_START_RESULT) ) ) {
            onSipManagerStartResult( intent );
        }
        else if ( action.equals(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_CMD_ON_STOP_RESULT)) ) {
            onSipManagerStopResult( intent );
        }
        else if ( action.equals(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_CMD_ON_ACCOUNT_ADD_RESULT)) ) {
            onAccountAddResult( intent );
        }
        else if ( action.equals(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_APPLICATION_ENTERING_FOREGROUND)) ) {
            onApplicationEnteringForeground();
        }
        else if ( action.equals(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_APPLICATION_LEAVING_FOREGROUND)) ) {
            onApplicationLeavingForeground();
        }
        else {
            ManagedLog.w( "SipService", "Unknown Intent received : %s", intent.getAction() );
        }
    }

    public void receiveRPC( String message )
    {
        ManagedLog.d( "SipService", "receiveRPC" );

        writeToast( "Service: RPC received : " + message );
    }

    @Override
    public void sipManagerUpdateIpAddress()
    {
        ManagedLog.d( "SipService", "sipManagerUpdateIpAddress() Updating SipManager IP address...");

        NativeInterface.sipManagerUpdateIpAddress( "" );
    }

    @Override
    public void sipManagerLostIpAddress()
    {
        ManagedLog.d( "SipService", "sipManagerLostIpAddress() Updating SipManager IP address...");

        NativeInterface.sipManagerLostIpAddress( "" );
    }


    // ---------- STARTING/RESTARTING/STOPPING ----------

    @Override
    public void sipManagerRestart( String commandIdentifierForCancelling, SipManagerRestartCommandQueue.RestartReason restartReason )
    {
        // A restart requested through the service interface queues a FULL_RESTART with no setting
        // overrides or extra parameters. The identifier is what a later cancel refers to.
        restartCommandQueue.addRestartCommandToQueue(
                SipManagerRestartCommand.Type.FULL_RESTART,
                restartReason,
                commandIdentifierForCancelling,
                null,
                null,
				null );

        new CurrentAccountSettings(ApplicationBase.getSettingsAccessor());
    }

    /**
     * Always returns true. Success or failure of the native stop is reported through the restart
     * queue and the ready state instead.
     */
    @Override
    public boolean sipManagerStop( String commandIdentifier, SipManagerRestartCommandQueue.RestartReason restartReason )
    {
        // A null identifier becomes "" so the log line and the native stop call never receive
        // null.
        if ( commandIdentifier == null ) {
            commandIdentifier = "";
        }

        ManagedLog.iTagged( "SipService", "LIFECYCLE", "sipManagerStop() Stopping SipManager (commandIdentifier = %s)...", commandIdentifier );

        stopOsTimerBasedKeepAliveIfAvailable();

        // A stop caused by a network change keeps the permanent wakelock and wifilock held, so the
        // restart that follows does not lose them. Every other reason releases both locks.
        if ( restartReason != SipManagerRestartCommandQueue.RestartReason.NETWORK_STATE_CHANGED ) {

	        ManagedLog.v( "SipService", "[WAKELOCK] sipManagerStop() Stopping permanent wakelock and wifilock...");
	        stopPermanentWakelock();
	        stopPermanentWifilock();

        }
        else {

            ManagedLog.v( "SipService", "[WAKELOCK] sipManagerStop() we are stopping because of a network change. Will RETAIN permanent wakelock and wifilock!");

        }

        // The setter's return value decides the reset: wrapped interaction is switched back off
        // only if this call returned true. A caller that had already allowed it keeps it allowed
        // after the native stop.
        boolean needToEndWrappedInteraction = InteractionMonitoring.setWetherWrappedInteractionIsCurrentlyAllowed( true );
        int result = NativeInterface.sipManagerStop(true, commandIdentifier);

        if ( needToEndWrappedInteraction ) {
            InteractionMonitoring.setWetherWrappedInteractionIsCurrentlyAllowed( false );
        }

        // A non-zero native result is an error code and goes to the restart queue. The method
        // still returns true either way, so callers cannot detect the failure from the return
        // value.
        if ( result != 0 ) {

            ManagedLog.w( "SipService", "sipManagerStop() NativeInterface.sipManagerStop() error " + result);
            writeToast("Service: exiting SIP failed...");

            restartCommandQueue.onSipManagerStopError( result );

        }
        else {

            // Update the readyState internal to simulate the result of the service being successfully stopped...

            boolean needToEndWrappedInteraction2 = InteractionMonitoring.setWetherWrappedInteractionIsCurrentlyAllowed( true );
            // A successful native stop does not report readiness here, so ready state 0 is pushed
            // through the native callback path by hand. It uses the same allow/reset rule as the
            // stop call above.
            NativeInterface.onReadyStatusChanged( 0 );
            if ( needToEndWrappedInteraction2 ) {
                InteractionMonitoring.setWetherWrappedInteractionIsCurrentlyAllowed( false );
            }

        }

        ManagedLog.i( "SipService", "sipManagerStop() Done!");

        return true;
    }

    @Override
    public boolean validateNetwork( SipManagerRestartCommandQueue.RestartReason restartReason ) {

        SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();
        CurrentNetworkSettings currentNetworkSettings = new CurrentNetworkSettings(settingsAccessor);

        // The network binding is refreshed before any reason check, so it is updated even for the
        // reasons that return early.
        serviceConnectivityManager.updateNetworkBinding(currentNetworkSettings);

        switch (restartReason) {

            // Wave recording starts without any network check, and it leaves the preferred network
            // description unchanged.
            case WAVE_RECORDING:

                // Starting for message recording isn't dependent on the network state.
                ManagedLog.iTagged("SipService", "LIFECYCLE", "validateNetwork() Starting SipManager for Wave Recording without checking DesiredNetworkConnectionType!");
                return true;

            // This reason widens the preferred network to ANY and reports the network as valid,
            // bypassing the lock check below.
            case OVERRIDE_DISABLED_STATE_NETWORK_LOCK:

                ManagedLog.iTagged("SipService", "LIFECYCLE", "validateNetwork() Overriding check/restriction for preferred network");
                serviceConnectivityManager.updatePreferredNetworkDescription(CurrentNetworkSettings.PreferredNetworkDescription.ANY, true);
                return true;

            default:
                break;
        }

        // Inside the preferred network the configured description applies. Outside it, ANY is used
        // so that the lock check decides instead.
        if (NetworkProfileInteraction.isCurrentProfileInPreferredNetwork()) {

            serviceConnectivityManager.updatePreferredNetworkDescription(currentNetworkSettings.getPreferredNetworkDescription(), true);

        } else {

            serviceConnectivityManager.updatePreferredNetworkDescription(CurrentNetworkSettings.PreferredNetworkDescription.ANY, true);

        }

        // Valid only if the profile is not locked for being outside its preferred network and at
        // least one current address exists. An empty address list always fails.
        return !NetworkProfileInteraction.isCurrentProfileUsageLockedBecauseOutsidePreferredNetwork() && !serviceConnectivityManager.getCurrentAddresses().isEmpty();
    }

}
