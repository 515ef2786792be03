/*
 * Connects Java code to the native SIP manager library in both directions. Outbound, static
 * wrapper methods swap null identifiers and file names for defaults, turn enums into ints and
 * settings wrappers into native addresses via getCPtr, and return the native method's int result
 * unchanged. Inbound, handler methods take status codes, messages, arrays and native status
 * pointers, copy them into intent extras under plain string keys, and pass the intent to
 * sendIntent, which sends it as an explicit broadcast to the application's event-handler
 * component. Result handlers put the referenceIdentifier they receive into the intent next to the
 * status fields. No mutable static fields are kept; everything else rests on the libraries loaded
 * when the class is first initialized.
 */
package com.allaza.AGEphone.JNI;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Activity.SipStatus.SipParkStatus;
import com.allaza.AGEphone.Activity.SipStatus.SipTypes.AutoAnswerMode;
import com.allaza.AGEphone.Activity.SipStatus.SipTypes.NativeRingingBehavior;
import com.allaza.AGEphone.Activity.SipStatus.SipTypes.RingingBehavior;
import com.allaza.AGEphone.Activity.SipStatus.SipTypes.SpeakerRoute;
import com.allaza.AGEphone.Activity.SipStatus.ZrtpInfoProvider.ZrtpProtocolEvent;
import com.allaza.AGEphone.Activity.SipStatus.ZrtpInfoProvider.ZrtpSecurityEvent;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.FileUtils;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.InteractionMonitoring.InteractionSource;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Messaging.ErrorIntent;
import com.allaza.AGEphone.Messaging.MessagingSystem;
import com.allaza.AGEphone.Messaging.MessagingTypes;
import com.allaza.AGEphone.Messaging.ServiceEventIntent;
import com.allaza.AGEphone.Service.ThirdParty.ThirdPartyNotifications;
import com.allaza.sipmanager.datatypes.AccountSettings;
import com.allaza.sipmanager.datatypes.AccountStatus;
import com.allaza.sipmanager.datatypes.AndroidAudioSettings;
import com.allaza.sipmanager.datatypes.CallMediaDumpData;
import com.allaza.sipmanager.datatypes.CallMediaDumpSwigImpl;
import com.allaza.sipmanager.datatypes.CallStatus;
import com.allaza.sipmanager.datatypes.DialParams;
import com.allaza.sipmanager.datatypes.SipManagerSettings;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

/**
 * All members are static, so the class is used without instances and its native methods bind to
 * the libraries loaded in the static block below.
 */
public class NativeInterface {

    /**
     * Most log and interaction-monitoring calls use this tag; the sound wrappers that log with
     * "nativeSipManager" will not show up when filtering logs by this tag.
     */
    private static final String LOG_TAG = "NativeInterface";

    static {
        // Runs once, when the class is first initialized, before any wrapper or handler here can
        // be called.
        try {
            // The C++ runtime and the crypto and ssl libraries are loaded ahead of sipmanager, in
            // this order; if one load throws, the loads after it in this block are skipped because
            // control jumps straight to the catch.
            System.loadLibrary("c++_shared");
            System.loadLibrary("crypto_local");
            System.loadLibrary("ssl_local");
            System.loadLibrary("sipmanager");
        }
        catch (UnsatisfiedLinkError e) {
            // The link error is only printed, so class initialization still finishes; any later
            // native method whose library did not load will throw UnsatisfiedLinkError when
            // called.
            e.printStackTrace();
        }
    }

    public static void initialize() {
    }

    public static void dispose() {
    }

    /**
     * Answers whether a file name is present among the top-level assets; used by
     * sipManagerInitSoundSystem to decide whether a hold-music name must be replaced by a
     * fallback.
     */
    private static boolean doesAssetExist(AssetManager assetManager, String assetFileName) {
        // Null and empty names both return false here, so a caller passing null hold music takes
        // the fallback branch without reaching the asset listing.
        if (TextUtils.isEmpty(assetFileName)) {
            ManagedLog.d(LOG_TAG, "Requested asset is empty");
            return false;
        }

        try {
            // Listing "" gives only the entries at the root of the assets folder, so a name
            // containing a subfolder, such as "sounds/hold.mp3", never matches and is treated as
            // missing.
            List<String> allAssets = Arrays.asList(assetManager.list(""));

            // List.contains compares with equals, so the match is exact and case sensitive:
            // "Hold_Music.wav.mp3" does not match "hold_music.wav.mp3".
            if (allAssets.contains(assetFileName)) {
                ManagedLog.d(LOG_TAG, "Requested asset does exist (%s)", assetFileName);
                return true;
            }
            else {
                ManagedLog.d(LOG_TAG, "Requested asset does not exist (%s)", assetFileName);
                return false;
            }
        }
        catch (IOException exception) {
            // A failing asset listing is treated the same as a missing asset, so callers fall back
            // to their default name instead of failing.
            exception.printStackTrace();
            return false;
        }
    }

    // Loads a given asset into a buffer; an empty buffer is returned if the asset cannot be loaded
    public static byte[] loadAssetIntoBuffer(AssetManager assetManager, String assetFileName) {

        // This zero-length array is the result for every failure path below, so callers get a
        // non-null buffer and pass it on to native code even when nothing was loaded.
        byte[] assetBuffer = new byte[0];

        // A null or empty name returns the empty buffer silently, without the warning the other
        // failure paths log; the hangup tone path relies on this when its name is blank.
        if (TextUtils.isEmpty(assetFileName)) {
            return assetBuffer;
        }

        // With no asset manager nothing can be opened, so the empty buffer is returned and a
        // warning names the asset that was skipped.
        if (assetManager == null) {
            ManagedLog.w(LOG_TAG, "loadAssetIntoBuffer() Could not load asset " + assetFileName + " (no asset manager), using dummy asset");
            return assetBuffer;
        }

        try {
            // AssetManager.openFd only works on assets stored uncompressed in the package; for a
            // compressed asset it throws an IOException, which ends in the catch below and the
            // empty buffer.
            AssetFileDescriptor assetFileDescriptor = assetManager.openFd(assetFileName);
            // The buffer is sized from the descriptor's length cast to int; for a 48000-byte asset
            // that gives a 48000-byte array.
            byte[] loadedBuffer = new byte[(int) assetFileDescriptor.getLength()];

            InputStream stream = assetFileDescriptor.createInputStream();
            stream.read(loadedBuffer);
            // The descriptor is closed once the bytes have been read, before the buffer is
            // returned.
            assetFileDescriptor.close();

            return loadedBuffer;
        }
        catch (IOException e) {
            // Any IOException, whether from openFd, createInputStream or read, is printed and then
            // turned into the empty buffer with a warning, so one missing sound does not stop the
            // others from loading.
            e.printStackTrace();

            ManagedLog.w(LOG_TAG, "loadAssetIntoBuffer() Could not load asset " + assetFileName + ", using dummy asset");
            return assetBuffer;
        }
    }

    //
    // SipManager
    //
    public static int sipManagerCreate(ManagedLog.LogLevel logLevel, String applicationName) {
        // The log level enum is converted with toInt before crossing into native code, and this
        // class's package is passed in slash-separated form, the notation JNI uses for class
        // names.
        return nativeSipManagerCreate(logLevel.toInt(), "com/allaza/AGEphone/JNI", applicationName);
    }

    /**
     * Forwards straight to native code with no logging and no result code.
     */
    public static void sipManagerDestroy() {
        nativeSipManagerDestroy();
    }

    /**
     * Prepares the external file folder, replaces a null reference identifier with an empty
     * string, and starts the native manager with the settings passed by native address; the int
     * returned by the native call is handed back unchanged.
     */
    public static int sipManagerStart(String interfaceUserAgent, boolean enableDebugMode, SipManagerSettings sipManagerSettings, String referenceIdentifier) {

        ManagedLog.i(LOG_TAG, "sipManagerStart()");

        // The folder named by the settings' external file path is created first; because the
        // settings object is read here, a null sipManagerSettings throws before any native call is
        // made.
        FileUtils.createFolderIfItDoesNotExist(sipManagerSettings.getExternalFilePath());

        // The parameter 'referenceIdentifier' must not be null, so we need to pass an empty string in case the given parameter is null
        final String safeReferenceIdentifier;
        if (referenceIdentifier != null) {
            safeReferenceIdentifier = referenceIdentifier;
        }
        else {
            safeReferenceIdentifier = "";
        }

        // getCPtr turns the settings wrapper into the address of the native object it wraps, which
        // is the long the native start method takes.
        return nativeSipManagerStart(
            enableDebugMode,
            SipManagerSettings.getCPtr(sipManagerSettings),
            safeReferenceIdentifier);
    }


    /**
     * Forwards the clear-data flag and a non-null reference identifier to the native stop call;
     * the outcome is later broadcast by onStopResult.
     */
    public static int sipManagerStop(boolean clearAllDataBeforeStop, String referenceIdentifier) {

        ManagedLog.i(LOG_TAG, "sipManagerStop()");

        // The parameter 'referenceIdentifier' must not be null, so we need to pass an empty string in case the given parameter is null
        final String safeReferenceIdentifier;
        if (referenceIdentifier != null) {
            safeReferenceIdentifier = referenceIdentifier;
        }
        else {
            safeReferenceIdentifier = "";
        }

        return nativeSipManagerStop(clearAllDataBeforeStop, safeReferenceIdentifier);
    }


    /**
     * Logs and forwards a non-null reference identifier; onUpdateIpAddressResult is the handler
     * that broadcasts the outcome.
     */
    public static int sipManagerUpdateIpAddress(String referenceIdentifier) {

        ManagedLog.i(LOG_TAG, "sipManagerUpdateIpAddress()");

        // The parameter 'referenceIdentifier' must not be null, so we need to pass an empty string in case the given parameter is null
        final String safeReferenceIdentifier;
        if (referenceIdentifier != null) {
            safeReferenceIdentifier = referenceIdentifier;
        }
        else {
            safeReferenceIdentifier = "";
        }

        return nativeSipManagerUpdateIpAddress(safeReferenceIdentifier);
    }


    /**
     * Loads every sound the native engine needs from the assets into byte arrays, resolves the
     * three hold-music names through a fallback chain, and passes all buffers in one native call.
     * Any sound that cannot be loaded arrives as an empty array instead of null.
     */
    public static int sipManagerInitSoundSystem(AssetManager assetManager, AndroidAudioSettings androidAudioSettings, byte[] defaultAnswerMessage, String holdMusicLocal, String holdMusicRemote, String holdMusicStreaming, String busyToneSound, String hangupToneSound) {

        // These six assets use fixed names; a missing one becomes an empty buffer through
        // loadAssetIntoBuffer rather than an error.
        byte[] defaultRingtone0Buffer = loadAssetIntoBuffer(assetManager, "default_ringtone_0.wav.mp3");
        byte[] defaultRingtone1Buffer = loadAssetIntoBuffer(assetManager, "default_ringtone_1.wav.mp3");
        byte[] ringbackToneBuffer = loadAssetIntoBuffer(assetManager, "ringback_tone.wav.mp3");
        byte[] progressToneBuffer = loadAssetIntoBuffer(assetManager, "progress_tone.wav.mp3");
        // The busy tone name comes from the caller and is not checked with doesAssetExist; if it
        // is null, empty or missing, the buffer is empty.
        byte[] busyToneBuffer = loadAssetIntoBuffer(assetManager, busyToneSound);
        // When the profile's enableHangupTone() is false the hangup tone asset is never read and
        // an empty array is passed in its place.
        byte[] hangupToneBuffer = AGEphoneProfile.enableHangupTone() ? loadAssetIntoBuffer(assetManager, hangupToneSound) : new byte[0];

        // If the requested local hold music is not at the asset root, the fixed default
        // "hold_music.wav.mp3" is used; that default is not checked again, so if it is missing too
        // the local buffer ends up empty.
        if (!doesAssetExist(assetManager, holdMusicLocal)) {
            holdMusicLocal = "hold_music.wav.mp3";
        }
        // Remote hold music falls back to whatever the local name has resolved to, not to the
        // fixed default; for local "jazz.wav.mp3" present and remote null, remote becomes
        // "jazz.wav.mp3".
        if (!doesAssetExist(assetManager, holdMusicRemote)) {
            holdMusicRemote = holdMusicLocal;
        }
        // Streaming hold music uses the same rule as remote, so with both remote and streaming
        // missing all three buffers load the same file.
        if (!doesAssetExist(assetManager, holdMusicStreaming)) {
            holdMusicStreaming = holdMusicLocal;
        }

        // Loading happens only after all three names are resolved, so each buffer reflects the
        // fallback chosen above.
        byte[] holdMusicLocalBuffer = loadAssetIntoBuffer(assetManager, holdMusicLocal);
        byte[] holdMusicRemoteBuffer = loadAssetIntoBuffer(assetManager, holdMusicRemote);
        byte[] holdMusicStreamingBuffer = loadAssetIntoBuffer(assetManager, holdMusicStreaming);
        byte[] knockingSoundBuffer = loadAssetIntoBuffer(assetManager, "knocking.wav.mp3");

        // The secure and not-secure notification sounds are loaded unconditionally from fixed
        // names.
        byte[] zrtpSecureBuffer = loadAssetIntoBuffer(assetManager, "zrtp_secure.wav.mp3");
        byte[] zrtpNotSecureBuffer = loadAssetIntoBuffer(assetManager, "zrtp_not_secure.wav.mp3");

        // The answering machine beep and the announce-before-hangup sound also use fixed asset
        // names.
        byte[] answeringMachineBeepBuffer = loadAssetIntoBuffer(assetManager, "answering_machine_beep.wav.mp3");
        byte[] announceBeforeHangupSoundBuffer = loadAssetIntoBuffer(assetManager, "announce_before_hangup_announce.wav.mp3");

        // The buffers are positional, so their order here must match the native parameter list
        // exactly; defaultAnswerMessage is passed through as received, without any empty-buffer
        // substitution.
        return nativeSipManagerInitSoundSystem(
                AndroidAudioSettings.getCPtr(androidAudioSettings),
                defaultRingtone0Buffer,
                defaultRingtone1Buffer,
                ringbackToneBuffer,
                progressToneBuffer,
                busyToneBuffer,
                hangupToneBuffer,
                holdMusicLocalBuffer,
                holdMusicRemoteBuffer,
                holdMusicStreamingBuffer,
                knockingSoundBuffer,
                zrtpSecureBuffer,
                zrtpNotSecureBuffer,
                defaultAnswerMessage,
                answeringMachineBeepBuffer,
                announceBeforeHangupSoundBuffer);
    }

    /**
     * Logged with a wakelock marker; forwards to the native keep-alive with no arguments and
     * returns its code.
     */
    public static int sipManagerAccountSendKeepAlive() {
        ManagedLog.i(LOG_TAG, "[WAKELOCK] sipManagerAccountSendKeepAlive()");
        return nativeSipManagerAccountSendKeepAlive();
    }

    /**
     * Both the expiry value and the force flag are logged before being forwarded unchanged to the
     * native re-registration call.
     */
    public static int sipManagerAccountReregisterAllAccountsIfTimeout(int registerExpire, boolean bForceReregister) {
        ManagedLog.i(LOG_TAG, "[WAKELOCK] sipManagerAccountReregisterAllAccountsIfTimeout() timeout = " + registerExpire + ", force = " + bForceReregister);
        return nativeSipManagerAccountReregisterAllAccountsIfTimeout(registerExpire, bForceReregister);
    }

    /**
     * The reference identifier is forwarded as given here, without the empty-string substitution
     * most other wrappers apply; the server set index arrives back in onAccountServerSetSwitch.
     */
    public static int sipManagerAccountSwitchToWorkingServerSet(int accountId, int newServerSetIndex, String referenceIdentifier) {
        ManagedLog.i(LOG_TAG, "sipManagerAccountSwitchToWorkingServerSet() accountId = %d, startIndex = %d, commandIdentifier = %s", accountId, newServerSetIndex, referenceIdentifier);
        return nativeSipManagerAccountSwitchToWorkingServerSet(accountId, newServerSetIndex, referenceIdentifier);
    }

    //
    // Account
    //
    public static int sipManagerAccountAdd(AccountSettings settings, String referenceIdentifier) {

        // The parameter 'referenceIdentifier' must not be null, so we need to pass an empty string in case the given parameter is null
        final String safeReferenceIdentifier;
        if (referenceIdentifier != null) {
            safeReferenceIdentifier = referenceIdentifier;
        }
        else {
            safeReferenceIdentifier = "";
        }

        // The account settings wrapper is passed by its native address; the result, including the
        // account id assigned and whether it will register, comes back through onAccountAddResult.
        return nativeSipManagerAccountAdd(AccountSettings.getCPtr(settings), safeReferenceIdentifier);
    }

    public static int sipManagerAccountModify(int accountId, AccountSettings settings, String referenceIdentifier) {

        // The parameter 'referenceIdentifier' must not be null, so we need to pass an empty string in case the given parameter is null
        final String safeReferenceIdentifier;
        if (referenceIdentifier != null) {
            safeReferenceIdentifier = referenceIdentifier;
        }
        else {
            safeReferenceIdentifier = "";
        }

        // The account id selects which account the new settings apply to; onAccountModifyResult
        // only logs the outcome and sends no intent.
        return nativeSipManagerAccountModify(accountId, AccountSettings.getCPtr(settings), safeReferenceIdentifier);
    }

    public static int sipManagerAccountRemove(int accountId, String referenceIdentifier) {
        // Written as a single ternary, but it applies the same null-to-empty rule for the
        // reference identifier as the longer wrappers above.
        return nativeSipManagerAccountRemove(accountId, referenceIdentifier != null ? referenceIdentifier : "");
    }

    //
    // Call
    //
    public static int sipManagerCallDial(DialParams dialParam, String referenceIdentifier) {
        // The parameter 'referenceIdentifier' must not be null, so we need to pass an empty string in case the given parameter is null
        final String safeReferenceIdentifier;
        if (referenceIdentifier != null) {
            safeReferenceIdentifier = referenceIdentifier;
        }
        else {
            safeReferenceIdentifier = "";
        }

        // Dial parameters travel as a native address; the call id for the new call is reported
        // later in onCallDialResult.
        return nativeSipManagerCallDial(DialParams.getCPtr(dialParam), safeReferenceIdentifier);
    }


    public static int sipManagerCallHangup(int callId, String referenceIdentifier) {
        // The call and conference wrappers from here on all use the same inline ternary, so native
        // code never receives a null reference identifier from them.
        return nativeSipManagerCallHangup(callId, referenceIdentifier != null ? referenceIdentifier : "");
    }


    public static int sipManagerCallHangupAll(String referenceIdentifier) {
        // Takes no call id; its outcome is reported without one in onCallHangupAllResult.
        return nativeSipManagerCallHangupAll(referenceIdentifier != null ? referenceIdentifier : "");
    }


    public static int sipManagerCallRedirect(int callId, String destinationAddress, String referenceIdentifier) {
        // The destination address is forwarded as given; only the reference identifier gets a null
        // replacement.
        return nativeSipManagerCallRedirect(callId, destinationAddress, referenceIdentifier != null ? referenceIdentifier : "");
    }

    public static int sipManagerCallHold(int callId, String referenceIdentifier) {
        // Hold and unhold outcomes come back through onCallHoldResult and onCallUnholdResult, and
        // the state change itself through onCallHold.
        return nativeSipManagerCallHold(callId, referenceIdentifier != null ? referenceIdentifier : "");
    }


    public static int sipManagerCallUnhold(int callId, String referenceIdentifier) {
        return nativeSipManagerCallUnhold(callId, referenceIdentifier != null ? referenceIdentifier : "");
    }


    public static int sipManagerCallHoldAllExcept(int callId, String referenceIdentifier) {
        // The call id names the call that stays active; completion is reported through
        // onCallHoldAllExceptComplete.
        return nativeSipManagerCallHoldAllExcept(callId, referenceIdentifier != null ? referenceIdentifier : "");
    }

    public static int sipManagerCallAcceptWithResponseCodeOk(int callId, boolean bHoldOnConnect, String referenceIdentifier) {
        // The hold-on-connect flag is forwarded unchanged to the native accept method.
        return nativeSipManagerCallAcceptWithResponseCodeOk(callId, bHoldOnConnect, referenceIdentifier != null ? referenceIdentifier : "");
    }

    public static int sipManagerCallRejectWithResponseCodeBusy(int callId, String referenceIdentifier) {
        // The busy and decline rejections differ only in which native method is called; each has
        // its own result handler.
        return nativeSipManagerCallRejectWithResponseCodeBusy(callId, referenceIdentifier != null ? referenceIdentifier : "");
    }


    public static int sipManagerCallRejectWithResponseCodeDecline(int callId, String referenceIdentifier) {
        return nativeSipManagerCallRejectWithResponseCodeDecline(callId, referenceIdentifier != null ? referenceIdentifier : "");
    }

    public static int sipManagerCallIgnore(int callId, String referenceIdentifier) {
        // Result of the ignore command is broadcast by onCallIgnoreResult with the same call id.
        return nativeSipManagerCallIgnore(callId, referenceIdentifier != null ? referenceIdentifier : "");
    }

    public static int sipManagerCallAnswerWithResponseCodeCustom(int callId, int responseCode, String referenceIdentifier) {
        // The response code is passed as a plain int with no range check on the Java side.
        return nativeSipManagerCallAnswerWithResponseCodeCustom(callId, responseCode, referenceIdentifier != null ? referenceIdentifier : "");
    }


    public static int sipManagerCallConnectToAnsweringMachine(int callId, String referenceIdentifier) {
        // Success of the connection is reported twice: the command result through
        // onCallConnectToAnsweringMachineResult and the call's new state through
        // onCallWasConnectedToAnsweringMachine.
        return nativeSipManagerCallConnectToAnsweringMachine(callId, referenceIdentifier != null ? referenceIdentifier : "");
    }


    public static int sipManagerCallConnectToAnnounce(int callId, String referenceIdentifier) {
        return nativeSipManagerCallConnectToAnnounce(callId, referenceIdentifier != null ? referenceIdentifier : "");
    }


    public static int sipManagerCallConnectToOperator(int callId, String referenceIdentifier) {
        // Operator connection has a result handler, onCallConnectToOperatorResult, but no separate
        // state-change callback in this class.
        return nativeSipManagerCallConnectToOperator(callId, referenceIdentifier != null ? referenceIdentifier : "");
    }


    public static int sipManagerCallConnectToScript(int callId, String script, String referenceIdentifier) {
        // Both the script and the reference identifier are replaced with empty strings when null,
        // so the native side always receives two strings.
        return nativeSipManagerCallConnectToScript(callId,
                script != null ? script : "",
                referenceIdentifier != null ? referenceIdentifier : "");
    }


    public static int sipManagerCallSendDTMF(int callId, String dtmfSequence, String referenceIdentifier) {
        // The DTMF sequence is not checked or defaulted; it is forwarded as given.
        return nativeSipManagerCallSendDTMF(callId, dtmfSequence, referenceIdentifier != null ? referenceIdentifier : "");
    }

    //
    // Conference
    //
    public static int sipManagerConferenceMergeConferences(int sourceConferenceId, int targetConferenceId, String referenceIdentifier) {
        // Source and target are conference ids, not call ids; the conference wrappers report state
        // changes through onConferenceUpdate and the recording and streaming handlers.
        return nativeSipManagerConferenceMergeConferences(sourceConferenceId, targetConferenceId, referenceIdentifier != null ? referenceIdentifier : "");
    }

    public static int sipManagerConferenceSplitCallFromConference(int callId, String referenceIdentifier) {
        return nativeSipManagerConferenceSplitCallFromConference(callId, referenceIdentifier != null ? referenceIdentifier : "");
    }

    public static int sipManagerConferenceHangup(int conferenceId, String referenceIdentifier) {
        return nativeSipManagerConferenceHangup(conferenceId, referenceIdentifier != null ? referenceIdentifier : "");
    }

    public static int sipManagerConferenceMute(int conferenceId, boolean mute, String referenceIdentifier ) {
        // The mute flag is forwarded unchanged; silence below uses a separate native method with
        // the same shape.
        return nativeSipManagerConferenceMute(conferenceId, mute, referenceIdentifier != null ? referenceIdentifier : "");
    }


    public static int sipManagerConferenceSilence(int conferenceId, boolean silence, String referenceIdentifier) {
        return nativeSipManagerConferenceSilence(conferenceId, silence, referenceIdentifier != null ? referenceIdentifier : "");
    }


    public static int sipManagerConferenceRecordingStart(int conferenceId, String referenceIdentifier) {
        // Start and pause use separate native methods; recording state changes arrive through
        // onConferenceRecording.
        return nativeSipManagerConferenceRecordingStart(conferenceId, referenceIdentifier != null ? referenceIdentifier : "");
    }


    public static int sipManagerConferenceRecordingPause(int conferenceId, String referenceIdentifier) {
        return nativeSipManagerConferenceRecordingPause(conferenceId, referenceIdentifier != null ? referenceIdentifier : "");
    }


    public static int sipManagerConferenceRecordingMute(int conferenceId, boolean mute, String referenceIdentifier) {
        return nativeSipManagerConferenceRecordingMute(conferenceId, mute, referenceIdentifier != null ? referenceIdentifier : "");
    }


    public static int sipManagerConferenceStreamingStart(int conferenceId, String waveFileName, int loopCount, String referenceIdentifier) {
        // A null wave file name becomes an empty string and the loop count is forwarded unchanged,
        // with no Java-side limit.
        return nativeSipManagerConferenceStreamingStart(conferenceId,
                                                        waveFileName != null ? waveFileName : "",
                                                        loopCount,
                                                        referenceIdentifier != null ? referenceIdentifier : "");
    }


    public static int sipManagerConferenceStreamingStop(int conferenceId, String referenceIdentifier) {
        return nativeSipManagerConferenceStreamingStop(conferenceId, referenceIdentifier != null ? referenceIdentifier : "");
    }

    //
    // ZRTP
    //
    public static int sipManagerZrtpVerifyRemoteEndpoint(int callId, String referenceIdentifier) {
        // Verification results arrive in onZrtpVerifyRemoteEndpointResult with the same call id.
        return nativeSipManagerZrtpVerifyRemoteEndpoint(callId, referenceIdentifier != null ? referenceIdentifier : "");
    }

    public static int sipManagerZrtpUnverifyRemoteEndpoint(int callId, String referenceIdentifier) {
        return nativeSipManagerZrtpUnverifyRemoteEndpoint(callId, referenceIdentifier != null ? referenceIdentifier : "");
    }

    public static int sipManagerZrtpEnrollToPbx(int callId, String referenceIdentifier) {
        return nativeSipManagerZrtpEnrollToPbx(callId, referenceIdentifier != null ? referenceIdentifier : "");
    }

    public static int sipManagerZrtpUnenrollFromPbx(int pbxId, String referenceIdentifier) {
        // Unenrolling takes a pbx id rather than a call id; its result handler places that id in
        // the callId extra.
        return nativeSipManagerZrtpUnenrollFromPbx(pbxId, referenceIdentifier != null ? referenceIdentifier : "");
    }

    public static int sipManagerZrtpGetListOfEnrolledPbxs(String referenceIdentifier) {
        // The enrolled pbx ids and names come back as two arrays in
        // OnZrtpGetListOfEnrolledPbxsResult.
        return nativeSipManagerZrtpGetListOfEnrolledPbxs(referenceIdentifier != null ? referenceIdentifier : "");
    }

    //
    // Sound
    //
    public static int sipManagerSoundSetActiveCallForSound(int callId, String referenceIdentifier) {
        // Selects which call the sound system is attached to; only the call id and identifier are
        // forwarded.
        return nativeSipManagerSoundSetActiveCallForSound(callId, referenceIdentifier != null ? referenceIdentifier : "");
    }

    public static int sipManagerSoundSetRingingSilent(boolean onOff, String referenceIdentifier) {
        // The on/off flag is forwarded unchanged; no Java state tracks the current ringing mode.
        return nativeSipManagerSoundSetRingingSilent(onOff, referenceIdentifier != null ? referenceIdentifier : "");
    }

    public static int sipManagerSoundMuteAllFurtherSoundEffects(boolean muteAllFurtherSoundEffects, String referenceIdentifier) {
        // The mute flag applies to further sound effects and is passed to native code as given.
        return nativeSipManagerSoundMuteAllFurtherSoundEffects(muteAllFurtherSoundEffects, referenceIdentifier != null ? referenceIdentifier : "");
    }

    public static int sipManagerSoundSetAndApplyVolume(float volumeMicrophone, float volumeSpeaker, String referenceIdentifier) {
        // The two volumes are floats and are passed without clamping; the outcome is broadcast by
        // onSoundSetAndApplyVolumeResult.
        ManagedLog.d(LOG_TAG, "sipManagerSoundSetAndApplyVolume(" + volumeMicrophone + ", " + volumeSpeaker + ")");

        // volumeMicrophone goes into the native microphoneVolume slot and volumeSpeaker into speakerVolume.
        // The log line prints them in that same order.
        return nativeSipManagerSoundSetAndApplyVolume(volumeMicrophone, volumeSpeaker, referenceIdentifier != null ? referenceIdentifier : "");
    }

    public static int sipManagerSoundSetUserPreferredSpeakerRoute(SpeakerRoute speakerRoute, String referenceIdentifier) {
        // The route is logged first and then converted with toInt, so a null route produces this
        // log line before throwing a NullPointerException.
        ManagedLog.v("nativeSipManager", "sipManagerSoundSetUserPreferredSpeakerRoute("+speakerRoute+")");

        return nativeSipManagerSoundSetUserPreferredSpeakerRoute(speakerRoute.toInt(), referenceIdentifier != null ? referenceIdentifier : "");
    }


    public static int sipManagerSoundReconnectSoundDevice(String referenceIdentifier) {
        // The sound device wrappers log with the separate "nativeSipManager" tag and take no
        // arguments besides the reference identifier.
        ManagedLog.v("nativeSipManager", "sipManagerSoundReconnectSoundDevice()");
        return nativeSipManagerSoundReconnectSoundDevice(referenceIdentifier != null ? referenceIdentifier : "");
    }


    public static int sipManagerSoundDisconnectSoundDevice(String referenceIdentifier) {
        ManagedLog.v("nativeSipManager", "sipManagerSoundDisconnectSoundDevice()");
        return nativeSipManagerSoundDisconnectSoundDevice(referenceIdentifier != null ? referenceIdentifier : "");
    }


    public static int sipManagerSoundConnectSoundDeviceIfRequired(String referenceIdentifier) {
        ManagedLog.v("nativeSipManager", "sipManagerSoundConnectSoundDeviceIfRequired()");
        // Forwards a non-null identifier; any decision about whether a connection is needed is
        // left to native code.
        return nativeSipManagerSoundConnectSoundDeviceIfRequired(referenceIdentifier != null ? referenceIdentifier : "");
    }


    public static int sipManagerSoundStartRecordingWaveFile(String waveFileName, String referenceIdentifier) {
        ManagedLog.v("nativeSipManager", "sipManagerSoundStartRecordingWaveFile()");
        // A null file name becomes "default.wav", so a recording is started even when the caller
        // gives no name; the name used is reported back in onSoundStartRecordingWaveFileResult.
        return nativeSipManagerSoundStartRecordingWaveFile(
                (waveFileName != null) ? waveFileName : "default.wav",
                referenceIdentifier != null ? referenceIdentifier : "");
    }


    public static int sipManagerSoundStopRecordingWaveFile(String referenceIdentifier) {
        ManagedLog.v("nativeSipManager", "sipManagerSoundStopRecordingWaveFile()");
        return nativeSipManagerSoundStopRecordingWaveFile(referenceIdentifier != null ? referenceIdentifier : "");
    }


    public static int sipManagerSoundStartPlayingWaveFile(String waveFileName, String referenceIdentifier) {
        ManagedLog.v("nativeSipManager", "sipManagerSoundStartPlayingWaveFile()");
        // Playback uses the same "default.wav" fallback as recording, so null produces the same
        // file name in both.
        return nativeSipManagerSoundStartPlayingWaveFile(
                (waveFileName != null) ? waveFileName : "default.wav",
                referenceIdentifier != null ? referenceIdentifier : "");
    }


    public static int sipManagerSoundStopPlayingWaveFile(String referenceIdentifier) {
        ManagedLog.v("nativeSipManager", "sipManagerSoundStopPlayingWaveFile()");
        return nativeSipManagerSoundStopPlayingWaveFile(referenceIdentifier != null ? referenceIdentifier : "");
    }

    public static int sipManagerSoundStartPlayingRingtone(String waveFileName, String referenceIdentifier) {
        ManagedLog.v("nativeSipManager", "sipManagerSoundStartPlayingRingtone()");
        // A null ringtone name becomes "DefaultRingTone0" rather than a file name ending in
        // ".wav".
        return nativeSipManagerSoundStartPlayingRingtone(
                (waveFileName != null) ? waveFileName : "DefaultRingTone0",
                referenceIdentifier != null ? referenceIdentifier : "");
    }


    public static int sipManagerSoundStopPlayingRingtone(String referenceIdentifier) {
        ManagedLog.v("nativeSipManager", "sipManagerSoundStopPlayingRingtone()");
        return nativeSipManagerSoundStopPlayingRingtone(referenceIdentifier != null ? referenceIdentifier : "");
    }

    public static int sipManagerSoundConvertWaveFileToOggFile(String waveFileName, boolean deleteWaveFileIfSuccessful, String referenceIdentifier) {
        ManagedLog.v("nativeSipManager", "sipManagerSoundConvertWaveFileToOggFile()");
        // A null file name becomes an empty string here, unlike the "default.wav" fallback of
        // recording and playback; the delete flag is forwarded unchanged.
        return nativeSipManagerSoundConvertWaveFileToOggFile(
                (waveFileName != null) ? waveFileName : "",
                deleteWaveFileIfSuccessful,
                referenceIdentifier != null ? referenceIdentifier : "");
    }

    //
    // Park Slot
    //
    public static int sipManagerParkSlotStartMonitoring(int accountId, String parkNumber, String referenceIdentifier) {
        // The account id and park number are logged before the native call.
        ManagedLog.d(LOG_TAG, "sipManagerParkSlotStartMonitoring(%d, %s)", accountId, parkNumber);

        // The friendly name is always sent as an empty string and the unsubscribe flag as true;
        // callers cannot change either through this wrapper.
        return nativeSipManagerParkSlotStartMonitoring(accountId, parkNumber, "", true, referenceIdentifier != null ? referenceIdentifier : "");
    }

    public static int sipManagerParkSlotStopMonitoring(String parkSlotId, String referenceIdentifier) {
        ManagedLog.d(LOG_TAG, "sipManagerParkSlotStopMonitoring(%s)", parkSlotId);

        // Stops monitoring by slot id rather than by account and park number; the slot id is
        // forwarded as given.
        return nativeSipManagerParkSlotStopMonitoring(parkSlotId, referenceIdentifier != null ? referenceIdentifier : "");
    }

    public static int sipManagerParkSlotPark(int callId, String parkSlotId, String parkNumber, String referenceIdentifier) {
        ManagedLog.d(LOG_TAG, "sipManagerParkSlotPark(callId = %d, slotId = %s, parkNumber = %s)", callId, parkSlotId, parkNumber);

        // The slot id and park number are forwarded as given; the result handler reports only the
        // slot id and status.
        return nativeSipManagerParkSlotPark(callId, parkSlotId, parkNumber, referenceIdentifier != null ? referenceIdentifier : "");
    }

    public static int sipManagerParkSlotUnpark(String parkSlotId, String unparkNumber, String referenceIdentifier) {
        ManagedLog.d(LOG_TAG, "sipManagerParkSlotUnpark(slotId = %s, unparkNumber = %s)", parkSlotId, unparkNumber);

        // The unpark number is forwarded as given; onParkSlotUnparkResult logs the resulting call
        // id but puts only the slot id in its intent.
        return nativeSipManagerParkSlotUnpark(parkSlotId, unparkNumber, referenceIdentifier != null ? referenceIdentifier : "");
    }

    public static int sipManagerLostIpAddress(String referenceIdentifier) {
        // The reference identifier is logged and then forwarded as given, without the empty-string
        // substitution the other wrappers use.
        ManagedLog.d(LOG_TAG, "sipManagerLostIpAddress(commandIdentifier = %s)", referenceIdentifier);

        return nativeSipManagerLostIpAddress(referenceIdentifier);
    }

    //
    // Calling Rules
    //
    public static int sipManagerCallingRulesSetRingingBehaviorBasedOnPhoneNumberForExpression(String searchExpression, String condition,
                                                                                              RingingBehavior ringingBehavior) {
        // Make sure searchExpression and condition are not null and convert to native ringtone behaviors
        if (searchExpression == null) searchExpression = "";
        // After these defaults, searchExpression and condition are non-null strings, and a missing
        // ringing behavior counts as SYSTEM_DEFAULT.
        if (condition == null) condition = "";
        if (ringingBehavior == null)
            ringingBehavior = RingingBehavior.SYSTEM_DEFAULT;

        // One RingingBehavior value is split into three native settings; all start at
        // DEFAULT_VALUE and only ringtone and vibration are changed by the switch.
        NativeRingingBehavior ringtoneBehavior, vibrationBehavior, colorLedBehavior;
        ringtoneBehavior = vibrationBehavior = colorLedBehavior = NativeRingingBehavior.DEFAULT_VALUE;

        // Mapping example: NO_VIBRATION gives ringtone SYSTEM_DEFAULT, vibration DISABLED and LED
        // DEFAULT_VALUE; a value not listed in the switch leaves all three at DEFAULT_VALUE.
        switch (ringingBehavior) {
            case SYSTEM_DEFAULT:
                ringtoneBehavior = vibrationBehavior = NativeRingingBehavior.SYSTEM_DEFAULT;
                break;

            // NO_RINGTONE silences only the ringtone; vibration still follows the system setting.
            case NO_RINGTONE:
                ringtoneBehavior = NativeRingingBehavior.DISABLED;
                vibrationBehavior = NativeRingingBehavior.SYSTEM_DEFAULT;
                break;

            case NO_VIBRATION:
                ringtoneBehavior = NativeRingingBehavior.SYSTEM_DEFAULT;
                vibrationBehavior = NativeRingingBehavior.DISABLED;
                break;

            // With both disabled, the LED setting still stays at DEFAULT_VALUE, as in every other
            // case.
            case NO_VIBRATION_AND_NO_RINGTONE:
                ringtoneBehavior = NativeRingingBehavior.DISABLED;
                vibrationBehavior = NativeRingingBehavior.DISABLED;
                break;
        }

        // The three behaviors cross the JNI boundary as ints via toInt, passed in ringtone,
        // vibration, LED order.
        return nativeCallingRulesSetRingingBehaviorBasedOnPhoneNumberForExpression(searchExpression, condition, ringtoneBehavior.toInt(), vibrationBehavior.toInt(), colorLedBehavior.toInt());
    }

    /**
     * Same rule as the phone-number variant but matched against a named SIP header; a null header
     * name becomes an empty string like the other inputs.
     */
    public static int sipManagerCallingRulesSetRingingBehaviorBasedOnSipHeaderForExpression(String sipHeaderName, String searchExpression, String condition, RingingBehavior ringingBehavior) {
        if (sipHeaderName == null) sipHeaderName = "";
        if (searchExpression == null) searchExpression = "";
        if (condition == null) condition = "";
        if (ringingBehavior == null)
            ringingBehavior = RingingBehavior.SYSTEM_DEFAULT;

        NativeRingingBehavior ringtoneBehavior, vibrationBehavior, colorLedBehavior;
        ringtoneBehavior = vibrationBehavior = colorLedBehavior = NativeRingingBehavior.DEFAULT_VALUE;

        // The mapping matches the phone-number variant case for case; changing one without the
        // other makes header rules and number rules treat the same behavior differently.
        switch (ringingBehavior) {
            case SYSTEM_DEFAULT:
                ringtoneBehavior = vibrationBehavior = NativeRingingBehavior.SYSTEM_DEFAULT;
                break;

            case NO_RINGTONE:
                ringtoneBehavior = NativeRingingBehavior.DISABLED;
                vibrationBehavior = NativeRingingBehavior.SYSTEM_DEFAULT;
                break;

            case NO_VIBRATION:
                ringtoneBehavior = NativeRingingBehavior.SYSTEM_DEFAULT;
                vibrationBehavior = NativeRingingBehavior.DISABLED;
                break;

            case NO_VIBRATION_AND_NO_RINGTONE:
                ringtoneBehavior = NativeRingingBehavior.DISABLED;
                vibrationBehavior = NativeRingingBehavior.DISABLED;
                break;
        }

        // The header name goes first, then the expression and condition, then the three behavior
        // ints.
        return nativeCallingRulesSetRingingBehaviorBasedOnSipHeaderForExpression(sipHeaderName, searchExpression, condition, ringtoneBehavior.toInt(), vibrationBehavior.toInt(), colorLedBehavior.toInt());
    }

    public static int sipManagerCallingRulesSetAutoAnswerModeForExpression(String searchExpression, AutoAnswerMode autoAnswerMode, String condition, boolean executedOnRingingTimeout) {
        // The mode is converted before logging, so a null autoAnswerMode throws here before
        // anything is logged; unlike the ringing rules, none of the strings is defaulted.
        int autoAnswerModeAsInt = autoAnswerMode.toInt();

        ManagedLog.d(LOG_TAG, "sipManagerCallingRulesSetAutoAnswerForExpression(%s, %s (%d), %b)", searchExpression, autoAnswerMode, autoAnswerModeAsInt, executedOnRingingTimeout);

        // The int form of the mode is what native code receives; the enum is used only for the log
        // line.
        return nativeCallingRulesSetAutoAnswerForExpression(searchExpression, autoAnswerModeAsInt, condition, executedOnRingingTimeout);
    }

    public static int sipManagerCallingRulesSetAutoAnswerModeOnSipHeaderForExpression(String headerName, String searchExpression, AutoAnswerMode autoAnswerMode, String condition, boolean executedOnRingingTimeout) {
        // Same conversion as the expression variant, with the header name passed in front of the
        // search expression.
        int autoAnswerModeAsInt = autoAnswerMode.toInt();

        ManagedLog.d(LOG_TAG, "sipManagerCallingRulesSetAutoAnswerModeOnSipHeaderForExpression(%s, %s, %s, (%d), %b)", headerName, searchExpression, autoAnswerMode, autoAnswerModeAsInt, executedOnRingingTimeout);

        return nativeCallingRulesSetAutoAnswerOnSipHeaderForExpression(headerName, searchExpression, autoAnswerModeAsInt, condition, executedOnRingingTimeout);
    }

    /**
     * The prefix and suffix rules forward both strings unchanged and return the native code; no
     * null defaults are applied.
     */
    public static int sipManagerCallingRulesSetPrependPrefixRuleForOutgoing(String searchExpression, String prefix) {
        ManagedLog.d(LOG_TAG, "sipManagerCallingRulesSetPrependPrefixForOutgoing(%s, %s)", searchExpression, prefix);

        return nativeCallingRulesSetPrependPrefixRuleForOutgoing(searchExpression, prefix);
    }

    public static int sipManagerCallingRulesSetPrependPrefixRuleForIncoming(String searchExpression, String prefix) {
        ManagedLog.d(LOG_TAG, "sipManagerCallingRulesPrependPrefixForIncoming(%s, %s)", searchExpression, prefix);

        return nativeCallingRulesSetPrependPrefixRuleForIncoming(searchExpression, prefix);
    }

    /**
     * The suffix is passed in the position the native declaration calls prefix; the value itself
     * is the suffix given here.
     */
    public static int sipManagerCallingRulesSetAppendSuffixRuleForOutgoing(String searchExpression, String suffix) {
        ManagedLog.d(LOG_TAG, "sipManagerCallingRulesSetAppendSuffixRuleForOutgoing(%s, %s)", searchExpression, suffix);

        return nativeCallingRulesSetAppendSuffixRuleForOutgoing(searchExpression, suffix);
    }

    public static int sipManagerCallingRulesSetAppendSuffixRuleForIncoming(String searchExpression, String suffix) {
        ManagedLog.d(LOG_TAG, "sipManagerCallingRulesSetAppendSuffixRuleForIncoming(%s, %s)", searchExpression, suffix);

        return nativeCallingRulesSetAppendSuffixRuleForIncoming(searchExpression, suffix);
    }

    /**
     * Replace rules take three strings; the replace-first variants below differ only in which
     * native method they call.
     */
    public static int sipManagerCallingRulesSetReplaceStringRuleForOutgoing(String searchExpression, String stringToBeReplaced, String replacement) {
        ManagedLog.d(LOG_TAG, "sipManagerCallingRulesSetReplaceStringRuleForOutgoing(%s, %s, %s)", searchExpression, stringToBeReplaced, replacement);

        return nativeCallingRulesSetReplaceStringRuleForOutgoing(searchExpression, stringToBeReplaced, replacement);
    }

    public static int sipManagerCallingRulesSetReplaceStringRuleForIncoming(String searchExpression, String stringToBeReplaced, String replacement) {
        ManagedLog.d(LOG_TAG, "sipManagerCallingRulesSetReplaceStringRuleForIncoming(%s, %s, %s)", searchExpression, stringToBeReplaced, replacement);

        return nativeCallingRulesSetReplaceStringRuleForIncoming(searchExpression, stringToBeReplaced, replacement);
    }

    /**
     * Outgoing and incoming variants differ only by native method, so each rule type has one
     * method per direction.
     */
    public static int sipManagerCallingRulesSetReplaceFirstStringRuleForOutgoing(String searchExpression, String stringToBeReplaced, String replacement) {
        ManagedLog.d(LOG_TAG, "sipManagerCallingRulesSetReplaceFirstStringRuleForOutgoing(%s, %s, %s)", searchExpression, stringToBeReplaced, replacement);

        return nativeCallingRulesSetReplaceFirstStringRuleForOutgoing(searchExpression, stringToBeReplaced, replacement);
    }

    public static int sipManagerCallingRulesSetReplaceFirstStringRuleForIncoming(String searchExpression, String stringToBeReplaced, String replacement) {
        ManagedLog.d(LOG_TAG, "sipManagerCallingRulesSetReplaceFirstStringRuleForIncoming(%s, %s, %s)", searchExpression, stringToBeReplaced, replacement);

        return nativeCallingRulesSetReplaceFirstStringRuleForIncoming(searchExpression, stringToBeReplaced, replacement);
    }

    /**
     * The XML settings string is forwarded unchanged to native initialization of the calling
     * rules.
     */
    public static int sipManagerCallingRulesInitWithXml(String xmlSettings) {
        return nativeCallingRulesInitWithXml(xmlSettings);
    }

    /**
     * The flag limits clearing to custom rules when true; incoming and outgoing rules can be
     * cleared separately.
     */
    public static int sipManagerCallingRulesClearIncomingCallingRules(boolean clearOnlyCustomRules) {
        return nativeCallingRulesClearIncomingCallingRules(clearOnlyCustomRules);
    }

    public static int sipManagerCallingRulesClearOutgoingCallingRules(boolean clearOnlyCustomRules) {
        return nativeCallingRulesClearOutgoingCallingRules(clearOnlyCustomRules);
    }

    /**
     * Clears both directions in one native call with the same custom-only flag.
     */
    public static int sipManagerCallingRulesClearAllCallingRules(boolean clearOnlyCustomRules) {
        return nativeCallingRulesClearAllCallingRules(clearOnlyCustomRules);
    }

    /**
     * Takes no arguments and returns the native result code.
     */
    public static int sipManagerCallingRulesDump() {
        return nativeCallingRulesDump();
    }

    //
    // Wrapper callbacks
    // This callback is called when performing a log operation from native site
    static void onLogMessage(int iLevel, String details) {
        // The native log level arrives as an int and is turned back into a LogLevel with fromInt;
        // the tag is empty, so only the message text identifies the source.
        ManagedLog.println(ManagedLog.LogLevel.fromInt(iLevel), "", details);
    }

    //
    // Callbacks during runtime
    //
    static void onTransportStateChanged(int transportState, int transportStatusCode, boolean didWeClearThisTransport, String typeName) {
        // Each handler below brackets its work between interactionEntry and interactionExit with
        // source NATIVE, so monitoring sees where native-triggered work starts and ends.
        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "Native onTransportStateChanged() event received");

        ManagedLog.i(LOG_TAG, "onTransportStateChanged: transportState %d, lastStatusCode: %d, didWeClearThisTransport: %b, typeName %s", transportState, transportStatusCode, didWeClearThisTransport, typeName);

        // The four transport values go into extras whose keys all start with "transport", which is
        // how receivers read them back.
        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_ON_TRANSPORT_STATE_CHANGED);
        intent.putExtra("transportState", transportState);
        intent.putExtra("transportStatusCode", transportStatusCode);
        intent.putExtra("transportDidWeClearThisTransport", didWeClearThisTransport);
        intent.putExtra("transportTypeName", typeName);

        // Delivery goes through sendIntent, so the event is dropped with a warning if the
        // application context is not yet available.
        sendIntent(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }

    static void onError(int statusCode, int logLevel, String statusMessage, String userMessage, String fullMessage) {
        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "Native error message received (%s)", fullMessage);

        ManagedLog.e(LOG_TAG, "onError: statusCode %d, logLevel: %d, statusMessage %s, fullMessage %s", statusCode, logLevel, statusMessage, fullMessage);

        // All error details are packed into an ErrorIntent typed as a SIP manager error, keeping
        // the status code and log level as given by native code.
        sendIntent(new ErrorIntent(statusCode, logLevel, ErrorManager.ErrorType.LOG_TYPE_SIP_MANAGER_ERROR, statusMessage, userMessage, fullMessage));

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }


    /**
     * Public, unlike most handlers, and reports the ready status as the "readyState" extra.
     */
    public static void onReadyStatusChanged(int readyStatus) {

        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "Ready status changed (%d)", readyStatus);

        ManagedLog.i(LOG_TAG, "[SIP_SERVICE_STATE] onReadyStatusChanged() readyStatus %d", readyStatus);

        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_ON_READY_STATUS_CHANGED);
        intent.putExtra("readyState", readyStatus);

        // Sent through MessagingSystem with receiver permission instead of sendIntent, so this
        // class does not set the event-handler component on it or check the context first.
        MessagingSystem.sendBroadcastWithReceiverPermission(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }


    /**
     * Handles a crash report from native code by notifying a third-party receiver when enabled and
     * then tearing down the SIP service.
     */
    static void onNativeCrash() {

        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "Detected a crashs on the native side. Trying to clean up SipService...");

        // The crash intent is broadcast only when the profile enables the third-party interface.
        if (AGEphoneProfile.useThirdPartyInterface()) {
            Intent intent = (ThirdPartyNotifications.createOnCrashIntent());

            ManagedLog.v(LOG_TAG, "onNativeCrash() [ThirdPartyNotification] SendIntentAction : " + intent.getAction());

            MessagingSystem.sendBroadcastWithReceiverPermission(intent);
        }
        // The service is destroyed after any crash notification has been sent, so the broadcast
        // goes out before teardown begins.
        GlobalClassAccess.getSipService().destroy(false);
        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }


    /**
     * The recording flag is sent as "recordingWaveFileStatus" through the permission-checked
     * broadcast path rather than sendIntent.
     */
    static void onRecordingWaveFileStatusChanged(boolean start) {

        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "onRecordingWaveFileStatusChanged (%b)", start);

        ManagedLog.i(LOG_TAG, "[SIP_SERVICE_STATE] onRecordingWaveFileStatusChanged() start = %b", start);

        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_ON_RECORDING_WAVE_FILE_STATUS_CHANGED);
        intent.putExtra("recordingWaveFileStatus", start);

        // Uses the same MessagingSystem broadcast path as onReadyStatusChanged and the
        // playing-status handler below.
        MessagingSystem.sendBroadcastWithReceiverPermission(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }


    static void onPlayingWaveFileStatusChanged(boolean start) {

        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "onPlayingWaveFileStatusChanged (%b)", start);

        ManagedLog.i(LOG_TAG, "[SIP_SERVICE_STATE] onPlayingWaveFileStatusChanged() start = %b", start);

        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_ON_PLAYING_WAVE_FILE_STATUS_CHANGED);
        intent.putExtra("playingWaveFileStatus", start);

        MessagingSystem.sendBroadcastWithReceiverPermission(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }

    //
    // Callbacks after function completion
    //
    static void onStartResult(String referenceIdentifier, int statusCode, String statusMessage, String userMessage, String fullMessage) {

        // Command result handlers follow one pattern: log, copy status code, the three messages
        // and the reference identifier into extras, then send.
        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "SipManager Start result: %s", statusMessage);

        ManagedLog.i(LOG_TAG, "onStartResult: reference_identifier %s, result %s", referenceIdentifier, statusMessage);

        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_CMD_ON_START_RESULT);
        intent.putExtra("statusCode", statusCode);
        intent.putExtra("statusMessage", statusMessage);
        intent.putExtra("userMessage", userMessage);
        intent.putExtra("fullMessage", fullMessage);
        intent.putExtra("referenceIdentifier", referenceIdentifier);
        // Six handlers here set distributeIntentIfLibraryIsOffline to true: start, stop, account
        // add, registration successful, unregister and server set switch.
        intent.putExtra("distributeIntentIfLibraryIsOffline", true);

        sendIntent(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }


    /**
     * Same extras as the start result; an extra verbose log line is written just before sending.
     */
    static void onStopResult(String referenceIdentifier, int statusCode, String statusMessage, String userMessage, String fullMessage) {

        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "SipManager Stop result: %s", statusMessage);

        ManagedLog.i(LOG_TAG, "onStopResult: reference_identifier %s, result %s", referenceIdentifier, statusMessage);

        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_CMD_ON_STOP_RESULT);
        intent.putExtra("statusCode", statusCode);
        intent.putExtra("statusMessage", statusMessage);
        intent.putExtra("userMessage", userMessage);
        intent.putExtra("fullMessage", fullMessage);
        intent.putExtra("referenceIdentifier", referenceIdentifier);
        intent.putExtra("distributeIntentIfLibraryIsOffline", true);

        ManagedLog.v(LOG_TAG, "Sending Intent EVENT_CMD_ON_STOP_RESULT...");

        sendIntent(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }


    /**
     * Unlike start and stop, this result does not set distributeIntentIfLibraryIsOffline.
     */
    static void onUpdateIpAddressResult(String referenceIdentifier, int statusCode, String statusMessage, String userMessage, String fullMessage) {

        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "SipManager UpdateIpAddress result: %s", statusMessage);

        ManagedLog.i(LOG_TAG, "onUpdateIpAddressResult: reference_identifier %s, result %s", referenceIdentifier, statusMessage);

        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_CMD_ON_UPDATE_IP_ADDRESS_RESULT);
        intent.putExtra("statusCode", statusCode);
        intent.putExtra("statusMessage", statusMessage);
        intent.putExtra("userMessage", userMessage);
        intent.putExtra("fullMessage", fullMessage);
        intent.putExtra("referenceIdentifier", referenceIdentifier);

        sendIntent(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }

    //
    // Account
    //
    static void onAccountAddResult(String referenceIdentifier, int statusCode, String statusMessage, String userMessage, String fullMessage, int accountId, boolean willRegister) {

        // Besides the usual status fields, the account id and the willRegister flag are sent, the
        // latter under the key "accountWillRegister".
        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "Account add result: %d, %s", accountId, statusMessage);

        ManagedLog.i(LOG_TAG, "onAccountAddResult: reference_identifier %s, account_id: %d, result %s, willRegister %b", referenceIdentifier, accountId, statusMessage, willRegister);

        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_CMD_ON_ACCOUNT_ADD_RESULT);
        intent.putExtra("accountId", accountId);
        intent.putExtra("statusCode", statusCode);
        intent.putExtra("statusMessage", statusMessage);
        intent.putExtra("userMessage", userMessage);
        intent.putExtra("fullMessage", fullMessage);
        intent.putExtra("accountWillRegister", willRegister);
        intent.putExtra("referenceIdentifier", referenceIdentifier);
        intent.putExtra("distributeIntentIfLibraryIsOffline", true);

        sendIntent(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }


    static void onAccountModifyResult(String referenceIdentifier, int statusCode, String statusMessage, String userMessage, String fullMessage, int accountId) {

        // Only logs and records monitoring; no intent is built, so receivers get no event for
        // account modifications.
        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "Account modify result: %d, %s", accountId, statusMessage);

        ManagedLog.i(LOG_TAG, "onAccountModifyResult: reference_identifier %s, account_id: %d, result %s (not distributed)", referenceIdentifier, accountId, statusMessage);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }


    static void onAccountRemoveResult(String referenceIdentifier, int statusCode, String statusMessage, String userMessage, String fullMessage, int accountId) {

        // Sends the account id with the status fields and no offline-distribution flag.
        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "Account remove result: %d, %s", accountId, statusMessage);

        ManagedLog.i(LOG_TAG, "onAccountRemoveResult: reference_identifier %s, account_id: %d, result %s", referenceIdentifier, accountId, statusMessage);

        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_CMD_ON_ACCOUNT_REMOVE_RESULT);
        intent.putExtra("accountId", accountId);
        intent.putExtra("statusCode", statusCode);
        intent.putExtra("statusMessage", statusMessage);
        intent.putExtra("userMessage", userMessage);
        intent.putExtra("fullMessage", fullMessage);
        intent.putExtra("referenceIdentifier", referenceIdentifier);

        sendIntent(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }


    /**
     * Registration handlers receive a pointer to a native account status along with the account
     * id.
     */
    static void onAccountRegistrationPending(int accountId, long newAccountStatusPointer) {

        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "Account registration pending: accountId: %d", accountId);

        ManagedLog.i(LOG_TAG, "onAccountRegistrationPending: accountId: %d", accountId);

        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_ON_ACCOUNT_REGISTRATION_PENDING);
        intent.putExtra("accountId", accountId);

        // The wrapper is built around the native pointer with the ownership flag set to true, and
        // delete() is called once its data has been written into the intent.
        AccountStatus accountStatus = new AccountStatus(newAccountStatusPointer, true);
        // NativeHelper converts the native status into an app-side object that writes its own
        // extras; this must happen before delete() below.
        NativeHelper.convertAccountStatus(accountStatus).writeToIntent(intent);

        // After delete() the wrapper must not be touched again; the intent already holds the
        // copied values.
        accountStatus.delete();

        sendIntent(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }


    /**
     * Same conversion and release steps as the pending case, plus the offline-distribution flag.
     */
    static void onAccountRegistrationSuccessful(int accountId, long newAccountStatusPointer) {

        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "Account registration successful: accountId: %d", accountId);

        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_ON_ACCOUNT_REGISTRATION_SUCCESSFUL);
        intent.putExtra("accountId", accountId);
        intent.putExtra("distributeIntentIfLibraryIsOffline", true);

        AccountStatus accountStatus = new AccountStatus(newAccountStatusPointer, true);
        NativeHelper.convertAccountStatus(accountStatus).writeToIntent(intent);

        accountStatus.delete();

        sendIntent(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }


    /**
     * Sends the error flag as "isError" and the retry interval in the units native code supplies,
     * then the converted account status.
     */
    static void onAccountUnregister(int accountId, boolean hasError, int registerRetryInterval, long newAccountStatusPointer) {

        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "Account unregistration: accountId:" + accountId + ", registerRetryInterval:" + registerRetryInterval);

        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_ON_ACCOUNT_UNREGISTER);
        intent.putExtra("accountId", accountId);
        // Extras are added before the status conversion, so status fields written by writeToIntent
        // come after these in the same intent.
        intent.putExtra("isError", hasError);
        intent.putExtra("registerRetryInterval", registerRetryInterval);
        intent.putExtra("distributeIntentIfLibraryIsOffline", true);

        AccountStatus accountStatus = new AccountStatus(newAccountStatusPointer, true);
        NativeHelper.convertAccountStatus(accountStatus).writeToIntent(intent);

        accountStatus.delete();

        sendIntent(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }


    /**
     * The new server set index travels under the key "serverIndex", and the offline-distribution
     * flag is set.
     */
    static void onAccountServerSetSwitch(int accountId, int newServerSetIndex) {

        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "onAccountServerSetSwitch() accountId: %d, newServerSetIndex: %d", accountId, newServerSetIndex);

        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_ON_ACCOUNT_SERVER_SET_SWITCH);
        intent.putExtra("accountId", accountId);
        intent.putExtra("serverIndex", newServerSetIndex);
        intent.putExtra("distributeIntentIfLibraryIsOffline", true);

        sendIntent(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }

    //
    // Call
    //
    static void onCallDialResult(String referenceIdentifier, int statusCode, String statusMessage, String userMessage, String fullMessage, int callId) {

        // The call id here is the one native code assigned for the dial command started by
        // sipManagerCallDial.
        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "Call dial result: callId: %d, message: %s", callId, statusMessage);

        ManagedLog.i(LOG_TAG, "onCallDialResult: reference_identifier %s, call_id: %d, result %s", referenceIdentifier, callId, statusMessage);

        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_CMD_ON_CALL_DIAL_RESULT);
        intent.putExtra("callId", callId);
        intent.putExtra("statusCode", statusCode);
        intent.putExtra("statusMessage", statusMessage);
        intent.putExtra("userMessage", userMessage);
        intent.putExtra("fullMessage", fullMessage);
        intent.putExtra("referenceIdentifier", referenceIdentifier);

        sendIntent(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }


    /**
     * Same extras pattern as the dial result, keyed by call id.
     */
    static void onCallHangupResult(String referenceIdentifier, int statusCode, String statusMessage, String userMessage, String fullMessage, int callId) {

        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "Call hangup result: callId: %d, message: %s", callId, statusMessage);

        ManagedLog.i(LOG_TAG, "onCallHangupResult: reference_identifier %s, call_id: %d, result %s", referenceIdentifier, callId, statusMessage);

        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_CMD_ON_CALL_HANGUP_RESULT);
        intent.putExtra("callId", callId);
        intent.putExtra("statusCode", statusCode);
        intent.putExtra("statusMessage", statusMessage);
        intent.putExtra("userMessage", userMessage);
        intent.putExtra("fullMessage", fullMessage);
        intent.putExtra("referenceIdentifier", referenceIdentifier);

        sendIntent(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }


    /**
     * Carries no call id, since the command covered all calls.
     */
    static void onCallHangupAllResult(String referenceIdentifier, int statusCode, String statusMessage, String userMessage, String fullMessage) {

        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "Call hangup all result: message: %s", statusMessage);

        ManagedLog.i(LOG_TAG, "onCallHangupAllResult: reference_identifier %s, result %s", referenceIdentifier, statusMessage);

        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_CMD_ON_CALL_HANGUP_ALL_RESULT);
        intent.putExtra("statusCode", statusCode);
        intent.putExtra("statusMessage", statusMessage);
        intent.putExtra("userMessage", userMessage);
        intent.putExtra("fullMessage", fullMessage);
        intent.putExtra("referenceIdentifier", referenceIdentifier);

        sendIntent(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }


    /**
     * Redirect results carry the redirected call's id with the usual status fields.
     */
    static void onCallRedirectResult(String referenceIdentifier, int statusCode, String statusMessage, String userMessage, String fullMessage, int callId) {

        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "Call redirect result: callId: %d, message: %s", callId, statusMessage);

        ManagedLog.i(LOG_TAG, "onCallRedirectResult: reference_identifier %s, call_id: %d, result %s", referenceIdentifier, callId, statusMessage);

        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_CMD_ON_CALL_REDIRECT_RESULT);
        intent.putExtra("callId", callId);
        intent.putExtra("statusCode", statusCode);
        intent.putExtra("statusMessage", statusMessage);
        intent.putExtra("userMessage", userMessage);
        intent.putExtra("fullMessage", fullMessage);
        intent.putExtra("referenceIdentifier", referenceIdentifier);

        sendIntent(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }


    /**
     * The hold and unhold results log with a "[HOLD]" marker and send the call id with status
     * fields.
     */
    static void onCallHoldResult(String referenceIdentifier, int statusCode, String statusMessage, String userMessage, String fullMessage, int callId) {

        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "Call hold result: callId: %d, message: %s", callId, statusMessage);

        ManagedLog.i(LOG_TAG, "[HOLD] onCallHoldResult: reference_identifier %s, call_id: %d, result %s", referenceIdentifier, callId, statusMessage);

        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_CMD_ON_CALL_HOLD_RESULT);
        intent.putExtra("callId", callId);
        intent.putExtra("statusCode", statusCode);
        intent.putExtra("statusMessage", statusMessage);
        intent.putExtra("userMessage", userMessage);
        intent.putExtra("fullMessage", fullMessage);
        intent.putExtra("referenceIdentifier", referenceIdentifier);

        sendIntent(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }


    static void onCallUnholdResult(String referenceIdentifier, int statusCode, String statusMessage, String userMessage, String fullMessage, int callId) {

        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "Call unhold result: callId: %d, message: %s", callId, statusMessage);

        ManagedLog.i(LOG_TAG, "[HOLD] onCallUnholdResult: reference_identifier %s, call_id: %d, result %s", referenceIdentifier, callId, statusMessage);

        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_CMD_ON_CALL_UNHOLD_RESULT);
        intent.putExtra("callId", callId);
        intent.putExtra("statusCode", statusCode);
        intent.putExtra("statusMessage", statusMessage);
        intent.putExtra("userMessage", userMessage);
        intent.putExtra("fullMessage", fullMessage);
        intent.putExtra("referenceIdentifier", referenceIdentifier);

        sendIntent(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }


    /**
     * Only records monitoring entry and exit; nothing is logged or broadcast for this result, and
     * completion is signalled through onCallHoldAllExceptComplete.
     */
    static void onCallHoldAllExceptResult(String referenceIdentifier, int statusCode, String statusMessage, String userMessage, String fullMessage, int callId) {

        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "Call hold all except result: callId: %d, message: %s", callId, statusMessage);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }


    /**
     * No Java wrapper starts a transfer; the public native method nativeSipManagerCallTransfer is
     * called directly, and this handler broadcasts its result.
     */
    static void onCallTransferResult(String referenceIdentifier, int statusCode, String statusMessage, String userMessage, String fullMessage, int callId) {

        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "Call transfer result: callId: %d, message: %s", callId, statusMessage);

        ManagedLog.i(LOG_TAG, "onCallTransferResult: reference_identifier %s, result %s", referenceIdentifier, statusMessage);

        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_CMD_ON_CALL_TRANSFER_RESULT);
        intent.putExtra("callId", callId);
        intent.putExtra("statusCode", statusCode);
        intent.putExtra("statusMessage", statusMessage);
        intent.putExtra("userMessage", userMessage);
        intent.putExtra("fullMessage", fullMessage);
        intent.putExtra("referenceIdentifier", referenceIdentifier);

        sendIntent(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }


    /**
     * Pairs with the public native nativeSipManagerCallBlindTransfer, which is also called without
     * a wrapper.
     */
    static void onCallBlindTransferResult(String referenceIdentifier, int statusCode, String statusMessage, String userMessage, String fullMessage, int callId) {

        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "Call blind transfer result: callId: %d, message: %s", callId, statusMessage);

        ManagedLog.i(LOG_TAG, "onCallBlindTransferResult: reference_identifier %s, result %s", referenceIdentifier, statusMessage);

        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_CMD_ON_CALL_BLIND_TRANSFER_RESULT);
        intent.putExtra("callId", callId);
        intent.putExtra("statusCode", statusCode);
        intent.putExtra("statusMessage", statusMessage);
        intent.putExtra("userMessage", userMessage);
        intent.putExtra("fullMessage", fullMessage);
        intent.putExtra("referenceIdentifier", referenceIdentifier);

        sendIntent(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }


    /**
     * Reports the result of sipManagerCallSendDTMF with the call id and status fields.
     */
    static void onCallSendDtmfResult(String referenceIdentifier, int statusCode, String statusMessage, String userMessage, String fullMessage, int callId) {

        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "Call send dtmf result: callId: %d, message: %s", callId, statusMessage);

        ManagedLog.i(LOG_TAG, "onCallSendDtmfResult: reference_identifier %s, call_id: %d, result %s", referenceIdentifier, callId, statusMessage);

        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_CMD_ON_CALL_SEND_DTMF_RESULT);
        intent.putExtra("callId", callId);
        intent.putExtra("statusCode", statusCode);
        intent.putExtra("statusMessage", statusMessage);
        intent.putExtra("userMessage", userMessage);
        intent.putExtra("fullMessage", fullMessage);
        intent.putExtra("referenceIdentifier", referenceIdentifier);

        sendIntent(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }


    /**
     * The media dump arrives as a pointer to native dump data rather than as plain values.
     */
    static void onCallGetMediaDumpResult(String referenceIdentifier, int statusCode, String statusMessage, String userMessage, String fullMessage, long newCallMediaDumpDataPointer) {

        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "Call get media dump result: message: %s", statusMessage);

        // The wrapper takes ownership of the native dump data so that delete() below releases it.
        CallMediaDumpSwigImpl callMediaDumpSwigImpl = new CallMediaDumpSwigImpl(newCallMediaDumpDataPointer, true);

        // The Java-side CallMediaDumpData is created from the wrapper before it is deleted; the
        // intent later carries only this object.
        CallMediaDumpData callMediaDumpData = CallMediaDumpData.create(callMediaDumpSwigImpl);
        // Deleting right after the copy means the rest of the method reads only callMediaDumpData,
        // never the native wrapper.
        callMediaDumpSwigImpl.delete();

        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_CMD_ON_CALL_GET_MEDIA_DUMP_RESULT);
        // The call id is taken from the dump data itself, since this handler has no callId
        // parameter.
        intent.putExtra("callId", callMediaDumpData.getCallId());
        intent.putExtra("callMediaDumpData", callMediaDumpData);
        intent.putExtra("statusCode", statusCode);
        intent.putExtra("statusMessage", statusMessage);
        intent.putExtra("userMessage", userMessage);
        intent.putExtra("fullMessage", fullMessage);
        intent.putExtra("referenceIdentifier", referenceIdentifier);

        sendIntent(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }


    /**
     * Reports verification results keyed by call id.
     */
    static void onZrtpVerifyRemoteEndpointResult(String referenceIdentifier, int statusCode, String statusMessage, String userMessage, String fullMessage, int callId) {

        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "onZrtpVerifyRemoteEndpointResult: callId: %d, message: %s", callId, statusMessage);

        ManagedLog.i(LOG_TAG, "onZrtpVerifyRemoteEndpointResult: reference_identifier %s, call_id: %d, result %s", referenceIdentifier, callId, statusMessage);

        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_CMD_ON_ZRTP_VERIFY_REMOTE_ENDPOINT_RESULT);
        intent.putExtra("callId", callId);
        intent.putExtra("statusCode", statusCode);
        intent.putExtra("statusMessage", statusMessage);
        intent.putExtra("userMessage", userMessage);
        intent.putExtra("fullMessage", fullMessage);
        intent.putExtra("referenceIdentifier", referenceIdentifier);

        sendIntent(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }


    /**
     * Sends the unverify event type with the call id; the monitoring and log text are shared with
     * the DTMF handler, so the event type is the reliable way to tell them apart.
     */
    static void onZrtpUnverifyRemoteEndpointResult(String referenceIdentifier, int statusCode, String statusMessage, String userMessage, String fullMessage, int callId) {

        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "Call send dtmf result: callId: %d, message: %s", callId, statusMessage);

        ManagedLog.i(LOG_TAG, "onCallSendDtmfResult: reference_identifier %s, call_id: %d, result %s", referenceIdentifier, callId, statusMessage);

        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_CMD_ON_ZRTP_UNVERIFY_REMOTE_ENDPOINT_RESULT);
        intent.putExtra("callId", callId);
        intent.putExtra("statusCode", statusCode);
        intent.putExtra("statusMessage", statusMessage);
        intent.putExtra("userMessage", userMessage);
        intent.putExtra("fullMessage", fullMessage);
        intent.putExtra("referenceIdentifier", referenceIdentifier);

        sendIntent(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }


    /**
     * Enroll results use the call id of the call over which enrollment was requested.
     */
    static void OnZrtpEnrollToPbxResult(String referenceIdentifier, int statusCode, String statusMessage, String userMessage, String fullMessage, int callId) {

        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "Call send dtmf result: callId: %d, message: %s", callId, statusMessage);

        ManagedLog.i(LOG_TAG, "onCallSendDtmfResult: reference_identifier %s, call_id: %d, result %s", referenceIdentifier, callId, statusMessage);

        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_CMD_ON_ZRTP_ENROLL_TO_PBX_RESULT);
        intent.putExtra("callId", callId);
        intent.putExtra("statusCode", statusCode);
        intent.putExtra("statusMessage", statusMessage);
        intent.putExtra("userMessage", userMessage);
        intent.putExtra("fullMessage", fullMessage);
        intent.putExtra("referenceIdentifier", referenceIdentifier);

        sendIntent(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }


    /**
     * Receives a pbx id rather than a call id.
     */
    static void OnZrtpUnenrollFromPbxResult(String referenceIdentifier, int statusCode, String statusMessage, String userMessage, String fullMessage, int pbxId) {

        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "Call send dtmf result: pbx_id: %d, message: %s", pbxId, statusMessage);

        ManagedLog.i(LOG_TAG, "onCallSendDtmfResult: reference_identifier %s, pbx_id: %d, result %s", referenceIdentifier, pbxId, statusMessage);

        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_CMD_ON_ZRTP_UNENROLL_FROM_PBX_RESULT);
        // The pbx id is stored under the "callId" key, so receivers read it from that key for this
        // event type.
        intent.putExtra("callId", pbxId);
        intent.putExtra("statusCode", statusCode);
        intent.putExtra("statusMessage", statusMessage);
        intent.putExtra("userMessage", userMessage);
        intent.putExtra("fullMessage", fullMessage);
        intent.putExtra("referenceIdentifier", referenceIdentifier);

        sendIntent(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }


    /**
     * The enrolled pbx list arrives as two parallel arrays, ids and names.
     */
    static void OnZrtpGetListOfEnrolledPbxsResult(String referenceIdentifier, int statusCode, String statusMessage, String userMessage, String fullMessage, int[] zrtpEnrolledPbxIds, String[] zrtpEnrolledPbxNames) {

        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "Call send dtmf result: essage: %s", statusMessage);

        ManagedLog.i(LOG_TAG, "OnZrtpGetListOfEnrolledPbxsResult: reference_identifier %s, result %s", referenceIdentifier, statusMessage);

        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_CMD_ON_ZRTP_GET_LIST_OF_ENROLLED_PBXS_RESULT);
        // Both arrays are added as they are; their lengths and pairing by index come from native
        // code.
        intent.putExtra("zrtpEnrolledPbxIds", zrtpEnrolledPbxIds);
        intent.putExtra("zrtpEnrolledPbxNames", zrtpEnrolledPbxNames);
        intent.putExtra("statusCode", statusCode);
        intent.putExtra("statusMessage", statusMessage);
        intent.putExtra("userMessage", userMessage);
        intent.putExtra("fullMessage", fullMessage);
        intent.putExtra("referenceIdentifier", referenceIdentifier);

        sendIntent(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }


    static void onSetAndApplyVolumeResult(int statusCode, String statusMessage, String userMessage, String fullMessage) {

        // Differs from onSoundSetAndApplyVolumeResult, which also takes a reference identifier and
        // broadcasts an event.
        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "Set and apply volume result: message: %s", statusMessage);

        // The result is only logged, not distributed
        ManagedLog.i(LOG_TAG, "onSetAndApplyVolumeResult: result %s", statusMessage);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }


    /**
     * Call state handlers receive the call id and a pointer to a native call status that is
     * converted into extras.
     */
    static void onCallIncoming(int callId, long newCallStatusPointer) {

        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "Call incoming: callId: %d", callId);

        ManagedLog.i(LOG_TAG, "onCallIncoming: call_id: %d", callId);

        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_ON_CALL_INCOMING);
        intent.putExtra("callId", callId);

        // The status wrapper owns the native object; it is converted and written into the intent
        // before delete() releases it.
        CallStatus callStatus = new CallStatus(newCallStatusPointer, true);
        NativeHelper.convertCallStatus(callStatus).writeToIntent(intent);

        // Releasing happens before sending, so the broadcast never depends on native memory.
        callStatus.delete();

        sendIntent(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }


    /**
     * Same conversion and release order as the incoming handler, under the outgoing-placed event.
     */
    static void onCallOutgoingPlaced(int callId, long newCallStatusPointer) {

        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "Call outgoing placed: callId: %d", callId);

        ManagedLog.i(LOG_TAG, "onCallOutgoingPlaced: call_id: %d", callId);

        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_ON_CALL_OUTGOING_PLACED);
        intent.putExtra("callId", callId);

        CallStatus callStatus = new CallStatus(newCallStatusPointer, true);
        NativeHelper.convertCallStatus(callStatus).writeToIntent(intent);

        callStatus.delete();

        sendIntent(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }


    /**
     * Reports the connecting stage with the converted call status.
     */
    static void onCallConnecting(int callId, long newCallStatusPointer) {

        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "Call connecting: callId: %d", callId);

        ManagedLog.i(LOG_TAG, "onCallConnecting: call_id: %d", callId);

        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_ON_CALL_CONNECTING);
        intent.putExtra("callId", callId);

        CallStatus callStatus = new CallStatus(newCallStatusPointer, true);
        NativeHelper.convertCallStatus(callStatus).writeToIntent(intent);

        callStatus.delete();

        sendIntent(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }


    /**
     * Reports the established stage with the converted call status.
     */
    static void onCallEstablished(int callId, long newCallStatusPointer) {

        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "Call established: callId: %d", callId);

        ManagedLog.i(LOG_TAG, "onCallEstablished: call_id: %d", callId);

        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_ON_CALL_ESTABLISHED);
        intent.putExtra("callId", callId);

        CallStatus callStatus = new CallStatus(newCallStatusPointer, true);
        NativeHelper.convertCallStatus(callStatus).writeToIntent(intent);

        callStatus.delete();

        sendIntent(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }


    /**
     * Builds the disconnect event and logs the busy call count taken from the converted status.
     */
    static void onCallDisconnected(int callId, long newCallStatusPointer) {

        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "Call disconnected: callId: %d", callId);

        // The native status is wrapped once and converted twice: first for the log line, then for
        // the intent.
        CallStatus nativeCallStatus = new CallStatus(newCallStatusPointer, true);
        // The fully qualified name separates the app-side CallStatus from the native CallStatus
        // wrapper imported at the top.
        com.allaza.AGEphone.Activity.SipStatus.CallStatus callStatus = NativeHelper.convertCallStatus(nativeCallStatus);
        ManagedLog.i(LOG_TAG, "onCallDisconnected(): call_id: %d busyCallCountWithoutFilteredCalls: %d", callId,
                callStatus.getBusyCallCountWithoutFilteredCalls());

        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_ON_CALL_DISCONNECTED);
        intent.putExtra("callId", callId);

        // The second conversion must also come before delete() below; the first converted object
        // is used only for logging.
        NativeHelper.convertCallStatus(nativeCallStatus).writeToIntent(intent);

        nativeCallStatus.delete();

        // The whole intent is logged before sending, after all extras including the status fields
        // are in place.
        ManagedLog.logIntent(LOG_TAG, "onCallDisconnected()", intent);
        sendIntent(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }


    /**
     * The hold flag is sent as "isHold", so one event type covers both hold and unhold.
     */
    static void onCallHold(int callId, boolean isHold, long newCallStatusPointer) {

        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "Call hold or unhold: callId: %d, hold: %b", callId, isHold);

        ManagedLog.i(LOG_TAG, "onCallHold: call_id: %d, hold: %s", callId, isHold ? "true" : "false");

        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_ON_CALL_HOLD);
        intent.putExtra("callId", callId);
        intent.putExtra("isHold", isHold);

        CallStatus callStatus = new CallStatus(newCallStatusPointer, true);
        NativeHelper.convertCallStatus(callStatus).writeToIntent(intent);

        callStatus.delete();

        sendIntent(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }


    /**
     * The success flag appears only in the monitoring message.
     */
    static void onCallHoldAllExceptComplete(boolean success) {

        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "Call hold all except completed: success: %b", success);

        ManagedLog.i(LOG_TAG, "[HOLD_ALL_EXCEPT] onCallHoldAllExceptComplete()");

        // The broadcast intent carries no extras, so receivers learn that the operation finished
        // but not whether it succeeded.
        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_ON_CALL_HOLD_ALL_EXCEPT_COMPLETE);
        sendIntent(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }


    static void onCallReplaced(int callId_Old, int callId_New, long newCallStatusPointer) {

        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "Call replaced: oldCallId: %d, newCallId: %d", callId_Old, callId_New);

        ManagedLog.i(LOG_TAG, "onCallReplaced: call_id_old: %d, call_id_new: %d", callId_Old, callId_New);

        // Use old call id as main call id for this call
        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_ON_CALL_REPLACED);
        intent.putExtra("callId", callId_Old);
        // Both ids are also sent under their own keys, so receivers can map the old id to the new
        // one.
        intent.putExtra("callIdOld", callId_Old);
        intent.putExtra("callIdNew", callId_New);

        CallStatus callStatus = new CallStatus(newCallStatusPointer, true);
        NativeHelper.convertCallStatus(callStatus).writeToIntent(intent);

        callStatus.delete();

        sendIntent(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }


    /**
     * Same conversion and release pattern, under the operation-type-changed event.
     */
    static void onCallOperationTypeChanged(int callId, long newCallStatusPointer) {

        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "Call operation type changed: callId: %d", callId);

        ManagedLog.i(LOG_TAG, "onCallOperationTypeChanged: call_id: %d", callId);

        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_ON_CALL_OPERATION_TYPE_CHANGED);
        intent.putExtra("callId", callId);

        CallStatus callStatus = new CallStatus(newCallStatusPointer, true);
        NativeHelper.convertCallStatus(callStatus).writeToIntent(intent);

        callStatus.delete();

        sendIntent(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }

    /**
     * Sends the converted call status when remote party information changes.
     */
    static void onCallRemoteInfoUpdate(int callId, long newCallStatusPointer) {

        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "Call was updated remote info: callId: %d", callId);

        ManagedLog.i(LOG_TAG, "onCallRemoteInfoUpdate: call_id: %d", callId);

        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_ON_CALL_REMOTE_INFO_UPDATE);
        intent.putExtra("callId", callId);

        CallStatus callStatus = new CallStatus(newCallStatusPointer, true);
        NativeHelper.convertCallStatus(callStatus).writeToIntent(intent);

        callStatus.delete();

        sendIntent(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }


    /**
     * The filter reason int is added as "filterReason" before the call status extras.
     */
    static void onCallFiltered(int callId, int reason, long newCallStatusPointer) {

        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "Call was filtered: callId: %d, reason: %d", callId, reason);

        ManagedLog.i(LOG_TAG, "onCallFiltered: call_id: %d, reason: %d", callId, reason);

        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_ON_CALL_FILTERED);
        intent.putExtra("callId", callId);
        intent.putExtra("filterReason", reason);

        CallStatus callStatus = new CallStatus(newCallStatusPointer, true);
        NativeHelper.convertCallStatus(callStatus).writeToIntent(intent);

        callStatus.delete();

        sendIntent(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }


    /**
     * Reports the state change after a call is connected to the answering machine, with converted
     * status.
     */
    static void onCallWasConnectedToAnsweringMachine(int callId, long newCallStatusPointer) {

        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "Call was connected to answering machine: callId: %d", callId);

        ManagedLog.i(LOG_TAG, "onCallWasConnectedToAnsweringMachine: call_id: %d", callId);

        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_ON_CALL_WAS_CONNECTED_TO_ANSWERING_MACHINE);
        intent.putExtra("callId", callId);

        CallStatus callStatus = new CallStatus(newCallStatusPointer, true);
        NativeHelper.convertCallStatus(callStatus).writeToIntent(intent);

        callStatus.delete();

        sendIntent(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }


    /**
     * Same as the answering machine case, for the announce connection.
     */
    static void onCallWasConnectedToAnnounce(int callId, long newCallStatusPointer) {

        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "Call was connected to announce: callId: %d", callId);

        ManagedLog.i(LOG_TAG, "onCallWasConnectedToAnnounce: call_id: %d", callId);

        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_ON_CALL_WAS_CONNECTED_TO_ANNOUNCE);
        intent.putExtra("callId", callId);

        CallStatus callStatus = new CallStatus(newCallStatusPointer, true);
        NativeHelper.convertCallStatus(callStatus).writeToIntent(intent);

        callStatus.delete();

        sendIntent(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }


    /**
     * Keyed by conference id rather than call id, and logs only through interaction monitoring.
     */
    static void onConferenceUpdate(int conferenceId, long newCallStatusPointer) {

        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "Conference update: conferenceId: %d", conferenceId);

        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_ON_CONFERENCE_UPDATE);
        // Conference handlers use the "conferenceId" key, so receivers read conference events
        // differently from call events.
        intent.putExtra("conferenceId", conferenceId);

        CallStatus callStatus = new CallStatus(newCallStatusPointer, true);
        NativeHelper.convertCallStatus(callStatus).writeToIntent(intent);

        callStatus.delete();

        sendIntent(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }


    /**
     * The recording flag is sent as "isRecording" together with the converted call status.
     */
    static void onConferenceRecording(int conferenceId, boolean isRecording, long newCallStatusPointer) {

        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "Conference recording: conferenceId: %d, isRecording: %b", conferenceId, isRecording );

        ManagedLog.i(LOG_TAG, "onConferenceRecording: conferenceId: %d, isRecording: %b", conferenceId, isRecording);

        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_ON_CONFERENCE_RECORDING);
        intent.putExtra("conferenceId", conferenceId);
        intent.putExtra("isRecording", isRecording);

        CallStatus callStatus = new CallStatus(newCallStatusPointer, true);
        NativeHelper.convertCallStatus(callStatus).writeToIntent(intent);

        callStatus.delete();

        sendIntent(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }


    /**
     * The streaming flag is sent as "isStreaming" together with the converted call status.
     */
    static void onConferenceStreaming(int conferenceId, boolean isStreaming , long newCallStatusPointer) {

        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "Conference streaming: conferenceId: %d, streaming: %b", conferenceId, isStreaming);

        ManagedLog.i(LOG_TAG, "onConferenceStreaming: conferenceId: %d, streaming: %b", conferenceId, isStreaming);

        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_ON_CONFERENCE_STREAMING);
        intent.putExtra("conferenceId", conferenceId);
        intent.putExtra("isStreaming", isStreaming);

        CallStatus callStatus = new CallStatus(newCallStatusPointer, true);
        NativeHelper.convertCallStatus(callStatus).writeToIntent(intent);

        callStatus.delete();

        sendIntent(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }

    /**
     * These response-code results log the numeric status code rather than the status message.
     */
    static void onCallAcceptWithResponseCodeOkResult(String referenceIdentifier, int statusCode, String statusMessage, String userMessage, String fullMessage, int callId) {

        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "Call accept with response code ok result: callId: %d, message: %s", callId, statusMessage);

        ManagedLog.i(LOG_TAG, "onCallAcceptWithResponseCodeOkResult: reference_identifier %s, call_id: %d, result %d", referenceIdentifier, callId, statusCode);

        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_CMD_ON_CALL_ACCEPT_WITH_RESPONSE_CODE_OK_RESULT);
        intent.putExtra("callId", callId);
        intent.putExtra("statusCode", statusCode);
        intent.putExtra("statusMessage", statusMessage);
        intent.putExtra("userMessage", userMessage);
        intent.putExtra("fullMessage", fullMessage);
        intent.putExtra("referenceIdentifier", referenceIdentifier);

        sendIntent(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }


    /**
     * Reports the busy rejection result with the call id and status fields.
     */
    static void onCallRejectWithResponseCodeBusyResult(String referenceIdentifier, int statusCode, String statusMessage, String userMessage, String fullMessage, int callId) {

        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "Call reject with response code busy result: callId: %d, message: %s", callId, statusMessage);

        ManagedLog.i(LOG_TAG, "onCallRejectWithResponseCodeBusyResult: reference_identifier %s, call_id: %d, result %d", referenceIdentifier, callId, statusCode);

        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_CMD_ON_CALL_REJECT_WITH_RESPONSE_CODE_BUSY_RESULT);
        intent.putExtra("callId", callId);
        intent.putExtra("statusCode", statusCode);
        intent.putExtra("statusMessage", statusMessage);
        intent.putExtra("userMessage", userMessage);
        intent.putExtra("fullMessage", fullMessage);
        intent.putExtra("referenceIdentifier", referenceIdentifier);

        sendIntent(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }


    /**
     * Reports the decline rejection result with the call id and status fields.
     */
    static void onCallRejectWithResponseCodeDeclineResult(String referenceIdentifier, int statusCode, String statusMessage, String userMessage, String fullMessage, int callId) {

        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "Call reject with response code decline result: callId: %d, message: %s", callId, statusMessage);

        ManagedLog.i(LOG_TAG, "onCallRejectWithResponseCodeDeclineResult: reference_identifier %s, call_id: %d, result %d", referenceIdentifier, callId, statusCode);

        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_CMD_ON_CALL_REJECT_WITH_RESPONSE_CODE_DECLINE_RESULT);
        intent.putExtra("callId", callId);
        intent.putExtra("statusCode", statusCode);
        intent.putExtra("statusMessage", statusMessage);
        intent.putExtra("userMessage", userMessage);
        intent.putExtra("fullMessage", fullMessage);
        intent.putExtra("referenceIdentifier", referenceIdentifier);

        sendIntent(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }


    /**
     * Reports the ignore result keyed by call id.
     */
    static void onCallIgnoreResult(String referenceIdentifier, int statusCode, String statusMessage, String userMessage, String fullMessage, int callId) {

        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "Call ignore result: callId: %d, message: %s", callId, statusMessage);

        ManagedLog.i(LOG_TAG, "onCallIgnoreResult: reference_identifier %s, call_id: %d, result %d", referenceIdentifier, callId, statusCode);

        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_CMD_ON_CALL_IGNORE_RESULT);
        intent.putExtra("callId", callId);
        intent.putExtra("statusCode", statusCode);
        intent.putExtra("statusMessage", statusMessage);
        intent.putExtra("userMessage", userMessage);
        intent.putExtra("fullMessage", fullMessage);
        intent.putExtra("referenceIdentifier", referenceIdentifier);

        sendIntent(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }


    /**
     * Reports the custom response code result; the code itself is not echoed back in the intent.
     */
    static void onCallAnswerWithResponseCodeCustomResult(String referenceIdentifier, int statusCode, String statusMessage, String userMessage, String fullMessage, int callId) {

        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "Call answer with custom response code result: callId: %d, message: %s", callId, statusMessage);

        ManagedLog.i(LOG_TAG, "onCallAnswerWithResponseCodeCustomResult: reference_identifier %s, call_id: %d, result %d", referenceIdentifier, callId, statusCode);

        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_CMD_ON_CALL_ANSWER_WITH_RESPONSE_CODE_CUSTOM_RESULT);
        intent.putExtra("callId", callId);
        intent.putExtra("statusCode", statusCode);
        intent.putExtra("statusMessage", statusMessage);
        intent.putExtra("userMessage", userMessage);
        intent.putExtra("fullMessage", fullMessage);
        intent.putExtra("referenceIdentifier", referenceIdentifier);

        sendIntent(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }


    /**
     * Reports the command result; the state change arrives separately in
     * onCallWasConnectedToAnsweringMachine.
     */
    static void onCallConnectToAnsweringMachineResult(String referenceIdentifier, int statusCode, String statusMessage, String userMessage, String fullMessage, int callId) {

        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "Call connect to answering machine result: callId: %d, message: %s", callId, statusMessage);

        ManagedLog.i(LOG_TAG, "onCallConnectToAnsweringMachineResult: reference_identifier %s, call_id: %d, result %d", referenceIdentifier, callId, statusCode);

        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_CMD_ON_CALL_CONNECT_TO_ANSWERING_MACHINE_RESULT);
        intent.putExtra("callId", callId);
        intent.putExtra("statusCode", statusCode);
        intent.putExtra("statusMessage", statusMessage);
        intent.putExtra("userMessage", userMessage);
        intent.putExtra("fullMessage", fullMessage);
        intent.putExtra("referenceIdentifier", referenceIdentifier);

        sendIntent(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }


    /**
     * Reports the command result; the state change arrives separately in
     * onCallWasConnectedToAnnounce.
     */
    static void onCallConnectToAnnounceResult(String referenceIdentifier, int statusCode, String statusMessage, String userMessage, String fullMessage, int callId) {

        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "Call connect to announce result: callId: %d, message: %s", callId, statusMessage);

        ManagedLog.i(LOG_TAG, "onCallConnectToAnnounceResult: reference_identifier %s, call_id: %d, result %d", referenceIdentifier, callId, statusCode);

        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_CMD_ON_CALL_CONNECT_TO_ANNOUNCE_RESULT);
        intent.putExtra("callId", callId);
        intent.putExtra("statusCode", statusCode);
        intent.putExtra("statusMessage", statusMessage);
        intent.putExtra("userMessage", userMessage);
        intent.putExtra("fullMessage", fullMessage);
        intent.putExtra("referenceIdentifier", referenceIdentifier);

        sendIntent(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }


    /**
     * Reports the operator connection result keyed by call id.
     */
    static void onCallConnectToOperatorResult(String referenceIdentifier, int statusCode, String statusMessage, String userMessage, String fullMessage, int callId) {

        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "Call connect to operator machine result: callId: %d, message: %s", callId, statusMessage);

        ManagedLog.i(LOG_TAG, "onCallConnectToOperatorResult: reference_identifier %s, call_id: %d, result %d", referenceIdentifier, callId, statusCode);

        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_CMD_ON_CALL_CONNECT_TO_OPERATOR_RESULT);
        intent.putExtra("callId", callId);
        intent.putExtra("statusCode", statusCode);
        intent.putExtra("statusMessage", statusMessage);
        intent.putExtra("userMessage", userMessage);
        intent.putExtra("fullMessage", fullMessage);
        intent.putExtra("referenceIdentifier", referenceIdentifier);

        sendIntent(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }


    /**
     * Reports the script connection result keyed by call id.
     */
    static void onCallConnectToScriptResult(String referenceIdentifier, int statusCode, String statusMessage, String userMessage, String fullMessage, int callId) {

        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "Call connect to script machine result: callId: %d, message: %s", callId, statusMessage);

        ManagedLog.i(LOG_TAG, "onCallConnectToScriptResult: reference_identifier %s, call_id: %d, result %d", referenceIdentifier, callId, statusCode);

        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_CMD_ON_CALL_CONNECT_TO_SCRIPT_RESULT);
        intent.putExtra("callId", callId);
        intent.putExtra("statusCode", statusCode);
        intent.putExtra("statusMessage", statusMessage);
        intent.putExtra("userMessage", userMessage);
        intent.putExtra("fullMessage", fullMessage);
        intent.putExtra("referenceIdentifier", referenceIdentifier);

        sendIntent(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }


    //
    // Park Slot
    //
    static void onParkSlotParkResult(String referenceIdentifier, int statusCode, String statusMessage, String userMessage, String fullMessage, String parkSlotId) {

        // Park slot results are keyed by the slot id string rather than a call id.
        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "Park call result: slotId: %s, message: %s", parkSlotId, statusMessage);

        ManagedLog.i(LOG_TAG, "OnParkSlotParkResult: referenceIdentifier %s, slotId: %s, result %d", referenceIdentifier, parkSlotId, statusCode);

        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_CMD_ON_PARK_SLOT_PARK_RESULT);
        intent.putExtra("parkSlotId", parkSlotId);
        intent.putExtra("statusCode", statusCode);
        intent.putExtra("statusMessage", statusMessage);
        intent.putExtra("userMessage", userMessage);
        intent.putExtra("fullMessage", fullMessage);
        intent.putExtra("referenceIdentifier", referenceIdentifier);

        sendIntent(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }


    /**
     * Receives the call id of the unparked call along with the slot id.
     */
    static void onParkSlotUnparkResult(String referenceIdentifier, int statusCode, String statusMessage, String userMessage, String fullMessage, String parkSlotId, int callId) {

        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "Unpark result: slotId: %s, message: %s", parkSlotId, statusMessage);

        ManagedLog.i(LOG_TAG, "OnParkSlotUnparkResult: referenceIdentifier %s, slotId: %s, callId: %d, result %d", referenceIdentifier, parkSlotId, callId, statusCode);

        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_CMD_ON_PARK_SLOT_UNPARK_RESULT);
        // Only the slot id goes into the intent; the call id appears in the log line above but not
        // among the extras.
        intent.putExtra("parkSlotId", parkSlotId);
        intent.putExtra("statusCode", statusCode);
        intent.putExtra("statusMessage", statusMessage);
        intent.putExtra("userMessage", userMessage);
        intent.putExtra("fullMessage", fullMessage);
        intent.putExtra("referenceIdentifier", referenceIdentifier);

        sendIntent(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }


    /**
     * Reports the result of the start-monitoring command keyed by slot id.
     */
    static void onParkSlotStartMonitoringResult(String referenceIdentifier, int statusCode, String statusMessage, String userMessage, String fullMessage, String parkSlotId) {

        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "Park slot start monitoring result: slotId: %s, message: %s", parkSlotId, statusMessage);

        ManagedLog.i(LOG_TAG, "OnParkSlotStartMonitoringSlotResult: referenceIdentifier %s, slotId: %s, result %d", referenceIdentifier, parkSlotId, statusCode);

        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_CMD_ON_PARK_SLOT_START_MONITORING_RESULT);
        intent.putExtra("parkSlotId", parkSlotId);
        intent.putExtra("statusCode", statusCode);
        intent.putExtra("statusMessage", statusMessage);
        intent.putExtra("userMessage", userMessage);
        intent.putExtra("fullMessage", fullMessage);
        intent.putExtra("referenceIdentifier", referenceIdentifier);

        sendIntent(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }


    /**
     * Reports the result of the stop-monitoring command keyed by slot id.
     */
    static void onParkSlotStopMonitoringResult(String referenceIdentifier, int statusCode, String statusMessage, String userMessage, String fullMessage, String parkSlotId) {

        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "Park slot stop monitoring result: slotId: %s, message: %s", parkSlotId, statusMessage);

        ManagedLog.i(LOG_TAG, "OnParkSlotStopMonitoringSlotResult: referenceIdentifier %s, slotId: %s, result %d", referenceIdentifier, parkSlotId, statusCode);

        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_CMD_ON_PARK_SLOT_STOP_MONITORING_RESULT);
        intent.putExtra("parkSlotId", parkSlotId);
        intent.putExtra("statusCode", statusCode);
        intent.putExtra("statusMessage", statusMessage);
        intent.putExtra("userMessage", userMessage);
        intent.putExtra("fullMessage", fullMessage);
        intent.putExtra("referenceIdentifier", referenceIdentifier);

        sendIntent(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }


    /**
     * Public handler that sends the full slot state when monitoring starts.
     */
    public static void onParkSlotMonitoringStarted(String parkSlotId, int iSlotCount, String[] pszParkSlotArray, int[] piSlotStateArray, String[] slotNumberArray) {

        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "Park slot monitoring started: slotId: %s", parkSlotId);

        ManagedLog.i(LOG_TAG, "OnSlotMonitoringStarted: slotId: %s", parkSlotId);

        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_ON_PARK_SLOT_MONITORING_STARTED);
        intent.putExtra("parkSlotId", parkSlotId);

        // The slot count and three arrays are handed together to SipParkStatus, which adds them to
        // the intent, so the same layout is used by all three park status handlers.
        SipParkStatus.writeToIntent(intent, iSlotCount, pszParkSlotArray, piSlotStateArray, slotNumberArray);

        sendIntent(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }


    /**
     * Same payload as monitoring started, under the stopped event type.
     */
    public static void onParkSlotMonitoringStopped(String parkSlotId, int iSlotCount, String[] pszParkSlotArray, int[] piSlotStateArray, String[] slotNumberArray) {

        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "Park slot monitoring stopped: slotId: %s", parkSlotId);

        ManagedLog.i(LOG_TAG, "OnParkSlotMonitoringStopped: slotId: %s", parkSlotId);

        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_ON_PARK_SLOT_MONITORING_STOPPED);
        intent.putExtra("parkSlotId", parkSlotId);

        SipParkStatus.writeToIntent(intent, iSlotCount, pszParkSlotArray, piSlotStateArray, slotNumberArray);

        sendIntent(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }


    /**
     * Same payload again, sent whenever the monitored slots change.
     */
    public static void onParkStatusUpdate(String parkSlotId, int iSlotCount, String[] pszParkSlotArray, int[] piSlotStateArray, String[] slotNumberArray) {

        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "Park status update: slotId: %s", parkSlotId);

        ManagedLog.i(LOG_TAG, "OnParkStatusUpdate: slotId: %s", parkSlotId);

        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_ON_PARK_STATUS_UPDATE);
        intent.putExtra("parkSlotId", parkSlotId);

        SipParkStatus.writeToIntent(intent, iSlotCount, pszParkSlotArray, piSlotStateArray, slotNumberArray);

        sendIntent(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }


    /**
     * The event int is converted to ZrtpProtocolEvent only for the log and monitoring text.
     */
    static void onZrtpProtocolEvent(int callId, int zrtpProtocolEvent, long newCallStatusPointer) {

        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "ZRTP protocol event: callId: %d, event: %s", callId, ZrtpProtocolEvent.fromInt(zrtpProtocolEvent) );

        ManagedLog.i(LOG_TAG, "onZrtpProtocolEvent: call_id: %d, zrtpProtocolEvent: %s", callId, ZrtpProtocolEvent.fromInt(zrtpProtocolEvent));

        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_ON_ZRTP_PROTOCOL_EVENT);
        intent.putExtra("callId", callId);
        // Receivers get the raw int, not the enum, and must convert it themselves.
        intent.putExtra("zrtpProtocolEvent", zrtpProtocolEvent);

        CallStatus callStatus = new CallStatus(newCallStatusPointer, true);
        NativeHelper.convertCallStatus(callStatus).writeToIntent(intent);

        callStatus.delete();

        sendIntent(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }


    /**
     * Same structure as the protocol event handler, with ZrtpSecurityEvent used only for logging.
     */
    static void onZrtpSecurityEvent(int callId, int zrtpSecurityEvent, long newCallStatusPointer) {

        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "ZRTP security event: callId: %d, event: %s", callId, ZrtpSecurityEvent.fromInt(zrtpSecurityEvent));

        ManagedLog.i(LOG_TAG, "onZrtpSecurityEvent: call_id: %d, zrtpSecurityEvent: %s", callId, ZrtpSecurityEvent.fromInt(zrtpSecurityEvent));

        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_ON_ZRTP_SECURITY_EVENT);
        intent.putExtra("callId", callId);
        intent.putExtra("zrtpSecurityEvent", zrtpSecurityEvent);

        CallStatus callStatus = new CallStatus(newCallStatusPointer, true);
        NativeHelper.convertCallStatus(callStatus).writeToIntent(intent);

        callStatus.delete();

        sendIntent(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }

    //
    // Sound
    //
    static void onSoundSetAndApplyVolumeResult(String referenceIdentifier, int statusCode, String statusMessage, String userMessage, String fullMessage) {

        // Unlike onSetAndApplyVolumeResult, this one carries the reference identifier and
        // broadcasts the result.
        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "onSoundSetAndApplyVolumeResult: referenceIdentifier: %s, message: %s", referenceIdentifier, statusMessage);

        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_CMD_ON_SOUND_SET_AND_APPLY_VOLUME_RESULT);
        intent.putExtra("referenceIdentifier", referenceIdentifier);
        intent.putExtra("statusCode", statusCode);
        intent.putExtra("statusMessage", statusMessage);
        intent.putExtra("userMessage", userMessage);
        intent.putExtra("fullMessage", fullMessage);

        sendIntent(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }

    /**
     * The file name native code used, such as the "default.wav" fallback, comes back as the
     * "fileName" extra.
     */
    static void onSoundStartRecordingWaveFileResult(String referenceIdentifier, int statusCode, String statusMessage, String userMessage, String fullMessage, String waveFileName) {

        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "onSoundStartRecordingWaveFileResult: fileName: %s, referenceIdentifier: %s, message: %s", waveFileName, referenceIdentifier, statusMessage);

        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_CMD_ON_SOUND_START_RECORDING_WAVE_FILE_RESULT);
        intent.putExtra("referenceIdentifier", referenceIdentifier);
        intent.putExtra("statusCode", statusCode);
        intent.putExtra("statusMessage", statusMessage);
        intent.putExtra("userMessage", userMessage);
        intent.putExtra("fullMessage", fullMessage);
        intent.putExtra("fileName", waveFileName);

        sendIntent(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }


    /**
     * Stop results carry no file name, only the identifier and status fields.
     */
    static void onSoundStopRecordingWaveFileResult(String referenceIdentifier, int statusCode, String statusMessage, String userMessage, String fullMessage) {

        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "onSoundStopRecordingWaveFileResult: referenceIdentifier: %s, message: %s", referenceIdentifier, statusMessage);

        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_CMD_ON_SOUND_STOP_RECORDING_WAVE_FILE_RESULT);
        intent.putExtra("referenceIdentifier", referenceIdentifier);
        intent.putExtra("statusCode", statusCode);
        intent.putExtra("statusMessage", statusMessage);
        intent.putExtra("userMessage", userMessage);
        intent.putExtra("fullMessage", fullMessage);

        sendIntent(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }


    /**
     * Reports the file actually played under "fileName".
     */
    static void onSoundStartPlayingWaveFileResult(String referenceIdentifier, int statusCode, String statusMessage, String userMessage, String fullMessage, String waveFileName) {

        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "onSoundStartPlayingWaveFileResult: fileName: %s, referenceIdentifier: %s, message: %s", waveFileName, referenceIdentifier, statusMessage);

        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_CMD_ON_SOUND_START_PLAYING_WAVE_FILE_RESULT);
        intent.putExtra("referenceIdentifier", referenceIdentifier);
        intent.putExtra("statusCode", statusCode);
        intent.putExtra("statusMessage", statusMessage);
        intent.putExtra("userMessage", userMessage);
        intent.putExtra("fullMessage", fullMessage);
        intent.putExtra("fileName", waveFileName);

        sendIntent(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }


    /**
     * Reports the stop-playing result with status fields only.
     */
    static void onSoundStopPlayingWaveFileResult(String referenceIdentifier, int statusCode, String statusMessage, String userMessage, String fullMessage) {

        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "onSoundStopPlayingWaveFileResult: referenceIdentifier: %s, message: %s", referenceIdentifier, statusMessage);

        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_CMD_ON_SOUND_STOP_PLAYING_WAVE_FILE_RESULT);
        intent.putExtra("referenceIdentifier", referenceIdentifier);
        intent.putExtra("statusCode", statusCode);
        intent.putExtra("statusMessage", statusMessage);
        intent.putExtra("userMessage", userMessage);
        intent.putExtra("fullMessage", fullMessage);

        sendIntent(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }


    /**
     * The ringtone name, including the "DefaultRingTone0" fallback, comes back as "fileName".
     */
    static void onSoundStartPlayingRingtoneResult(String referenceIdentifier, int statusCode, String statusMessage, String userMessage, String fullMessage, String waveFileName) {

        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "onSoundStartPlayingRingtoneResult: fileName: %s, referenceIdentifier: %s, message: %s", waveFileName, referenceIdentifier, statusMessage);

        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_CMD_ON_SOUND_START_PLAYING_RINGTONE_RESULT);
        intent.putExtra("referenceIdentifier", referenceIdentifier);
        intent.putExtra("statusCode", statusCode);
        intent.putExtra("statusMessage", statusMessage);
        intent.putExtra("userMessage", userMessage);
        intent.putExtra("fullMessage", fullMessage);
        intent.putExtra("fileName", waveFileName);

        sendIntent(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }


    /**
     * Reports the stop-ringtone result with status fields only.
     */
    static void onSoundStopPlayingRingtoneResult(String referenceIdentifier, int statusCode, String statusMessage, String userMessage, String fullMessage) {

        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "onSoundStopPlayingRingtoneResult: referenceIdentifier: %s, message: %s", referenceIdentifier, statusMessage);

        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_CMD_ON_SOUND_STOP_PLAYING_RINGTONE_RESULT);
        intent.putExtra("referenceIdentifier", referenceIdentifier);
        intent.putExtra("statusCode", statusCode);
        intent.putExtra("statusMessage", statusMessage);
        intent.putExtra("userMessage", userMessage);
        intent.putExtra("fullMessage", fullMessage);

        sendIntent(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }


    /**
     * Reports the conversion result with the original wave file name as "fileName".
     */
    static void onSoundConvertWaveFileToOggFileResult(String referenceIdentifier, int statusCode, String statusMessage, String userMessage, String fullMessage, String waveFileName) {

        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.NATIVE, "onSoundConvertWaveFileToOggFileResult: fileName: %s, referenceIdentifier: %s, message: %s", waveFileName, referenceIdentifier, statusMessage);

        Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_CMD_ON_SOUND_CONVERT_WAVE_FILE_TO_OGG_FILE_RESULT);
        intent.putExtra("referenceIdentifier", referenceIdentifier);
        intent.putExtra("statusCode", statusCode);
        intent.putExtra("statusMessage", statusMessage);
        intent.putExtra("userMessage", userMessage);
        intent.putExtra("fullMessage", fullMessage);
        intent.putExtra("fileName", waveFileName);

        sendIntent(intent);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.NATIVE);
    }


    //
    // Intent helper
    //
    private static void sendIntent(Intent intent) {
        // Send message to ServiceLibraryEventHandler class from the current application context
        Context context = ApplicationBase.getContext();

        // Without an application context the intent is dropped with a warning, so events arriving
        // before the application is set up are lost.
        if (context == null) {
            ManagedLog.w(LOG_TAG, "sendIntent() Application context is null.");
            return;
        }

        // String.valueOf keeps the log line from failing if the intent has no action set.
        ManagedLog.i(LOG_TAG, "Sending message to ServiceLibraryEventHandler (%s)", String.valueOf(intent.getAction()));

        // Setting the component makes the broadcast explicit, so Android delivers it only to the
        // named receiver class inside this application's own package.
        intent.setComponent(new ComponentName(context.getPackageName(), ApplicationBase.getServiceLibraryEventHandlerClassName()));

        // The broadcast is asynchronous; this method returns before the receiver runs.
        context.sendBroadcast(intent);
    }

    //
    // Native methods
    //
    private static native int nativeSipManagerCreate(int iLevel, String qualifiedPath, String applicationName);
    /**
     * The native declarations must keep their names and parameter types, because JNI binds each
     * one to a native function by that exact signature.
     */
    private static native void nativeSipManagerDestroy();
    /**
     * The settings argument is the native address from getCPtr, not a Java object.
     */
    private static native int nativeSipManagerStart(boolean enableDebugMode, long sipManagerSettings, String referenceIdentifier);
    private static native int nativeSipManagerStop(boolean clearAllDataBeforeStop, String referenceIdentifier);
    private static native int nativeSipManagerUpdateIpAddress(String referenceIdentifier);
    /**
     * The byte arrays are positional and must stay in the order sipManagerInitSoundSystem passes
     * them.
     */
    private static native int nativeSipManagerInitSoundSystem(long androidAudioSettings, byte[] ringtone0, byte[] ringtone1, byte[] ringbackTone, byte[] progressTone, byte[] busyTone, byte[] hangupToneSound, byte[] holdMusicLocal, byte[] holdMusicRemote, byte[] holdMusicStreaming, byte[] knockingSound, byte[] zrtpSecureSound, byte[] zrtpNotSecureSound, byte[] defaultAnswerMessage, byte[] answeringMachineBeep, byte[] announceBeforeHangupSound);
    /**
     * Public, so other classes can call it directly, bypassing the wrapper's wakelock log line.
     */
    public static native int nativeSipManagerAccountSendKeepAlive();
    private static native int nativeSipManagerAccountReregisterAllAccountsIfTimeout(int expireInSeconds, boolean forceReregister);
    private static native int nativeSipManagerAccountSwitchToWorkingServerSet(int accountId, int inServerIndex, String referenceIdentifier);
    private static native int nativeSipManagerAccountAdd(long settingsPointer, String referenceIdentifier);
    private static native int nativeSipManagerAccountModify(int accountId, long settingsPointer, String referenceIdentifier);
    private static native int nativeSipManagerAccountRemove(int accountId, String referenceIdentifier);
    private static native int nativeSipManagerCallDial(long dialParamPointer, String referenceIdentifier);
    private static native int nativeSipManagerCallHangup(int callId, String referenceIdentifier);
    private static native int nativeSipManagerCallHangupAll(String referenceIdentifier);
    private static native int nativeSipManagerCallRedirect(int callId, String destinationAddress, String referenceIdentifier);
    private static native int nativeSipManagerCallHold(int callId, String referenceIdentifier);
    private static native int nativeSipManagerCallUnhold(int callId, String referenceIdentifier);
    private static native int nativeSipManagerCallHoldAllExcept(int callId, String referenceIdentifier);
    private static native int nativeSipManagerCallAcceptWithResponseCodeOk(int callId, boolean holdOnConnect, String referenceIdentifier);
    private static native int nativeSipManagerCallRejectWithResponseCodeBusy(int callId, String referenceIdentifier);
    private static native int nativeSipManagerCallRejectWithResponseCodeDecline(int callId, String referenceIdentifier);
    private static native int nativeSipManagerCallIgnore(int callId, String referenceIdentifier);
    private static native int nativeSipManagerCallAnswerWithResponseCodeCustom(int callId, int extResponseCode, String referenceIdentifier);
    private static native int nativeSipManagerCallConnectToAnsweringMachine(int callId, String referenceIdentifier);
    private static native int nativeSipManagerCallConnectToAnnounce(int callId, String referenceIdentifier);
    private static native int nativeSipManagerCallConnectToOperator(int callId, String referenceIdentifier);
    private static native int nativeSipManagerCallConnectToScript(int callId, String scriptNumber, String referenceIdentifier);
    private static native int nativeSipManagerCallSendDTMF(int callId, String dtmfSequence, String referenceIdentifier);
    /**
     * The transfer, media dump and stream methods here are public and have no wrapper, so their
     * callers must supply non-null strings themselves.
     */
    public static native int nativeSipManagerCallBlindTransfer(int callId, String destinationAddress, int transferType, String referenceIdentifier);
    public static native int nativeSipManagerCallTransfer(int transferorCallIdToTransfer, int transferorCallIdStayingConnected, String referenceIdentifier);
    /**
     * The dump result arrives through onCallGetMediaDumpResult as a native data pointer.
     */
    public static native int nativeSipManagerCallGetMediaDump(int callId, String referenceIdentifier);
    /**
     * The two option strings and two flags are passed straight to native code; no result handler
     * here matches these stream calls.
     */
    public static native int nativeSipManagerRtpStreamStart(String rxOptions, String txOptions, boolean dropIncoming, boolean filterOutgoing);
    public static native int nativeSipManagerRtpStreamStop();
    private static native int nativeSipManagerConferenceMergeConferences(int sourceConferenceId, int targetConferenceId, String referenceIdentifier);
    private static native int nativeSipManagerConferenceSplitCallFromConference(int callId, String referenceIdentifier);
    private static native int nativeSipManagerConferenceHangup(int conferenceId, String referenceIdentifier);
    private static native int nativeSipManagerConferenceMute(int conferenceId, boolean mute, String referenceIdentifier);
    private static native int nativeSipManagerConferenceSilence(int conferenceId, boolean silence, String referenceIdentifier);
    private static native int nativeSipManagerConferenceRecordingStart(int conferenceId, String referenceIdentifier);
    private static native int nativeSipManagerConferenceRecordingPause(int conferenceId, String referenceIdentifier);
    private static native int nativeSipManagerConferenceRecordingMute(int conferenceId, boolean mute, String referenceIdentifier);
    private static native int nativeSipManagerConferenceStreamingStart(int conferenceId, String waveFileName, int fileLoopCount, String referenceIdentifier);
    private static native int nativeSipManagerConferenceStreamingStop(int conferenceId, String referenceIdentifier);
    /**
     * These ZRTP declarations are public as well, so they can be reached both through the wrappers
     * above and directly.
     */
    public static native int nativeSipManagerZrtpVerifyRemoteEndpoint(int callId, String referenceIdentifier);
    public static native int nativeSipManagerZrtpUnverifyRemoteEndpoint(int callId, String referenceIdentifier);
    public static native int nativeSipManagerZrtpEnrollToPbx(int callId, String referenceIdentifier);
    public static native int nativeSipManagerZrtpUnenrollFromPbx(int pbxId, String referenceIdentifier);
    public static native int nativeSipManagerZrtpGetListOfEnrolledPbxs(String referenceIdentifier);
    private static native int nativeSipManagerSoundSetActiveCallForSound(int callId, String referenceIdentifier);
    private static native int nativeSipManagerSoundSetRingingSilent(boolean onOff, String referenceIdentifier);
    private static native int nativeSipManagerSoundMuteAllFurtherSoundEffects(boolean muteAllFurtherSoundEffects, String referenceIdentifier);
    private static native int nativeSipManagerSoundSetAndApplyVolume(float microphoneVolume, float speakerVolume, String referenceIdentifier);
    private static native int nativeSipManagerSoundSetUserPreferredSpeakerRoute(int speakerRoute, String referenceIdentifier);
    private static native int nativeSipManagerSoundReconnectSoundDevice(String referenceIdentifier);
    private static native int nativeSipManagerSoundDisconnectSoundDevice(String referenceIdentifier);
    private static native int nativeSipManagerSoundConnectSoundDeviceIfRequired(String referenceIdentifier);
    private static native int nativeSipManagerSoundStartRecordingWaveFile(String waveFileName, String referenceIdentifier);
    private static native int nativeSipManagerSoundStopRecordingWaveFile(String referenceIdentifier);
    private static native int nativeSipManagerSoundStartPlayingWaveFile(String waveFileName, String referenceIdentifier);
    private static native int nativeSipManagerSoundStopPlayingWaveFile(String referenceIdentifier);
    private static native int nativeSipManagerSoundStartPlayingRingtone(String ringtoneFileName, String referenceIdentifier);
    private static native int nativeSipManagerSoundStopPlayingRingtone(String referenceIdentifier);
    private static native int nativeSipManagerSoundConvertWaveFileToOggFile(String waveFileName, boolean deleteWaveFileIfSuccessful, String referenceIdentifier);
    /**
     * The friendly name and unsubscribe flag are fixed by sipManagerParkSlotStartMonitoring to an
     * empty string and true.
     */
    private static native int nativeSipManagerParkSlotStartMonitoring(int accountId, String parkNumber, String friendlyName, boolean useUnsubscribe, String referenceIdentifier);
    private static native int nativeSipManagerParkSlotStopMonitoring(String slotId, String referenceIdentifier);
    private static native int nativeSipManagerParkSlotPark(int callId, String parkSlotIdToWhichCallShouldBeParked, String parkNumber, String referenceIdentifier);
    private static native int nativeSipManagerParkSlotUnpark(String parkSlotIdWhichShouldBeUnparked, String unparkNumber, String referenceIdentifier);
    private static native int nativeSipManagerLostIpAddress(String referenceIdentifier);
    /**
     * The three behavior ints come from NativeRingingBehavior.toInt in ringtone, vibration, LED
     * order.
     */
    private static native int nativeCallingRulesSetRingingBehaviorBasedOnPhoneNumberForExpression(String searchExpression, String condition, int ringtone, int vibration, int colorLedBehavior);
    private static native int nativeCallingRulesSetRingingBehaviorBasedOnSipHeaderForExpression(String headerName, String searchExpression, String condition, int ringtone, int vibration, int colorLedBehavior);
    /**
     * The fourth parameter receives the condition string passed by the auto-answer wrapper.
     */
    private static native int nativeCallingRulesSetAutoAnswerForExpression(String searchExpression, int autoAnswerMode, String referenceIdentifier, boolean executeOnRingingTimeout);
    private static native int nativeCallingRulesSetAutoAnswerOnSipHeaderForExpression(String sipHeaderName, String searchExpression, int autoAnswerMode, String referenceIdentifier, boolean executeOnRingingTimeout);
    private static native int nativeCallingRulesSetPrependPrefixRuleForOutgoing(String searchExpression, String prefix);
    private static native int nativeCallingRulesSetPrependPrefixRuleForIncoming(String searchExpression, String prefix);
    private static native int nativeCallingRulesSetAppendSuffixRuleForOutgoing(String searchExpression, String prefix);
    private static native int nativeCallingRulesSetAppendSuffixRuleForIncoming(String searchExpression, String prefix);
    private static native int nativeCallingRulesSetReplaceStringRuleForOutgoing(String searchExpression, String stringToBeReplaced, String replacement);
    private static native int nativeCallingRulesSetReplaceStringRuleForIncoming(String searchExpression, String stringToBeReplaced, String replacement);
    private static native int nativeCallingRulesSetReplaceFirstStringRuleForOutgoing(String searchExpression, String stringToBeReplaced, String replacement);
    private static native int nativeCallingRulesSetReplaceFirstStringRuleForIncoming(String searchExpression, String stringToBeReplaced, String replacement);
    /**
     * Receives the string passed to sipManagerCallingRulesInitWithXml without change.
     */
    private static native int nativeCallingRulesInitWithXml(String xmlFileName);
    private static native int nativeCallingRulesClearIncomingCallingRules(boolean clearOnlyCustomRules);
    private static native int nativeCallingRulesClearOutgoingCallingRules(boolean clearOnlyCustomRules);
    private static native int nativeCallingRulesClearAllCallingRules(boolean clearOnlyCustomRules);
    /**
     * Takes no arguments and returns the native result code.
     */
    private static native int nativeCallingRulesDump();
}
