/*
 * Builds Intents for the third-party interface: a call-info Intent from a CallDataProvider, a
 * ready-state Intent with the current profile identifier, an overall-call-state Intent, and two
 * extra-free Intents for service destruction and crashes. Internal enums are translated by private
 * switch helpers into ThirdPartyInterface codes or strings before being attached as extras.
 * Invalid input is logged and yields null from the call-info and call-state builders, but an
 * Intent without an action from the ready-state builder.
 */
package com.allaza.AGEphone.Service.ThirdParty;

import android.content.Intent;
import android.os.Bundle;

import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider;
import com.allaza.AGEphone.Activity.SipStatus.CallStatus;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Service.SipServiceState;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.SettingsAccessor;

/**
 * This class contains static helpers creating the third party notification intents
 */
public class ThirdPartyNotifications {
    private static final String LOG_TAG = ThirdPartyNotifications.class.getSimpleName();

    /**
     * Returns null whenever the bundle builder rejects the data (null data, call id -1 or an
     * unmapped call state). Otherwise every bundle entry becomes an extra of an ACTION_CALL_INFO
     * Intent.
     */
    public static Intent createCallInfoIntentOrNull(final CallDataProvider callData) {
        final Bundle callInfo = callDataToCallinfoBundleOrNull(callData);
        if (callInfo == null) {
            return null;
        }

        final Intent callInfoIntent = new Intent(ThirdPartyInterface.ACTION_CALL_INFO);
        callInfoIntent.putExtras(callInfo);
        return callInfoIntent;
    }

    /**
     * Creates a {@link ThirdPartyInterface#ACTION_READY_STATE} Intent.
     *
     * The attached current profile is taken from the application's SettingsAccessor
     *
     * @param pReadyState The SIP Service readiness state
     * @return A ThirdPartyInterface#ACTION_READY_STATE {@link Intent}
     */
    public static Intent createReadyStateIntent(final SipServiceState.ReadyState pReadyState) {
        // Fallback identifier used when the application has no SettingsAccessor.
        final ProfileUniqueIdentifier invalidUniqueId = ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID;
        if (pReadyState == null) {
            ManagedLog.e(LOG_TAG, "createReadyStateIntent() readyState is Null");
            // An Intent without action or extras is returned instead of null, so callers always
            // receive an object.
            return new Intent();
        }
        // Example: DISABLED and NOT_READY both become READY_STATE_NOT_READY, and any state the
        // helper does not list gives -1.
        final int readyStateCode = internalReadyStateToThirdPartyReadyState(pReadyState);
        if(readyStateCode == -1) {
            ManagedLog.e(LOG_TAG, "createReadyStateIntent() readyStateCode is INVALID");
            return new Intent();
        }

        final SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();
        final ProfileUniqueIdentifier profileUniqueIdentifier = settingsAccessor != null? settingsAccessor.readCurrentProfileUniqueId(): invalidUniqueId;

        final Intent readyStateIntent = new Intent(ThirdPartyInterface.ACTION_READY_STATE);
        readyStateIntent.putExtra(ThirdPartyInterface.IDENTIFIER_READY_STATE, readyStateCode);
        // The profile identifier is sent in its string form, not as the object.
        readyStateIntent.putExtra(ThirdPartyInterface.IDENTIFIER_CURRENT_PROFILE, profileUniqueIdentifier.toString());

        return readyStateIntent;
    }

    /**
     * Returns null for a null state or one the helper does not map, so callers must check before
     * sending.
     */
    public static Intent createOverallCallStateIntentOrNull(final CallStatus.OverallCallState pOverallCallState) {
        if(pOverallCallState == null) {
            ManagedLog.e(LOG_TAG, "createOverallCallStateIntentOrNull() callState is Null");
            return null;
        }

        final String callStateValue = internalOverallCallStateToThirdPartyOverallCallState(pOverallCallState);
        if(callStateValue == null) {
            ManagedLog.e(LOG_TAG, "createOverallCallStateIntentOrNull() callStateValue is INVALID");
            return null;
        }

        final Intent overallCallStateIntent = new Intent(ThirdPartyInterface.ACTION_OVERALL_CALL_STATE);
        overallCallStateIntent.putExtra(ThirdPartyInterface.IDENTIFIER_OVERALL_CALL_STATE, callStateValue);

        return overallCallStateIntent;
    }

    /**
     * Carries only its action; no extras are attached.
     */
    public static Intent createOnSipServiceDestroyedIntent() {
        return new Intent(ThirdPartyInterface.ACTION_ON_SIP_SERVICE_DESTROYED);
    }

    public static Intent createOnCrashIntent() {
        return new Intent(ThirdPartyInterface.ACTION_ON_CRASH);
    }

    private static Bundle callDataToCallinfoBundleOrNull(final CallDataProvider callData) {
        if(callData == null) {
            ManagedLog.e(LOG_TAG, "callDataToCallinfoBundle() callData is Null");
            return null;
        }

        final int callId = callData.getCallId();
        // -1 marks a call without a valid id, so no bundle is built for it.
        if(callId == -1) {
            ManagedLog.e(LOG_TAG, "callDataToCallinfoBundle() callId is INVALID");
            return null;
        }

        // The direction enum's string form is passed through unchanged, unlike the call state,
        // which is translated.
        final String callDirection = callData.getCallDirection().toString();
        final String callState = internalCallStateToThirdPartyCallState(callData.getCallState());

        if(callState == null) {
            ManagedLog.e(LOG_TAG, "callDataToCallinfoBundle() callState is INVALID");
            return null;
        }

        final String applicationId = callData.getCustomData();
        final String remoteSipAddress = callData.getRemoteInfo().getUri();
        final long callStartedTimestamp = callData.getCallStartedTimestamp();
        // A duration of 0 and an empty path are sent unless the ended-call branch below replaces
        // them.
        long callConnectDuration = 0;
        String callRecordFilePath = "";

        final Bundle callInfoBundle = new Bundle();

        // IDLE is treated as the ended call, and only then is the duration key added at all.
        // Example: an ended missed call gets duration 0, an ended answered call gets
        // getConnectDuration(), and a still-active call carries no duration key.
        if(callData.getCallState().equals(CallDataProvider.CallState.IDLE)) {
            if (!callData.isMissedCall()) {
                // Call duration value for an answered call
                callConnectDuration = callData.getConnectDuration();
            }
            callInfoBundle.putLong(ThirdPartyInterface.IDENTIFIER_CALL_CONNECT_DURATION, callConnectDuration);

            // The recording file name is exposed only when the recording lasted longer than zero;
            // otherwise the path stays empty.
            if (callData.getRecordingDuration() > 0) {
                callRecordFilePath = callData.getRecordingFileName();
            }
        }
        // The path key is always present, holding an empty string for active calls or for ended
        // calls without a recording.
        callInfoBundle.putString(ThirdPartyInterface.IDENTIFIER_CALL_RECORD_FILE_PATH, callRecordFilePath);

        callInfoBundle.putString(ThirdPartyInterface.IDENTIFIER_CALL_DIRECTION, callDirection);
        callInfoBundle.putString(ThirdPartyInterface.IDENTIFIER_CALL_STATE, callState);
        callInfoBundle.putString(ThirdPartyInterface.IDENTIFIER_APPLICATION_ID, applicationId);
        callInfoBundle.putString(ThirdPartyInterface.IDENTIFIER_CALL_REMOTE_SIP_URI, remoteSipAddress);
        callInfoBundle.putLong(ThirdPartyInterface.IDENTIFIER_CALL_STARTED_TIMESTAMP, callStartedTimestamp);

        return callInfoBundle;
    }

    /**
     * Transform an internal ReadyState to a ThirdPartyInterface version.
     * @param readyState internal ReadyState
     * @return 0 for not ready, 1 for trying, 2 for ready or -1 if invalid
     */
    private static int internalReadyStateToThirdPartyReadyState(final SipServiceState.ReadyState readyState) {
        switch (readyState) {
            case DISABLED:
            case NOT_READY:
                return ThirdPartyInterface.READY_STATE_NOT_READY;
            case TRYING:
                return ThirdPartyInterface.READY_STATE_TRYING;
            case READY:
                return ThirdPartyInterface.READY_STATE_READY;
            default:
                return -1;
        }
    }

    /**
     * Only the four listed overall states are mapped; any other constant yields null.
     */
    private static String internalOverallCallStateToThirdPartyOverallCallState(final CallStatus.OverallCallState overallCallState) {
        switch (overallCallState) {
            case OVERALL_CALL_STATE_IDLE:
                return ThirdPartyInterface.OverallCallState.IDLE.toString();
            case OVERALL_CALL_STATE_TALKING:
                return ThirdPartyInterface.OverallCallState.TALKING.toString();
            case OVERALL_CALL_STATE_DIALING:
                return ThirdPartyInterface.OverallCallState.DIALING.toString();
            case OVERALL_CALL_STATE_RINGING:
                return ThirdPartyInterface.OverallCallState.RINGING.toString();
            default:
                return null;
        }
    }

    private static String internalCallStateToThirdPartyCallState(final CallDataProvider.CallState callState) {
        // HOLD and TALKING both report CONNECTED, and IDLE reports DISCONNECTED. Any other state
        // yields null and makes the call-info bundle fail.
        switch (callState) {
            case DIALING:
                return ThirdPartyInterface.CallState.DIALING.toString();
            case RINGING:
                return ThirdPartyInterface.CallState.RINGING.toString();
            case HOLD:
            case TALKING:
                return ThirdPartyInterface.CallState.CONNECTED.toString();
            case IDLE:
                return ThirdPartyInterface.CallState.DISCONNECTED.toString();
            default:
                return null;
        }
    }
}
