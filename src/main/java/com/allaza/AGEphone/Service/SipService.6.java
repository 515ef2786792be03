package com.allaza.AGEphone.Service;

import android.app.Service;
import android.content.Intent;
import android.text.TextUtils;
import com.allaza.AGEphone.Activity.SipStatus.SipTypes;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.VibrationTimer;
import com.allaza.AGEphone.JNI.NativeInterface;
import com.allaza.AGEphone.JNI.PrioritizedAudioRecord;
import com.allaza.AGEphone.Messaging.MessagingSystem;
import com.allaza.sipmanager.datatypes.CalledNumber;
import com.allaza.sipmanager.datatypes.DialParams;
import com.allaza.sipmanager.datatypes.StringToStringMultimap;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Map;

/**
 * Central service of AGEphone. Requests for calls, sound and conferences are read from intents here and forwarded
 * to the native SIP manager.
 */
public class SipService extends Service implements GlobalClassAccess.SipServiceInterface,
		ApplicationBase.ApplicationUserInterface {

	// The ID of the SIP account used for calls
	protected int sipAccountId = -1;

	// Set while a dial request is waiting for its result
	private boolean isWaitingForDialResult = false;

	/**
	 * Drives the ringing vibration; it is stopped whenever an incoming call is accepted.
	 */
	private VibrationTimer vibrationTimer;

	@Override
	public void sipManagerAccountReregisterAllAccountsIfTimeout(int timeout, boolean force) {
		ManagedLog.i("SipService", "sipManagerAccountReregisterAllAccountsIfTimeout() timeout = %d, force = %s",
				timeout, force);
		NativeInterface.sipManagerAccountReregisterAllAccountsIfTimeout(timeout, force);
	}

	@Override
	public void sipManagerAccountSwitchToWorkingServerSet(int startIndex) {
		ManagedLog.i("SipService", "sipManagerAccountSwitchToWorkingServerSet() startIndex = %d", startIndex);
		// The server set switch always applies to the account currently held by the service, with
		// an empty string as the last argument.
		NativeInterface.sipManagerAccountSwitchToWorkingServerSet(sipAccountId, startIndex, "");
	}

	/**
	 * Reads the dial request from the intent and forwards it to the typed overload. A missing
	 * prefix becomes an empty string, and null custom headers are allowed.
	 */
	public void sipManagerCallDial(Intent data) {
		String calledAddress = data.getStringExtra("calledAddress");
		String calledAddressPrefix = data.getStringExtra("calledAddressPrefix");
		String calledName = data.getStringExtra("calledName");
		String subject = data.getStringExtra("subject");

		boolean skipOutgoingCallingRules =
				data.getBooleanExtra("skipOutgoingCallingRules", false);

		@SuppressWarnings("unchecked")
		HashMap<String, String> customHeaders =
				(HashMap<String, String>) data.getSerializableExtra("customHeaders");

		String customData = data.getStringExtra("customData");
		String referenceIdentifier = data.getStringExtra("referenceIdentifier");

		// The boolean result of the typed dial is dropped here, so intent-based callers get no
		// success indication.
		sipManagerCallDial(calledAddress, calledAddressPrefix == null ? "" : calledAddressPrefix, calledName, subject,
				skipOutgoingCallingRules, customHeaders, customData, referenceIdentifier);
	}

	/**
	 * Builds DialParams and starts an outgoing call on the current account. Returns false when a
	 * dial is already pending, no account is available, the address is null, or the native dial
	 * does not return 0.
	 */
	public boolean sipManagerCallDial(String calledAddress, String calledAddressPrefix, String calledName,
			String subject, boolean skipOutgoingCallingRules, Map<String, String> customHeaders, String customData,
			String referenceIdentifier) {
		// While an earlier dial is still waiting for its result, every new dial is refused with
		// false, so only one dial can be in flight. The flag is set only after the native dial
		// returns 0.
		if (isWaitingForDialResult) {
			ManagedLog.iTagged("SipService", "CALL", "Service: calling failed, waiting dial result");
			return false;
		}

		// An account ID of -100 blocks dialing. Any other value, including the initial -1, is
		// passed on to the native layer unchanged.
		if (sipAccountId == -100) {
			ManagedLog.eTagged("SipService", "CALL", "Service: calling failed, no account available");
			return false;
		}

		if (calledAddress == null) {
			ManagedLog.eTagged("SipService", "CALL", "sipManagerCallDial() Service: calling failed, missing parameters");
			return false;
		}

		// CalledNumber is always given a non-null name; a missing name becomes an empty string.
		if (calledName == null) {
			calledName = "";
		}

		ManagedLog.d("SipService", "[AUDIO_MONITORING] sipManagerCallDial() Connecting sound device if it was disconnected...");
		// The sound device is reconnected before the native dial so that audio is ready when the
		// call is set up. This runs only after all early-return checks have passed.
		ServiceAudioManager.connectSoundDeviceIfRequired();

		// The Subject header goes into the multimap first, and the caller's headers follow.
		// Entries with a null key or a null value are dropped, because the native multimap gets
		// only complete pairs.
		StringToStringMultimap customHeadersMap = new StringToStringMultimap();
		if (!TextUtils.isEmpty(subject)) {
			customHeadersMap.emplace("Subject", subject);
		}
		if (customHeaders != null) {
			for (Map.Entry<String, String> entry : customHeaders.entrySet()) {
				if ((entry.getKey() != null) && (entry.getValue() != null)) {
					customHeadersMap.emplace(entry.getKey(), entry.getValue());
				}
			}
		}

		DialParams dialParams = new DialParams();
		dialParams.setCalledNumber(new CalledNumber(calledAddress, calledName));
		dialParams.setAccountId(sipAccountId);
		// The prefix and the custom data are set only when they are non-empty; null and "" are
		// both left out of DialParams.
		if (!TextUtils.isEmpty(calledAddressPrefix)) {
			dialParams.setPrefix(calledAddressPrefix);
		}
		dialParams.setSkipOutgoingCallingRules(skipOutgoingCallingRules);
		if (!TextUtils.isEmpty(customData)) {
			dialParams.setCustomData(customData);
		}
		dialParams.setCustomHeaders(customHeadersMap);

		ManagedLog.iTagged("SipService", "CALL", "sipManagerCallDial() Service: calling %s%s (%s)...",
				calledAddressPrefix, calledAddress, calledName);

		// The native call returns 0 on success. Only then is the service marked as waiting for the
		// dial result; on any other value the flag stays as it was and the caller gets false.
		if (0 == NativeInterface.sipManagerCallDial(dialParams, referenceIdentifier)) {
			isWaitingForDialResult = true;
			return true;
		} else {
			return false;
		}
	}

	public void sipManagerSoundSetActiveCallForSound(Intent data) {
		int callId;
		try {
			// MessagingSystem.getInt throws InvalidParameterException when the extra is missing or
			// invalid. Here it is rethrown unchecked, so a bad intent ends the handler with an
			// exception instead of being logged and ignored.
			callId = MessagingSystem.getInt(data, "callId");
		} catch (InvalidParameterException e) {
			throw new RuntimeException(e.getMessage());
		}

		String referenceIdentifier = data.getStringExtra("referenceIdentifier");
		NativeInterface.sipManagerSoundSetActiveCallForSound(callId, referenceIdentifier);
	}

	public void sipManagerSoundSetUserPreferredSpeakerRoute(Intent data) {
		// This default is never used. It is either replaced by the value from the intent or an
		// exception is thrown.
		SipTypes.SpeakerRoute speakerRoute = SipTypes.SpeakerRoute.INTERNAL;
		try {
			final int speakerRouteIndex = MessagingSystem.getInt(data, "speakerRoute");
			// The integer extra is mapped to a SpeakerRoute by fromInt, so it must be a value that
			// enum accepts.
			speakerRoute = SipTypes.SpeakerRoute.fromInt(speakerRouteIndex);
		} catch (InvalidParameterException e) {
			throw new RuntimeException(e.getMessage());
		}

		String referenceIdentifier = data.getStringExtra("referenceIdentifier");
		NativeInterface.sipManagerSoundSetUserPreferredSpeakerRoute(speakerRoute, referenceIdentifier);
	}

	public void sipManagerSoundSetAndApplyVolume(Intent data) {
		// The 0.0 defaults never reach the native layer. Both volumes are required, and a missing
		// one throws.
		float microphoneVolume = 0.0f;
		float speakerVolume = 0.0f;
		try {
			microphoneVolume = MessagingSystem.getFloat(data, "volumeMicrophone");
			speakerVolume = MessagingSystem.getFloat(data, "volumeSpeaker");
		} catch (InvalidParameterException e) {
			throw new RuntimeException(e.getMessage());
		}

		String referenceIdentifier = data.getStringExtra("referenceIdentifier");
		sipManagerSoundSetAndApplyVolume(microphoneVolume, speakerVolume, referenceIdentifier);
	}

	/**
	 * Forwards both volumes unchanged; no range check is done here.
	 */
	public void sipManagerSoundSetAndApplyVolume(float microphoneVolume, float speakerVolume, String referenceIdentifier) {
		NativeInterface.sipManagerSoundSetAndApplyVolume(microphoneVolume, speakerVolume, referenceIdentifier);
	}

	public void sipManagerSoundStartRecordingWaveFile(Intent data) {
		String referenceIdentifier = data.getStringExtra("referenceIdentifier");
		String fileName = data.getStringExtra("fileName");

		// The started-recording state in PrioritizedAudioRecord is reset before the native
		// recorder starts a new wave file.
		PrioritizedAudioRecord.resetStartedRecording();

		NativeInterface.sipManagerSoundStartRecordingWaveFile(fileName, referenceIdentifier);
	}

	public void sipManagerSoundStopRecordingWaveFile(Intent data) {
		String referenceIdentifier = data.getStringExtra("referenceIdentifier");
		NativeInterface.sipManagerSoundStopRecordingWaveFile(referenceIdentifier);
	}

	public void sipManagerSoundStartPlayingWaveFile(Intent data) {
		String referenceIdentifier = data.getStringExtra("referenceIdentifier");
		String fileName = data.getStringExtra("fileName");

		NativeInterface.sipManagerSoundStartPlayingWaveFile(fileName, referenceIdentifier);
	}

	public void sipManagerSoundStopPlayingWaveFile(Intent data) {
		String referenceIdentifier = data.getStringExtra("referenceIdentifier");
		NativeInterface.sipManagerSoundStopPlayingWaveFile(referenceIdentifier);
	}

	public void sipManagerSoundStartPlayingRingtone(Intent data) {
		String referenceIdentifier = data.getStringExtra("referenceIdentifier");
		String fileName = data.getStringExtra("fileName");

		NativeInterface.sipManagerSoundStartPlayingRingtone(fileName, referenceIdentifier);
	}

	public void sipManagerSoundStopPlayingRingtone(Intent data) {
		String referenceIdentifier = data.getStringExtra("referenceIdentifier");
		sipManagerSoundStopPlayingRingtone(referenceIdentifier);
	}

	/**
	 * Stops the ringtone without an intent, for callers that only have a reference identifier.
	 */
	public void sipManagerSoundStopPlayingRingtone(String referenceIdentifier) {
		NativeInterface.sipManagerSoundStopPlayingRingtone(referenceIdentifier);
	}

	public void sipManagerCallHangup(Intent data) {
		// -100 is the "missing" marker for call IDs, response codes and conference IDs throughout
		// this class. It is also the getIntExtra default, so an absent extra and an explicit -100
		// are treated the same.
		int callId = data.getIntExtra("callId", -100);
		String referenceIdentifier = data.getStringExtra("referenceIdentifier");

		sipManagerCallHangup(callId, referenceIdentifier);
	}

	/**
	 * Callers using this overload directly must not pass -100 as a real call ID; that value is
	 * treated as a missing parameter.
	 */
	public void sipManagerCallHangup(int callId, String referenceIdentifier) {
		if (callId == -100) {
			writeToast(String.format("Service: hanging up failed, missing parameter"));
			return;
		}

		writeToast(String.format("Service: hanging up call %d...", callId));
		NativeInterface.sipManagerCallHangup(callId, referenceIdentifier);
	}

	public void sipManagerCallHangupAll(Intent data) {
		String referenceIdentifier = data.getStringExtra("referenceIdentifier");
		sipCallHangupAll(referenceIdentifier);
	}

	/**
	 * Hangs up every call; unlike the single-call variant, it has no parameter to check.
	 */
	public void sipCallHangupAll(String referenceIdentifier) {
		writeToast(String.format("Service: hanging up all calls..."));
		NativeInterface.sipManagerCallHangupAll(referenceIdentifier);
	}

	public void sipManagerCallRedirect(Intent data) {
		int callId = data.getIntExtra("callId", -100);
		String calledAddress = data.getStringExtra("calledAddress");
		String referenceIdentifier = data.getStringExtra("referenceIdentifier");

		// Redirect needs both a call ID and a target address. The failure is logged instead of
		// shown as a toast.
		if ((callId == -100) || (calledAddress == null)) {
			ManagedLog.eTagged("SipService", "CALL", "Service: sipCallRedirect failed, missing parameters");
			return;
		}

		writeToast(String.format("Service: redirecting call %d to %s...", callId, calledAddress));
		NativeInterface.sipManagerCallRedirect(callId, calledAddress, referenceIdentifier);
	}

	public void sipManagerCallHold(Intent data) {
		int callId = data.getIntExtra("callId", -100);
		String referenceIdentifier = data.getStringExtra("referenceIdentifier");

		if (callId == -100) {
			writeToast(String.format("Service: hanging up failed, missing parameter"));
			return;
		}

		writeToast(String.format("Service: putting call %d on hold...", callId));
		NativeInterface.sipManagerCallHold(callId, referenceIdentifier);
	}

	public void sipManagerCallUnhold(Intent data) {
		int callId = data.getIntExtra("callId", -100);
		String referenceIdentifier = data.getStringExtra("referenceIdentifier");

		if (callId == -100) {
			writeToast(String.format("Service: hanging up failed, missing parameter"));
			return;
		}

		writeToast(String.format("Service: resuming call %d from hold...", callId));
		NativeInterface.sipManagerCallUnhold(callId, referenceIdentifier);
	}

	public void sipManagerCallHoldAllExcept(Intent data) {
		int callId = data.getIntExtra("callId", -100);
		String referenceIdentifier = data.getStringExtra("referenceIdentifier");
		if (callId == -100) {
			writeToast(String.format("Service: missing parameter"));
			return;
		}

		writeToast(String.format("Service: holding all calls except %d", callId));
		NativeInterface.sipManagerCallHoldAllExcept(callId, referenceIdentifier);
	}

	public void sipManagerConferenceMute(Intent data) {
		try {
			// All three values are required here, including referenceIdentifier. A missing one is
			// only logged, and nothing is sent to the native layer.
			final int conferenceId = MessagingSystem.getInt(data, "conferenceId");
			final boolean mute = MessagingSystem.getBoolean(data, "mute");
			final String referenceIdentifier = MessagingSystem.getString(data, "referenceIdentifier");

			ManagedLog.d("SipService", "Updating conference mute state (id %d, mute: %b)", conferenceId, mute);
			NativeInterface.sipManagerConferenceMute(conferenceId, mute, referenceIdentifier);
		} catch (InvalidParameterException e) {
			ManagedLog.e("SipService", "Transferring call failed, missing parameter");
		}

	}

	public void sipManagerConferenceRecordingStart(Intent data) {
		// Conference recording requests need a conference ID; -100 means it is missing.
		int conferenceId = data.getIntExtra("conferenceId", -100);
		String referenceIdentifier = data.getStringExtra("referenceIdentifier");
		if (conferenceId == -100) {
			writeToast(String.format("Service: missing parameter"));
			return;
		}

		writeToast(String.format("Service: starting conference recording for %d", conferenceId));
		NativeInterface.sipManagerConferenceRecordingStart(conferenceId, referenceIdentifier);
	}

	public void sipManagerConferenceRecordingPause(Intent data) {
		int conferenceId = data.getIntExtra("conferenceId", -100);
		String referenceIdentifier = data.getStringExtra("referenceIdentifier");
		if (conferenceId == -100) {
			writeToast(String.format("Service: missing parameter"));
			return;
		}

		writeToast(String.format("Service: pausing conference recording for %d", conferenceId));
		NativeInterface.sipManagerConferenceRecordingPause(conferenceId, referenceIdentifier);
	}

	public void sipManagerCallAcceptWithResponseCodeOk(Intent data) {
		int callId = data.getIntExtra("callId", -100);
		boolean holdOnConnect = data.getBooleanExtra("holdOnConnect", false);
		String referenceIdentifier = data.getStringExtra("referenceIdentifier");
		boolean showMainActivityAfterAcceptCall = data.getBooleanExtra("showMainActivityAfterAcceptCall", false);

		sipManagerCallAcceptWithResponseCodeOk(callId, holdOnConnect, referenceIdentifier);

		// The main activity is started even when the accept failed because the call ID was
		// missing.
		if (showMainActivityAfterAcceptCall) {
			ApplicationBase.startMainActivity();
		}
	}

	/**
	 * Accepts a call with a 200 OK response. Returns false only when callId is the -100 "missing"
	 * marker; otherwise returns true once the request is handed to the native layer.
	 */
	public boolean sipManagerCallAcceptWithResponseCodeOk(int callId, boolean holdOnConnect, String referenceIdentifier) {
		// The vibration is stopped before the callId check. It therefore stops even when the
		// accept fails for lack of a call ID.
		vibrationTimer.stop();

		if (callId == -100) {
			writeToast(String.format("Service: accepting call failed, missing parameter"));
			return false;
		}

		writeToast(String.format("Service: accepting call %d ...", callId));
		NativeInterface.sipManagerCallAcceptWithResponseCodeOk(callId, holdOnConnect, referenceIdentifier);

		return true;
	}

	public void sipManagerCallRejectWithResponseCodeBusy(Intent data) {
		int callId = data.getIntExtra("callId", -100);
		String referenceIdentifier = data.getStringExtra("referenceIdentifier");

		if (callId == -100) {
			writeToast(String.format("Service: rejecting call with busy response failed, missing parameter"));
			return;
		}

		writeToast(String.format("Service: rejecting call %d with busy response ...", callId));
		NativeInterface.sipManagerCallRejectWithResponseCodeBusy(callId, referenceIdentifier);
	}

	public void sipManagerCallRejectWithResponseCodeDecline(Intent data) {
		int callId = data.getIntExtra("callId", -100);
		String referenceIdentifier = data.getStringExtra("referenceIdentifier");

		if (callId == -100) {
			writeToast(String.format("Service: rejecting call with decline response failed, missing parameter"));
			return;
		}

		writeToast(String.format("Service: rejecting call %d with decline response ...", callId));
		NativeInterface.sipManagerCallRejectWithResponseCodeDecline(callId, referenceIdentifier);
	}

	public void sipManagerCallIgnore(Intent data) {
		int callId = data.getIntExtra("callId", -100);
		String referenceIdentifier = data.getStringExtra("referenceIdentifier");

		if (callId == -100) {
			writeToast(String.format("Service: ignoring call failed, missing parameter"));
			return;
		}

		writeToast(String.format("Service: ignoring call %d...", callId));
		NativeInterface.sipManagerCallIgnore(callId, referenceIdentifier);
	}

	public void sipManagerCallAnswerWithResponseCodeCustom(Intent data) {
		int callId = data.getIntExtra("callId", -100);
		int responseCode = data.getIntExtra("responseCode", -100);
		String referenceIdentifier = data.getStringExtra("referenceIdentifier");

		// Both the call ID and the response code must be present. Either one equal to -100 stops
		// the request.
		if ((callId == -100) || (responseCode == -100)) {
			writeToast(String.format("Service: answering call failed, missing parameter"));
			return;
		}

		writeToast(String.format("Service: answering call %d with %d...", callId, responseCode));
		NativeInterface.sipManagerCallAnswerWithResponseCodeCustom(callId, responseCode, referenceIdentifier);
	}

	public void sipManagerCallConnectToAnsweringMachine(Intent data) {
		int callId = data.getIntExtra("callId", -100);
		String referenceIdentifier = data.getStringExtra("referenceIdentifier");

		if (callId == -100) {
			writeToast(String.format("Service: connecting call to answering machine failed, missing parameter"));
			return;
		}

		writeToast(String.format("Service: connecting call %d to answering machine", callId));
		NativeInterface.sipManagerCallConnectToAnsweringMachine(callId, referenceIdentifier);
	}

	public void sipManagerCallConnectToAnnounce(Intent data) {
		int callId = data.getIntExtra("callId", -100);
		String referenceIdentifier = data.getStringExtra("referenceIdentifier");

		if (callId == -100) {
			writeToast(String.format("Service: connecting call to announce failed, missing parameter"));
			return;
		}

		writeToast(String.format("Service: connecting call %d to announce", callId));
		NativeInterface.sipManagerCallConnectToAnnounce(callId, referenceIdentifier);
	}

	public void sipManagerCallConnectToOperator(Intent data) {
		int callId = data.getIntExtra("callId", -100);
		String referenceIdentifier = data.getStringExtra("referenceIdentifier");

		if (callId == -100) {
			writeToast(String.format("Service: connecting call to operator failed, missing parameter"));
			return;
		}

		writeToast(String.format("Service: connecting call %d to operator", callId));
		NativeInterface.sipManagerCallConnectToOperator(callId, referenceIdentifier);
	}

	public void sipManagerCallConnectToScript(Intent data) {
		int callId = data.getIntExtra("callId", -100);
		// scriptId is not checked, so a null value is passed to the native layer as is. Only the
		// call ID is validated.
		String scriptId = data.getStringExtra("scriptId");
		String referenceIdentifier = data.getStringExtra("referenceIdentifier");

		if (callId == -100) {
			writeToast(String.format("Service: connecting call to script failed, missing parameter"));
			return;
		}

		writeToast(String.format("Service: connecting call %d to script %s", callId, scriptId));
		NativeInterface.sipManagerCallConnectToScript(callId, scriptId, referenceIdentifier);
	}

	public void sipManagerCallSendDtmf(Intent data) {
		int callId = data.getIntExtra("callId", -100);
		String digits = data.getStringExtra("digits");
		String referenceIdentifier = data.getStringExtra("referenceIdentifier");

		// The DTMF digits are required. A null string stops the request before anything reaches
		// the native layer.
		if ((callId == -100) || (digits == null)) {
			writeToast(String.format("Service: answering call failed, missing parameter"));
			return;
		}

		writeToast(String.format("Service: sending dtmf (%s) on call id %d...", digits, callId));
		NativeInterface.sipManagerCallSendDTMF(callId, digits, referenceIdentifier);
	}

	public void sipManagerCallTransfer(Intent data) {
		try {
			// Both call IDs and referenceIdentifier are read through MessagingSystem, so a missing
			// extra is logged and the transfer is skipped rather than thrown.
			int callIdSource = MessagingSystem.getInt(data, "callIdSource");
			int callIdTarget = MessagingSystem.getInt(data, "callIdTarget");
			String referenceIdentifier = MessagingSystem.getString(data, "referenceIdentifier");

			ManagedLog.d("SipService", "Transferring call id %d to call id %d", callIdSource, callIdTarget);
			NativeInterface.nativeSipManagerCallTransfer(callIdSource, callIdTarget, referenceIdentifier);
		} catch (InvalidParameterException e) {
			ManagedLog.e("SipService", "Transferring call failed, missing parameter");
		}
	}

	public void sipManagerCallBlindTransfer(Intent data) {
		try {
			// Blind transfer uses the service's current account. It is refused when that account
			// is -100, or when the target address is null.
			int accountId = sipAccountId;
			int callIdSource = MessagingSystem.getInt(data, "callIdSource");
			String calledAddress = data.getStringExtra("calledAddress");
			// Unlike calledAddress, referenceIdentifier is mandatory here. A missing one ends in
			// the InvalidParameterException handler.
			String referenceIdentifier = MessagingSystem.getString(data, "referenceIdentifier");

			if ((accountId == -100) || (calledAddress == null)) {
				ManagedLog.eTagged("SipService", "CALL",
						"sipCallBlindTransfer() Service: calling failed, missing parameters");
				return;
			}

			ManagedLog.d("SipService", "sipCallBlindTransfer() Transferring call id %d to call id %s", callIdSource,
					calledAddress);
			NativeInterface.nativeSipManagerCallBlindTransfer(callIdSource, calledAddress, accountId,
					referenceIdentifier);
		} catch (InvalidParameterException e) {
			ManagedLog.e("SipService", "sipCallBlindTransfer() Transferring call failed, missing parameter");
		}
	}

	public void sipManagerZrtpVerifyRemoteEndpoint(Intent data) {
		int callId = data.getIntExtra("callId", -100);
		String referenceIdentifier = data.getStringExtra("referenceIdentifier");
		// The ZRTP requests need only a call ID. On success nothing is shown; only the failure
		// produces a toast.
		if (callId == -100) {
			writeToast(String.format("Service: sipManagerZrtpVerifyRemoteEndpoint() missing parameter"));
			return;
		}

		NativeInterface.sipManagerZrtpVerifyRemoteEndpoint(callId, referenceIdentifier);
	}
	
	public void sipManagerZrtpUnverifyRemoteEndpoint(Intent data) {
		int callId = data.getIntExtra("callId", -100);
		String referenceIdentifier = data.getStringExtra("referenceIdentifier");
		if (callId == -100) {
			writeToast(String.format("Service: sipManagerZrtpUnverifyRemoteEndpoint() missing parameter"));
			return;
		}

		NativeInterface.sipManagerZrtpUnverifyRemoteEndpoint(callId, referenceIdentifier);
	}

	public void sipManagerZrtpEnrollToPbx(Intent data) {
		int callId = data.getIntExtra("callId", -100);
		String referenceIdentifier = data.getStringExtra("referenceIdentifier");
		if (callId == -100) {
			writeToast(String.format("Service: sipManagerZrtpEnrollToPbx() missing parameter"));
			return;
		}

		NativeInterface.sipManagerZrtpEnrollToPbx(callId, referenceIdentifier);
	}
}
