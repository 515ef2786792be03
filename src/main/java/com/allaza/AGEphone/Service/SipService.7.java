package com.allaza.AGEphone.Service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Activity.Data.CallHistory.CallHistoryAccessor;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactAccessor;
import com.allaza.AGEphone.Activity.Data.Contacts.PhoneAppliContactSource;
import com.allaza.AGEphone.Activity.SipSettings.CurrentMediaSettings;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsTemplate;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsTemplateRepository;
import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider;
import com.allaza.AGEphone.Activity.SipStatus.CallStatus;
import com.allaza.AGEphone.Activity.SipStatus.SipStatus;
import com.allaza.AGEphone.Activity.SipStatus.SipTypes;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.ObjectMap;
import com.allaza.AGEphone.Helper.ObjectNotAccessibleException;
import com.allaza.AGEphone.Helper.VibrationTimer;
import com.allaza.AGEphone.JNI.NativeInterface;
import com.allaza.AGEphone.Messaging.MessagingSystem;
import com.allaza.AGEphone.Messaging.MessagingTypes;
import com.allaza.AGEphone.Messaging.ServiceEventIntent;
import com.allaza.AGEphone.Service.Helper.FileStorageSupervisor;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import java.security.InvalidParameterException;

/**
 * Service that forwards commands from intents to NativeInterface. It also processes SIP core
 * events in a fixed order: update current status, run event-specific actions, run custom handlers,
 * show notifications, update the last status, then run account lifecycle callbacks.
 */
public class SipService extends Service implements GlobalClassAccess.SipServiceInterface, ApplicationBase.ApplicationUserInterface
{
    /**
     * These are two snapshots. currentSipStatus gets each event at the start of handleEvent.
     * lastSipStatus gets it only at the end, so while handleEvent runs it still holds the state
     * from before the event.
     */
    public SipStatus currentSipStatus = new SipStatus();
    public SipStatus lastSipStatus = new SipStatus();

    /**
     * -1 means no account. It is set on registration success or on an add result. It is reset to
     * -1 only by a remove result for this same id.
     */
    protected int sipAccountId = -1;

    /**
     * This is cleared together with sipAccountId and currentAccountAdditionalParams when the
     * current account is removed.
     */
    private ObjectMap<SettingPaths.ProfileSettingPath> currentAccountProfileSettingOverrides = null; // profile settings to be overridden after account was created on sip core
    private Bundle currentAccountAdditionalParams = null;

    private SipServiceState sipServiceState = null;

    /**
     * Cleared when an outgoing call is placed, or when a dial result has a nonzero status code.
     */
    private boolean isWaitingForDialResult = false;

    private VibrationTimer vibrationTimer;

    private UnansweredCommandHandler unansweredCommandHandler = new UnansweredCommandHandler();

    public void sipManagerZrtpUnenrollFromPbx(Intent intent)
    {
        // parse command parameters...

        int zrtpEnrolledPbxId = intent.getIntExtra("zrtpEnrolledPbxId", -100);
        // getStringExtra returns null when the extra is absent. No check is made here, so null is
        // passed on.
        String referenceIdentifier = intent.getStringExtra("referenceIdentifier");

        // check whether all parameters available...

        if (zrtpEnrolledPbxId == -100)
        {
            writeToast(String.format("Service: sipManagerZrtpEnrollToPbx() missing parameter"));
            return;
        }

        // dispatch command (by calling corresponding command processing function for it)...

        NativeInterface.sipManagerZrtpEnrollToPbx(zrtpEnrolledPbxId, referenceIdentifier);
    }

    /**
     * referenceIdentifier is not checked and is null when the extra is absent.
     */
    public void sipManagerZrtpGetListOfEnrolledPbxs(Intent intent)
    {
        // parse command parameters...

        String referenceIdentifier = intent.getStringExtra("referenceIdentifier");

        // dispatch command (by calling corresponding command processing function for it)...

        NativeInterface.sipManagerZrtpGetListOfEnrolledPbxs(referenceIdentifier);
    }

    public void sipManagerParkSlotPark(Intent intent)
    {
        // All parameters are read before the native call, so a missing one stops the command
        // before anything is dispatched.
        try
        {
            int callId = MessagingSystem.getInt(intent, "callId");
            String parkSlotId = MessagingSystem.getString(intent, "parkSlotId");
            String parkParkSpecialNumber = MessagingSystem.getString(intent, "parkParkSpecialNumber");
            String referenceIdentifier = MessagingSystem.getString(intent, "referenceIdentifier");

            ManagedLog.d("SipService", "sipParkCall(%d, %s, %s, %s)", callId, parkSlotId, parkParkSpecialNumber, referenceIdentifier);

            NativeInterface.sipManagerParkSlotPark(callId, parkSlotId, parkParkSpecialNumber, referenceIdentifier);
        }
        catch(InvalidParameterException e)
        {
            ManagedLog.e("SipService", "sipParkCall() failed, missing parameter");
        }
    }

    public void sipManagerParkSlotUnpark(Intent intent)
    {
        try
        {
            String parkSlotId = MessagingSystem.getString(intent, "parkSlotId");
            String parkUnparkSpecialNumber = MessagingSystem.getString(intent, "parkUnparkSpecialNumber");
            String referenceIdentifier = MessagingSystem.getString(intent, "referenceIdentifier");

            ManagedLog.d("SipService", "sipParkUnpark(%s, %s, %s)", parkSlotId, parkUnparkSpecialNumber, referenceIdentifier);

            NativeInterface.sipManagerParkSlotUnpark(parkSlotId, parkUnparkSpecialNumber, referenceIdentifier);
        }
        catch(InvalidParameterException e)
        {
            ManagedLog.e("SipService", "sipParkUnpark() failed, missing parameter");
        }
    }

    public void sendKeepAlive()
    {
        ManagedLog.v("SipService", "[KEEP_ALIVE] sendKeepAlive() Sending keep alive...");

        NativeInterface.sipManagerAccountSendKeepAlive();
    }

    /**
     * Unlike the park commands, nothing here catches InvalidParameterException from the getters,
     * so it reaches the caller.
     */
    public void sipManagerRtpStreamStart(Intent intent)
    {
        NativeInterface.nativeSipManagerRtpStreamStart(
                MessagingSystem.getString(intent, "localAddress"),
                MessagingSystem.getString(intent, "remoteAddress"),
                MessagingSystem.getBoolean(intent, "record"),
                MessagingSystem.getBoolean(intent, "loopback"));
    }

    public void sipManagerRtpStreamStart(String localAddress, String remoteAddress, boolean record, boolean loopback)
    {
        ManagedLog.v("SipService", "sipManagerRtpStreamStart() Starting rtp stream...");

        NativeInterface.nativeSipManagerRtpStreamStart(localAddress, remoteAddress, record, loopback);
    }

    public void sipManagerRtpStreamStop()
    {
        ManagedLog.v("SipService", "sipManagerRtpStreamStop() Stopping rtp stream...");

        NativeInterface.nativeSipManagerRtpStreamStop();
    }

    /**
     * Only writes to the debug log.
     */
    @SuppressWarnings("UnusedDeclaration")
    public void writeToast(String text)
    {
        ManagedLog.d("SipService", text);
    }

    ////////////////////////////////////////////////////////////////////////////////////
    // event callback...
    ///////////////////////////////////////////////////////////////////////////////////

    @Override
    public void handleEvent(Intent eventIntent)
    {
        // Both mappings must contain every event type delivered here. A missing entry yields null,
        // and switching on a null enum throws NullPointerException.
        MessagingTypes.EventType eventType = (MessagingTypes.EventType) eventIntent.getSerializableExtra("eventType");

        MessagingTypes.EventGroup eventGroup = MessagingTypes.mappingEventTypeToEventGroup.get(eventType);
        MessagingTypes.EventCategory eventCategory = MessagingTypes.mappingEventTypeToEventCategory.get(eventType);

        ManagedLog.logIntent("SipService", "handleEventByInstance()", eventIntent);

        // update current sip status by event data (if needed)...

        switch (eventCategory)
        {
            case SIP_NOTIFICATION:

                switch (eventGroup)
                {
                    case ACCOUNT_SPECIFIC:

                        currentSipStatus.updateAccountStatus(eventIntent);
                        break;

                    case CALL_SPECIFIC:

                        // The incoming call is skipped here on purpose. It is applied later in the
                        // incoming branch, after the busy check and after the reject marker is put
                        // on the intent. That way the busy check sees the status without the new
                        // call, and the stored call status records whether it was rejected.
                        if(eventType != MessagingTypes.EventType.EVENT_ON_CALL_INCOMING)
                        {
                            currentSipStatus.updateCallStatus(eventIntent);
                            sipServiceState.updateOverallCallState();
                        }
                        break;

                    case PARK_SPECIFIC:

                        currentSipStatus.updateParkStatus(eventIntent);
                        break;
                }
                break;

            // Command confirmations do not change the SIP status. They only resolve pending
            // commands.
            case SIP_COMMAND_CONFIRMATION:

                unansweredCommandHandler.handleAnsweredCommand(eventIntent);
                break;
        }

        // apply special event related actions...

        // handle account specific events...

        switch (eventGroup)
        {
            case ACCOUNT_SPECIFIC:

                // some special event handling...

                if (
                        (eventType == MessagingTypes.EventType.EVENT_ON_ACCOUNT_REGISTRATION_SUCCESSFUL) ||
                        (eventType == MessagingTypes.EventType.EVENT_CMD_ON_ACCOUNT_ADD_RESULT) ||
                        (eventType == MessagingTypes.EventType.EVENT_CMD_ON_ACCOUNT_REMOVE_RESULT))
                {
                    // Read only for these three event types. InvalidParameterException from getInt
                    // is not caught in this method.
                    int accountId = MessagingSystem.getInt(eventIntent, "accountId");

                    // on registration success...

                    if (eventType == MessagingTypes.EventType.EVENT_ON_ACCOUNT_REGISTRATION_SUCCESSFUL)
                    {
                        // store sip account id for further usage...

                        sipAccountId = accountId;

                        // register park slots if the park manager is available...

                        GlobalClassAccess.ParkManagerInterface parkManagerInterface = GlobalClassAccess.getParkManager();

                        // Park slots are registered only when a park manager is available.
                        // Otherwise registration success just stores the id.
                        if (parkManagerInterface.isValid())
                        {
                            parkManagerInterface.getParkManager().registerSipParkSlots();
                        }
                    }

                    // on account add result...

                    if (eventType == MessagingTypes.EventType.EVENT_CMD_ON_ACCOUNT_ADD_RESULT)
                    {
                        ManagedLog.iTagged("SipService", "LIFECYCLE", "Account added (accountId: %d)", accountId);

                        // store sip account id for further usage...

                        sipAccountId = accountId;
                    }
                    
                    // on account remove result...
                    
                    if(eventType == MessagingTypes.EventType.EVENT_CMD_ON_ACCOUNT_REMOVE_RESULT)
                    {
                        // A remove result for a different account id leaves the current id,
                        // overrides and params untouched.
                        if(sipAccountId == accountId)
                        {
                            // sip account removed, reset global sip account id...

                            sipAccountId = -1;

                            // reset account properties...

                            currentAccountProfileSettingOverrides = null;
                            currentAccountAdditionalParams = null;
                        }
                    }
                }
                break;

            case CALL_SPECIFIC:
                
                switch (eventType)
                {
                    case EVENT_ON_CALL_INCOMING:
                        
                        ManagedLog.d("SipService", "[AUDIO_MONITORING] OnCallIncoming()");

                        // reject incoming call if busy...

                        boolean isIncomingCallRejected = false;

                        int callId = MessagingSystem.getCallId(eventIntent);

                        SettingsTemplate settingsTemplate = SettingsTemplateRepository.getCurrentTemplate(ApplicationBase.getSettingsAccessor());

                        try
                        {
                            if (settingsTemplate != null)
                            {
                                // The busy decision is made on currentSipStatus before this call
                                // is added. It also uses the legacy call state and the template's
                                // reject condition.
                                if (shouldRejectIncomingCallBecauseBusy(currentSipStatus, LegacyCallHandler.isLegacyCallActive(), settingsTemplate.getRejectIncomingCallCondition()))
                                {
                                    NativeInterface.sipManagerCallRejectWithResponseCodeBusy(callId, ""); // respond with 'busy'
                                    isIncomingCallRejected = true;

                                    // store identifier that incoming call was rejected...

                                    eventIntent.putExtra("IDENTIFIER_WAS_REJECT_INCOMING_CALL", true); // just an identifer; value parameter is not needed
                                }
                            }
                            else
                            {
                                // A missing template is reported through ErrorManager. The call
                                // then proceeds as not rejected.
                                throw new ObjectNotAccessibleException("settingsTemplate");
                            }
                        }
                        catch(ObjectNotAccessibleException e)
                        {
                            // cannot evaluate whether to reject the incoming call...

                            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, "SipService", e);
                        }

                        // Applied only now, so the reject marker is part of the stored call
                        // status.
                        currentSipStatus.updateCallStatus(eventIntent);
                        sipServiceState.updateOverallCallState();

                        if (!isIncomingCallRejected)
                        {
                            // get call's OperationType...

                            SipTypes.OperationType operationType = SipTypes.OperationType.DEFAULT_VALUE;

                            try
                            {
                                CallDataProvider callData = currentSipStatus.getCallData(callId);
                                operationType = callData.getOperationType();
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }

                            // 180 is the SIP Ringing provisional response. It is sent only for
                            // MANUAL operation type calls.
                            if (operationType == SipTypes.OperationType.MANUAL)
                            {
                                // send '180 ringing' response code now...

                                NativeInterface.sipManagerCallAnswerWithResponseCodeCustom(callId, 180, "");

                                // start vibration timer on first incoming call...

                                if(currentSipStatus.getCallStatus().getBusyCallCountWithoutFilteredCalls() <= 1)
                                {
                                    // explicitly raise call for sound, because we set it to ringing early...

                                    NativeInterface.sipManagerSoundSetActiveCallForSound(callId, "");

                                    // load vibrate mode from contact information of the caller...

                                    CallDataProvider callData = currentSipStatus.getCallData(callId);

                                    // When this source is in use, the default vibrate mode starts
                                    // at once with no contact lookup. Otherwise the mode comes
                                    // from an asynchronous lookup by the caller's user id.
                                    if(PhoneAppliContactSource.isInUse())
                                    {
                                        // start vibrating immediately with the default vibrate mode

                                        if(vibrationTimer != null)
                                        {
                                            vibrationTimer.start();
                                        }
                                    }
                                    else
                                    {
                                        // start vibrating with the contact's vibrate mode taken asynchronously from contacts lookup

                                        ContactAccessor.specificContactLookupByPhoneNumberOrDefault(callData.getRemoteInfo().getUserId(), callData.getRemoteUserInfo())
                                                .addCallback((operation, result) -> {
                                                    // The lookup finishes later. Ringing is checked
                                                    // again, so a call that was answered or ended in the
                                                    // meantime does not start vibration.
                                                    if (currentSipStatus.getCallStatus().isRinging())
                                                    {
                                                        if (vibrationTimer != null)
                                                        {
                                                            vibrationTimer.start(result.contactData.getVibrateMode());
                                                        }
                                                    }
                                                });
                                    }

                                    // start notification sound for incoming call too...

                                    IncomingCallNotifier.start();
                                }
                            }
                            else
                            {
                                ManagedLog.i("SipService", "Call OperationType is NOT manual, will not send provisional response");
                            }
                        }

                        // Runs for every incoming call, including rejected ones.
                        disableWiFiIfNotUsed();
                        break;
                        
                    case EVENT_ON_CALL_OUTGOING_PLACED:
                        
                        ManagedLog.d("SipService", "[AUDIO_MONITORING] OnCallOutgoingPlaced()");
                        
                        isWaitingForDialResult = false;
                        break;
                        
                    case EVENT_ON_CALL_CONNECTING:
                        
                        ManagedLog.d("SipService", "[AUDIO_MONITORING] OnCallConnecting() Stopping vibration...");
                        
                        // Once the call connects, vibration and the ring notifier stop before the
                        // sound device is reconnected.
                        vibrationTimer.stop();
                        IncomingCallNotifier.stop();

                        // reconnect sound device if it was disconnected...

                        ManagedLog.d("SipService", "[AUDIO_MONITORING] OnCallConnecting() Connecting sound device if it was disconnected...");

                        ServiceAudioManager.connectSoundDeviceIfRequired();

                        disableWiFiIfNotUsed();
                        break;
                        
                    case EVENT_ON_CALL_WAS_CONNECTED_TO_ANSWERING_MACHINE:
                        
                        ManagedLog.d("SipService", "OnCallWasConnectedToAnsweringMachine()");
                        break;

                    case EVENT_ON_CALL_WAS_CONNECTED_TO_ANNOUNCE:

                        ManagedLog.d("SipService", "OnCallWasConnectedToAnnounce()");
                        break;

                    case EVENT_ON_CALL_OPERATION_TYPE_CHANGED:
                        
                        ManagedLog.d("SipService", "OnCallOperationTypeChanged()");
                        break;
                        
                    case EVENT_ON_CALL_DISCONNECTED:
                        
                        // Reuses the callId local declared in the incoming-call case, since all
                        // cases share one switch scope.
                        callId = MessagingSystem.getCallId(eventIntent);

                        ManagedLog.d("SipService", "[AUDIO_MONITORING] OnCallDisconnected()");
                        
                        // stop vibration and incoming call notification...

                        vibrationTimer.stop();
                        IncomingCallNotifier.stop();

                        // write call data to calling history...
                        
                        try
                        {
                            CallDataProvider disconnectedCallData = currentSipStatus.getCallStatus().getData(callId);

                            if(disconnectedCallData.isValid())
                            {
                                if(AGEphoneProfile.useCallHistory())
                                {
                                    // Conversion is requested only when a file name exists, the
                                    // duration is above 0 and the recorder type is PCM_WAVE. The
                                    // history entry is written either way, after the request.
                                    if ((disconnectedCallData.getRecordingFileName().length() > 0) && (disconnectedCallData.getRecordingDuration() > 0))
                                    {
                                        CurrentMediaSettings currentMediaSettings = new CurrentMediaSettings(ApplicationBase.getSettingsAccessor());

                                        if (currentMediaSettings.getRecorderType() == SipTypes.RecorderType.PCM_WAVE)
                                        {
                                            // convert call's recording to OGG file...

                                            ManagedLog.i("SipService", "OnCallDisconnected() RecorderType was PCM_WAVE. Will convert to OGG now...");

                                            NativeInterface.sipManagerSoundConvertWaveFileToOggFile(disconnectedCallData.getRecordingFileName(), true, disconnectedCallData.getSipCallId());
                                        }
                                    }

                                    // add call history entry...
                                    
                                    CallHistoryAccessor.addCallToHistory(disconnectedCallData);
                                }
                            }
                            else
                            {
                                ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, "SipService", "Disconnected call does not have valid call data, unable to create history entry");
                            }

                            
                            // schedule file storage check for recorded calls...

                            if (disconnectedCallData.wasRecorded())
                            {
                                FileStorageSupervisor.scheduleCheckTaskByConditions();
                            }

                            // re-enable the wifi in case it was disabled during the call...

                            reenableWiFi();
                        }
                        catch(InvalidParameterException e)
                        {
                            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, "SipService", "Error while creating history entry for disconnected call");
                        }
                        break;
                        
                    case EVENT_ON_CONFERENCE_UPDATE:
                        
                        ManagedLog.d("SipService", "onConferenceUpdate()");
                        break;
                        
                    case EVENT_ON_CONFERENCE_RECORDING:
                
                        ManagedLog.d("SipService", "onConferenceRecording()");
                        break;
                        
                    case EVENT_ON_CONFERENCE_STREAMING:
                
                        ManagedLog.d("SipService", "onConferenceStreaming()");
                        break;
                        
                    case EVENT_CMD_ON_CALL_DIAL_RESULT:
                        
                        ManagedLog.d("SipService", "onCallDialResult()");
                        
                        int statusCode = MessagingSystem.getStatusCode(eventIntent);
                        
                        // A status code of 0 leaves the flag set until the outgoing-placed event
                        // clears it.
                        if (statusCode != 0)
                        {
                            // dialing has failed...
                            
                            isWaitingForDialResult = false;
                        }
                        break;
                }
                break;

            case PARK_SPECIFIC:

                switch (eventType)
                {
                    case EVENT_ON_PARK_SLOT_MONITORING_STARTED:
                    case EVENT_ON_PARK_SLOT_MONITORING_STOPPED:
                    case EVENT_ON_PARK_STATUS_UPDATE:

                        String parkSlotId;

                        try
                        {
                            parkSlotId = MessagingSystem.getString(eventIntent, "parkSlotId");
                        }
                        catch (InvalidParameterException e)
                        {
                            // park data in intent missing or invalid...

                            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, "SipService", "handling park status update callback failed, missing parameter");
                            // This leaves handleEvent as a whole, not just the switch. For such an
                            // event, custom handlers, NotificationManager, the lastSipStatus
                            // update and the account callbacks at the end all do not run.
                            return;
                        }

                        switch (eventType)
                        {
                            case EVENT_ON_PARK_SLOT_MONITORING_STARTED:

                                // The park manager receives currentSipStatus's park status, which
                                // was already updated at the top of handleEvent.
                                GlobalClassAccess.getParkManager().onSipParkSlotMonitoringStarted(parkSlotId, currentSipStatus.getParkStatus());

                                break;

                            case EVENT_ON_PARK_SLOT_MONITORING_STOPPED:

                                GlobalClassAccess.getParkManager().onSipParkSlotMonitoringStopped(parkSlotId, currentSipStatus.getParkStatus());
                                break;

                            case EVENT_ON_PARK_STATUS_UPDATE:

                                GlobalClassAccess.getParkManager().onSipParkStatusUpdate(parkSlotId, currentSipStatus.getParkStatus());
                                break;
                        }
                        break;
                }
        }

        // handle other events...

        switch (eventGroup)
        {
            case OTHER:

                switch (eventType)
                {
                    case EVENT_ON_CALL_FILTERED:

                        // Filtered calls go to history only when the profile enables it, and only
                        // for the BUSY, HAS_VIDEO and CALLING_RULES reasons.
                        if (AGEphoneProfile.isWriteCallHistoryForFilteredCalls())
                        {
                            try
                            {
                                int outerCallId = MessagingSystem.getCallId(eventIntent);
                                SipTypes.FilterReason filterReason = SipTypes.FilterReason.fromInt(MessagingSystem.getInt(eventIntent, "filterReason"));

                                ManagedLog.d("SipService", "OnCallFiltered() call_id = %d, reason = %s", outerCallId, filterReason.name());

                                switch (filterReason)
                                {
                                    case BUSY:
                                    case HAS_VIDEO:
                                    case CALLING_RULES:

                                        // add call history entry...

                                        ManagedLog.d("SipService", "OnCallFiltered() Writing filtered call %d to call history...", outerCallId);

                                        // Call data is read from the event intent itself, not from
                                        // currentSipStatus.
                                        CallDataProvider filteredCallData = CallStatus.readFromIntent(eventIntent).getData(outerCallId);

                                        if (filteredCallData.isValid())
                                        {
                                            CallHistoryAccessor.addCallToHistory(filteredCallData);
                                        }
                                        else
                                        {
                                            ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, "SipService", "Filtered call does not have valid call data, unable to create history entry");
                                        }
                                        break;

                                    default:

                                        ManagedLog.d("SipService", "OnCallFiltered() NOT writing filtered call %d to call history.", outerCallId);
                                        break;
                                }
                            }
                            catch (InvalidParameterException e)
                            {
                                // this should normally not happen...

                                ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, "SipService", "Error while creating history entry for disconnected call");
                            }
                        }
                        break;
                }
        }

        // call registered external event handlers...

        boolean cancelled = false;

        // Custom handlers are called only for intents recognized as service event intents. A
        // cancel suppresses only the notification. The state updates and account callbacks below
        // still run.
        if (!customEventHandlerCollection.isEmpty())
        {
            if (ServiceEventIntent.isServiceEventIntent(eventIntent))
            {
                // get more readable event intent class than plain intent object...

                ServiceEventIntent serviceEventIntent = new ServiceEventIntent(eventIntent);

                cancelled = customEventHandlerCollection.informListeners(serviceEventIntent);

                if (cancelled)
                {
                    ManagedLog.i("SipService", "handleEventByInstance() event was cancelled by custom event handlers");
                }
            }
        }

        // show dialog or notification...

        if (!cancelled)
        {
            NotificationManager.handleEvent(eventIntent, this, false);
        }
        else
        {
            ManagedLog.i("SipService", "handleEventByInstance() event was cancelled");
        }

        // update state objects as the last action...

        switch (eventCategory)
        {
            case SIP_NOTIFICATION:

                switch (eventGroup)
                {
                    case ACCOUNT_SPECIFIC:

                        lastSipStatus.updateAccountStatus(eventIntent);
                        break;

                    case CALL_SPECIFIC:

                        // update last OverallCallState

                        CallStatus.OverallCallState newOverallCallState = currentSipStatus.getCallStatus().getOverallCallState();
                        // Both states must be read before lastSipStatus is updated below. If
                        // lastSipStatus were updated first, both values would match and
                        // onOverallCallStateChanged would never fire.
                        CallStatus.OverallCallState lastOverallCallState = lastSipStatus.getCallStatus().getOverallCallState();

                        if (newOverallCallState != lastOverallCallState)
                        {
                            // call state has changed...

                            onOverallCallStateChanged(newOverallCallState, lastOverallCallState);
                        }

                        // handle state update for last status for next 'hasChanged' check...

                        lastSipStatus.updateCallStatus(eventIntent);
                        break;

                    case PARK_SPECIFIC:

                        lastSipStatus.updateParkStatus(eventIntent);
                        break;
                }
                break;
        }

        // additional sip manager event specific actions...

        if (eventType == MessagingTypes.EventType.EVENT_ON_ACCOUNT_REGISTRATION_SUCCESSFUL)
        {
            ManagedLog.i("SipService", "Service received " + MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_ON_ACCOUNT_REGISTRATION_SUCCESSFUL));

            onAccountRegistrationSuccessful(eventIntent);
        }
        else if (eventType == MessagingTypes.EventType.EVENT_ON_ACCOUNT_UNREGISTER)
        {
            ManagedLog.i("SipService", "Service received " + MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_ON_ACCOUNT_UNREGISTER));

            onAccountUnregister(eventIntent);
        }
        else if(eventType == MessagingTypes.EventType.EVENT_ON_ACCOUNT_SERVER_SET_SWITCH)
        {
            ManagedLog.i("SipService", "Service received " + MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_ON_ACCOUNT_SERVER_SET_SWITCH));

            onAccountServerSetSwitch(eventIntent);
        }
    }

    // SipServiceInterface...
    @Override
    public SipStatus getCurrentSipStatus()
    {
        // Returns the live field, so callers see later updates made by handleEvent.
        return currentSipStatus;
    }

    // SipServiceInterface...
    @Override
    public SipStatus getLastSipStatus()
    {
        return lastSipStatus;
    }

    // SipServiceInterface...
    @Override
    public SipServiceState getSipServiceState()
    {
        return sipServiceState;
    }
}
