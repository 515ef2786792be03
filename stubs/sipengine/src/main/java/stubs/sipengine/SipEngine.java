/*
 * Plain stand-in for the native SIP engine (libsipmanager), which cannot be had and is not
 * rebuilt. It sends no SIP and plays no sound. It lets the program's own JNI layer run under
 * Robolectric: every native method of NativeInterface lands in command(), which keeps the
 * engine's state (started, accounts, calls, park slots, calling rules, enrolled PBXs) and answers
 * each command with the callbacks of NativeInterface that the Java side waits for, built from the
 * command's input and posted to the main looper as the real engine's thread would deliver them.
 * Sounds: a wave file is named without a directory and lies in the record directory of the start
 * settings (ExternalFilePath), or is one of the sounds InitSoundSystem handed over, by its name;
 * with the Java audio engine a wave recording reads the microphone through the program's
 * PrioritizedAudioRecord and stores what it read, other engines store silence.
 * The far end is simulated: a dialled number answers at once; an incoming call, or the remote
 * side hanging up, happens when a run asks for it through incomingCall() / remoteHangup().
 */
package stubs.sipengine;

import android.media.AudioFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import stubs.sipengine.SwigHeap.Obj;

public final class SipEngine {

    private static final String JNI = "com.allaza.AGEphone.JNI.";
    private static final int OK = 0, EINVAL = 70004, ENOTSUP = 70012, EINVALIDOP = 70013, ENOTFOUND = 70006;
    // call states as CallData.getCallState() reads them
    private static final int CALLING = 1, INCOMING = 2, EARLY = 3, CONNECTING = 4, CONFIRMED = 5, DISCONNECTED = 6;
    private static final int BY_LOCAL = 1, BY_REMOTE = 2;
    // SipTypes.AutoAnswerMode
    private static final int ACCEPT = 0, HOLD = 1, DECLINE = 2, BUSY = 3, BUSY_EVERYWHERE = 4, IGNORE = 5,
            ANSWERING_MACHINE = 6, CONNECT_TO_SCRIPT = 7, ANNOUNCE = 10;
    // ParkManager.SipParkSlotState
    private static final int SLOT_EMPTY = 1, SLOT_OCCUPIED = 2;
    // the first sounds of InitSoundSystem, in its order, by the names the Java side plays them under
    private static final String[] SOUNDS = {"DefaultRingTone0", "DefaultRingTone1", "RingbackTone", "ProgressTone",
            "BusyTone", "HangupTone", "LocalHoldMusic", "RemoteHoldMusic"};
    // SipTypes.AudioEngine JAVA; wave files are 8 kHz 16-bit mono, read in frames of 20 ms
    private static final int JAVA_AUDIO_ENGINE = 0, SAMPLE_RATE = 8000, FRAME_MILLIS = 20;

    private static Obj settings;
    private static final Map<Integer, Obj> accounts = new LinkedHashMap<>();
    private static final Map<Integer, Obj> calls = new LinkedHashMap<>();
    private static final Map<String, Obj> parkSlots = new LinkedHashMap<>();
    private static final Map<Integer, String> enrolledPbxs = new LinkedHashMap<>();
    private static final List<Object[]> autoAnswerRules = new ArrayList<>();
    private static final List<Object[]> ringtoneRules = new ArrayList<>();
    private static final List<Object[]> numberRules = new ArrayList<>();
    private static final Map<String, Method> callbacks = new HashMap<>();
    private static int nextAccountId, nextCallId, nextConferenceId, nextPbxId;
    private static String waveRecording, wavePlaying;
    private static long waveRecordingSince;
    private static Obj audioSettings;
    private static final Map<String, byte[]> sounds = new HashMap<>();
    /** The program's PrioritizedAudioRecord while the Java audio engine records, and what it read. */
    private static Object capture;
    private static ByteArrayOutputStream captured;

    private SipEngine() {
    }

    /** Entry of every native method (see NativeBinder); returns the value as the caller's type. */
    public static synchronized Object call(String name, Class<?> returnType, Object[] a) {
        Object v;
        if (name.startsWith("native"))
            v = command(name, a);
        else if (name.equals("SIP_MANAGER_VERSION_get"))
            v = "stand-in";
        else if (name.equals("ENGINE_REVISION_get"))
            v = 0;
        else
            v = SwigHeap.call(name, returnType, a);
        return box(v, returnType);
    }

    // ---------------------------------------------------------------- what a run can ask for

    /** The far end calls the first account from {@code from} (a number or SIP address); returns the call id, -1 if no account. */
    public static synchronized int incomingCall(String from) {
        return incomingCall(from, new LinkedHashMap<>());
    }

    /** As above, with SIP headers of the INVITE (read by the header calling rules, e.g. Call-Info). */
    public static synchronized int incomingCall(String from, Map<String, String> headers) {
        if (settings == null || accounts.isEmpty())
            return -1;
        int accountId = accounts.keySet().iterator().next();
        Obj remote = number(from, accounts.get(accountId));
        remote.put("UserId", applyNumberRules(true, remote.str("UserId")));
        Obj c = newCall(accountId, false, remote);
        Obj incomingHeaders = new Obj("StringToStringMap");
        for (Map.Entry<String, String> header : headers.entrySet())
            incomingHeaders.list.add(new Object[]{header.getKey(), header.getValue()});
        c.put("IncomingSipHeaders", incomingHeaders);
        Object[] rule = autoAnswerRule(remote.str("UserId"), headers);
        int mode = rule == null ? -1 : (Integer) rule[2];
        c.put("OperationType", mode == -1 || mode == 8 || mode == 9 ? 0 : 1);
        state(c, INCOMING, 0, "INCOMING");
        event("onCallIncoming", c);
        if (mode != 9 && busyCalls() == 1)
            post(JNI + "NativeSoundListener", "onPlayRingTone", ringtone(remote.str("UserId")));
        if (rule != null) {
            int id = c.num("CallId");
            Runnable action = () -> autoAnswer(id, mode);
            if ((Boolean) rule[3])
                new Handler(Looper.getMainLooper()).postDelayed(action, settings.num("RingingActionTimeout") * 1000L);
            else
                action.run();
        }
        return c.num("CallId");
    }

    /** The far end hangs up the call. */
    public static synchronized void remoteHangup(int callId) {
        Obj c = calls.get(callId);
        if (c != null)
            disconnect(c, BY_REMOTE, c.num("State") == CONFIRMED ? 200 : 487);
    }

    /** Forgets every account, call, slot and rule (also done by nativeSipManagerCreate). */
    public static synchronized void reset() {
        settings = null;
        accounts.clear();
        calls.clear();
        parkSlots.clear();
        enrolledPbxs.clear();
        autoAnswerRules.clear();
        ringtoneRules.clear();
        numberRules.clear();
        nextAccountId = nextCallId = nextConferenceId = nextPbxId = 0;
        waveRecording = wavePlaying = null;
        if (capture != null)
            endCapture();
        audioSettings = null;
        sounds.clear();
    }

    // ---------------------------------------------------------------- commands

    private static synchronized int command(String name, Object[] a) {
        String command = name.replaceFirst("^native(SipManager|CallingRules)", "");
        String ref = a.length > 0 && a[a.length - 1] instanceof String ? (String) a[a.length - 1] : "";
        Obj c = a.length > 0 && a[0] instanceof Integer ? calls.get((Integer) a[0]) : null;
        int id = a.length > 0 && a[0] instanceof Integer ? (Integer) a[0] : -1;
        switch (command) {
            case "Create": case "Destroy":
                reset();
                return OK;
            case "Start":
                if (settings != null)
                    return result("onStartResult", ref, EINVALIDOP);
                settings = SwigHeap.copy(SwigHeap.get((Long) a[1]));
                return result("onStartResult", ref, OK);
            case "Stop":
                for (Obj call : new ArrayList<>(calls.values()))
                    disconnect(call, BY_LOCAL, 503);
                for (int accountId : accounts.keySet())
                    post(JNI + "NativeInterface", "onAccountUnregister", accountId, false, 0, accountStatus(accountId));
                accounts.clear();
                for (String slot : new ArrayList<>(parkSlots.keySet())) { // the slots' monitoring ends with the accounts
                    parkSlots.remove(slot);
                    parkStatus("onParkSlotMonitoringStopped", slot);
                }
                settings = null;
                post(JNI + "NativeSoundListener", "onStopRingTone"); // its sound stops, a ringtone it plays too
                return result("onStopResult", ref, OK);
            case "UpdateIpAddress":
                return result("onUpdateIpAddressResult", ref, settings == null ? EINVALIDOP : OK);
            // These three only return OK in this stub: no RTP stream is started or stopped, and a
            // lost address changes no account or call state.
            case "LostIpAddress": case "RtpStreamStart": case "RtpStreamStop":
                return OK;
            case "InitSoundSystem":
                audioSettings = SwigHeap.copy(SwigHeap.get((Long) a[0]));
                for (int i = 0; i < SOUNDS.length; i++)
                    sounds.put(SOUNDS[i], (byte[]) a[i + 1]);
                return OK;
            case "AccountSendKeepAlive":
                // No keep-alive packet is sent in this stub. The only check is that some account
                // exists; otherwise the answer is EINVALIDOP.
                return accounts.isEmpty() ? EINVALIDOP : OK;
            case "AccountReregisterAllAccountsIfTimeout":
                for (int accountId : accounts.keySet())
                    register(accountId);
                return OK;
            case "AccountSwitchToWorkingServerSet":
                if (!accounts.containsKey(id))
                    return EINVAL;
                post(JNI + "NativeInterface", "onAccountServerSetSwitch", id, a[1]);
                register(id);
                return OK;
            case "AccountAdd": {
                Obj account = SwigHeap.copy(SwigHeap.get((Long) a[0]));
                if (settings == null || account.str("SipDomain").isEmpty() && account.str("Registrar").isEmpty())
                    return result("onAccountAddResult", ref, settings == null ? EINVALIDOP : EINVAL, -1, false);
                int accountId = nextAccountId++;
                accounts.put(accountId, account);
                boolean willRegister = account.num("RegisterType") != 0;
                result("onAccountAddResult", ref, OK, accountId, willRegister);
                if (willRegister)
                    register(accountId);
                post(JNI + "NativeInterface", "onReadyStatusChanged", 2);
                return OK;
            }
            case "AccountModify":
                if (!accounts.containsKey(id))
                    return result("onAccountModifyResult", ref, EINVAL, id);
                accounts.put(id, SwigHeap.copy(SwigHeap.get((Long) a[1])));
                result("onAccountModifyResult", ref, OK, id);
                register(id);
                return OK;
            case "AccountRemove":
                if (accounts.remove(id) == null)
                    return result("onAccountRemoveResult", ref, EINVAL, id);
                result("onAccountRemoveResult", ref, OK, id);
                post(JNI + "NativeInterface", "onAccountUnregister", id, false, 0, accountStatus(id));
                return OK;
            case "CallDial":
                return dial(SwigHeap.get((Long) a[0]), ref);
            case "CallHangup":
                if (c == null)
                    return result("onCallHangupResult", ref, EINVAL, id);
                result("onCallHangupResult", ref, OK, id);
                disconnect(c, BY_LOCAL, c.flag("Ringing") ? 603 : 200);
                return OK;
            case "CallHangupAll":
                for (Obj call : new ArrayList<>(calls.values()))
                    disconnect(call, BY_LOCAL, call.flag("Ringing") ? 603 : 200);
                return result("onCallHangupAllResult", ref, OK);
            case "CallRedirect":
                if (!ringing(c) || ((String) a[1]).isEmpty())
                    return result("onCallRedirectResult", ref, c == null ? EINVAL : EINVALIDOP, id);
                result("onCallRedirectResult", ref, OK, id);
                c.put("ForwardedTo", a[1]);
                disconnect(c, BY_LOCAL, 302);
                return OK;
            case "CallHold": case "CallUnhold":
                if (!talking(c))
                    return result("on" + command + "Result", ref, c == null ? EINVAL : EINVALIDOP, id);
                result("on" + command + "Result", ref, OK, id);
                hold(c, command.equals("CallHold"));
                return OK;
            case "CallHoldAllExcept":
                if (c == null)
                    return result("onCallHoldAllExceptResult", ref, EINVAL, id);
                result("onCallHoldAllExceptResult", ref, OK, id);
                for (Obj call : calls.values())
                    if (talking(call) && call != c && !call.flag("LocalHold"))
                        hold(call, true);
                if (talking(c) && c.flag("LocalHold"))
                    hold(c, false);
                post(JNI + "NativeInterface", "onCallHoldAllExceptComplete", true);
                return OK;
            case "CallAcceptWithResponseCodeOk":
                if (!ringing(c))
                    return result("onCallAcceptWithResponseCodeOkResult", ref, c == null ? EINVAL : EINVALIDOP, id);
                result("onCallAcceptWithResponseCodeOkResult", ref, OK, id);
                connect(c);
                if ((Boolean) a[1])
                    hold(c, true);
                return OK;
            case "CallRejectWithResponseCodeBusy": case "CallRejectWithResponseCodeDecline": case "CallIgnore":
                if (!ringing(c))
                    return result("on" + command + "Result", ref, c == null ? EINVAL : EINVALIDOP, id);
                result("on" + command + "Result", ref, OK, id);
                c.put("MissedCall", command.equals("CallIgnore"));
                disconnect(c, BY_LOCAL, command.endsWith("Busy") ? 486 : command.endsWith("Decline") ? 603 : 480);
                return OK;
            case "CallAnswerWithResponseCodeCustom": {
                int code = (Integer) a[1];
                if (!ringing(c) || code < 100 || code > 699)
                    return result("onCallAnswerWithResponseCodeCustomResult", ref, c == null ? EINVAL : EINVALIDOP, id);
                result("onCallAnswerWithResponseCodeCustomResult", ref, OK, id);
                if (code < 200)
                    state(c, EARLY, code, "EARLY");
                else if (code < 300)
                    connect(c);
                else
                    disconnect(c, BY_LOCAL, code);
                return OK;
            }
            case "CallConnectToAnsweringMachine": case "CallConnectToAnnounce": case "CallConnectToScript": case "CallConnectToOperator":
                if (!ringing(c) && !talking(c))
                    return result("on" + command + "Result", ref, c == null ? EINVAL : EINVALIDOP, id);
                result("on" + command + "Result", ref, OK, id);
                if (ringing(c))
                    connect(c);
                if (command.endsWith("AnsweringMachine"))
                    answeringMachine(c);
                else if (command.endsWith("Announce"))
                    event("onCallWasConnectedToAnnounce", c);
                else if (command.endsWith("Operator"))
                    c.put("ForwardedTo", "operator");
                return OK;
            case "CallSendDTMF":
                if (!talking(c) || !((String) a[1]).matches("[0-9A-Da-d*#]+"))
                    return result("onCallSendDtmfResult", ref, c == null || talking(c) ? EINVAL : EINVALIDOP, id);
                c.put("SentDtmf", c.str("SentDtmf") + a[1]);
                return result("onCallSendDtmfResult", ref, OK, id);
            case "CallBlindTransfer":
                if (!talking(c) || ((String) a[1]).isEmpty())
                    return result("onCallBlindTransferResult", ref, c == null ? EINVAL : EINVALIDOP, id);
                result("onCallBlindTransferResult", ref, OK, id);
                c.put("ForwardedTo", a[1]);
                disconnect(c, BY_LOCAL, 202);
                return OK;
            case "CallTransfer": {
                Obj target = calls.get((Integer) a[1]);
                if (!talking(c) || !talking(target) || c == target)
                    return result("onCallTransferResult", ref, c == null || target == null ? EINVAL : EINVALIDOP, id);
                result("onCallTransferResult", ref, OK, id);
                // No transfer request goes to either far end here. The transferred call keeps the
                // target's address as ForwardedTo, and both calls simply end with 202.
                c.put("ForwardedTo", CalledNumbers.generate(target.child("RemoteInfo")));
                disconnect(c, BY_LOCAL, 202);
                disconnect(target, BY_LOCAL, 202);
                return OK;
            }
            case "CallGetMediaDump":
                if (!talking(c))
                    return result("onCallGetMediaDumpResult", ref, c == null ? EINVAL : EINVALIDOP, 0L);
                return result("onCallGetMediaDumpResult", ref, OK, mediaDump(c));
            case "ConferenceMergeConferences": case "ConferenceSplitCallFromConference": case "ConferenceHangup":
            case "ConferenceMute": case "ConferenceSilence": case "ConferenceRecordingStart": case "ConferenceRecordingPause":
            case "ConferenceRecordingMute": case "ConferenceStreamingStart": case "ConferenceStreamingStop":
                return conference(command.substring(10), id, a);
            case "ZrtpVerifyRemoteEndpoint": case "ZrtpUnverifyRemoteEndpoint":
                if (!talking(c))
                    return result("on" + command + "Result", ref, c == null ? EINVAL : EINVALIDOP, id);
                zrtp(c).put("ShortAuthenticationStringIsConfirmed", command.startsWith("ZrtpVerify"));
                return result("on" + command + "Result", ref, OK, id);
            case "ZrtpEnrollToPbx":
                if (!talking(c))
                    return result("OnZrtpEnrollToPbxResult", ref, c == null ? EINVAL : EINVALIDOP, id);
                enrolledPbxs.put(nextPbxId++, c.child("RemoteInfo").str("Domain"));
                return result("OnZrtpEnrollToPbxResult", ref, OK, id);
            case "ZrtpUnenrollFromPbx":
                return result("OnZrtpUnenrollFromPbxResult", ref, enrolledPbxs.remove(id) == null ? EINVAL : OK, id);
            case "ZrtpGetListOfEnrolledPbxs":
                return result("OnZrtpGetListOfEnrolledPbxsResult", ref, OK,
                        enrolledPbxs.keySet().stream().mapToInt(Integer::intValue).toArray(), enrolledPbxs.values().toArray(new String[0]));
            case "SoundSetActiveCallForSound":
                return c != null || id == -1 ? OK : EINVAL;
            // Ignored in this stub: these touch no sound device, post no callback and always
            // return OK.
            case "SoundSetRingingSilent": case "SoundMuteAllFurtherSoundEffects": case "SoundReconnectSoundDevice":
            case "SoundDisconnectSoundDevice": case "SoundConnectSoundDeviceIfRequired":
                return OK;
            case "SoundSetAndApplyVolume":
                // The two volumes are only checked for being non-negative here and then dropped;
                // nothing is applied to any output.
                return result("onSoundSetAndApplyVolumeResult", ref, (Float) a[0] < 0 || (Float) a[1] < 0 ? EINVAL : OK);
            case "SoundSetUserPreferredSpeakerRoute":
                // No route is switched in this stub. The requested route is only posted back to
                // the sound listener, as if the engine had changed it.
                post(JNI + "NativeSoundListener", "onChangeSpeakerRoute", a[0]);
                return OK;
            case "SoundStartRecordingWaveFile":
                if (settings == null || waveRecording != null || ((String) a[0]).isEmpty())
                    return result("onSoundStartRecordingWaveFileResult", ref, EINVALIDOP, a[0]);
                waveRecording = new File(settings.str("ExternalFilePath"), (String) a[0]).getPath();
                waveRecordingSince = SystemClock.elapsedRealtime();
                result("onSoundStartRecordingWaveFileResult", ref, OK, a[0]);
                post(JNI + "NativeInterface", "onRecordingWaveFileStatusChanged", true);
                if (audioSettings != null && audioSettings.num("AudioEngine") == JAVA_AUDIO_ENGINE)
                    startCapture();
                return OK;
            case "SoundStopRecordingWaveFile":
                if (waveRecording == null)
                    return result("onSoundStopRecordingWaveFileResult", ref, EINVALIDOP);
                int written = writeWave(waveRecording, capture != null ? endCapture() : silence(SystemClock.elapsedRealtime() - waveRecordingSince));
                waveRecording = null;
                result("onSoundStopRecordingWaveFileResult", ref, written);
                post(JNI + "NativeInterface", "onRecordingWaveFileStatusChanged", false);
                return OK;
            case "SoundStartPlayingWaveFile": {
                byte[] sound = sounds.get((String) a[0]);
                File file = settings == null ? null : new File(settings.str("ExternalFilePath"), (String) a[0]);
                if (sound == null && (file == null || !file.isFile()))
                    return result("onSoundStartPlayingWaveFileResult", ref, settings == null ? EINVALIDOP : ENOTFOUND, a[0]);
                wavePlaying = (String) a[0];
                result("onSoundStartPlayingWaveFileResult", ref, OK, a[0]);
                post(JNI + "NativeInterface", "onPlayingWaveFileStatusChanged", true);
                String playing = wavePlaying;
                long length = sound != null ? sound.length : file.length();
                // The end is timed from the byte count alone, as if the data after a 44-byte
                // header were 8 kHz 16-bit mono (16 bytes per millisecond), whatever format the
                // file holds. For example, a 16044-byte file ends after 1000 ms, and nothing is
                // played.
                new Handler(Looper.getMainLooper()).postDelayed(() -> endPlaying(playing), Math.max(0, length - 44) / 16);
                return OK;
            }
            case "SoundStopPlayingWaveFile":
                if (wavePlaying == null)
                    return result("onSoundStopPlayingWaveFileResult", ref, EINVALIDOP);
                result("onSoundStopPlayingWaveFileResult", ref, OK);
                endPlaying(wavePlaying);
                return OK;
            case "SoundStartPlayingRingtone":
                result("onSoundStartPlayingRingtoneResult", ref, OK, a[0]);
                post(JNI + "NativeSoundListener", "onPlayRingTone", a[0]);
                return OK;
            case "SoundStopPlayingRingtone":
                result("onSoundStopPlayingRingtoneResult", ref, OK);
                post(JNI + "NativeSoundListener", "onStopRingTone");
                return OK;
            case "SoundConvertWaveFileToOggFile":
                // no Ogg Vorbis encoder here: the wave file stays as it is
                return result("onSoundConvertWaveFileToOggFileResult", ref, new File((String) a[0]).isFile() ? ENOTSUP : ENOTFOUND, a[0]);
            case "ParkSlotStartMonitoring": {
                String slot = (String) a[1];
                if (!accounts.containsKey(id) || slot.isEmpty())
                    return result("onParkSlotStartMonitoringResult", ref, EINVAL, slot);
                // No subscription goes to a server here. A new slot starts empty and only changes
                // through this engine's own ParkSlotPark and ParkSlotUnpark.
                parkSlots.putIfAbsent(slot, null);
                result("onParkSlotStartMonitoringResult", ref, OK, slot);
                parkStatus("onParkSlotMonitoringStarted", slot);
                return OK;
            }
            case "ParkSlotStopMonitoring": {
                String slot = (String) a[0];
                if (!parkSlots.containsKey(slot))
                    return result("onParkSlotStopMonitoringResult", ref, EINVAL, slot);
                parkSlots.remove(slot);
                result("onParkSlotStopMonitoringResult", ref, OK, slot);
                parkStatus("onParkSlotMonitoringStopped", slot);
                return OK;
            }
            case "ParkSlotPark": {
                String slot = (String) a[1];
                if (slot.isEmpty())
                    slot = parkSlots.keySet().stream().filter(s -> parkSlots.get(s) == null).findFirst().orElse("");
                if (!talking(c) || !parkSlots.containsKey(slot) || parkSlots.get(slot) != null)
                    return result("onParkSlotParkResult", ref, c == null ? EINVAL : EINVALIDOP, slot);
                parkSlots.put(slot, SwigHeap.copy(c.child("RemoteInfo")));
                result("onParkSlotParkResult", ref, OK, slot);
                c.put("ForwardedTo", a[2].toString().isEmpty() ? slot : a[2] + slot);
                disconnect(c, BY_LOCAL, 202);
                parkStatus("onParkStatusUpdate", slot);
                return OK;
            }
            case "ParkSlotUnpark": {
                String slot = (String) a[0];
                Obj parked = parkSlots.get(slot);
                if (parked == null || accounts.isEmpty())
                    return result("onParkSlotUnparkResult", ref, parkSlots.containsKey(slot) ? EINVALIDOP : EINVAL, slot, -1);
                parkSlots.put(slot, null);
                Obj call = newCall(accounts.keySet().iterator().next(), true, parked);
                call.put("DialedNumber", number(a[1] + slot, accounts.get(call.num("AccountId"))));
                result("onParkSlotUnparkResult", ref, OK, slot, call.num("CallId"));
                placeAndConnect(call);
                parkStatus("onParkStatusUpdate", slot);
                return OK;
            }
            case "SetAutoAnswerForExpression": case "SetAutoAnswerOnSipHeaderForExpression": {
                boolean header = command.contains("SipHeader");
                try {
                    autoAnswerRules.add(new Object[]{header ? a[0] : null, Pattern.compile((String) a[header ? 1 : 0]), a[header ? 2 : 1], a[header ? 4 : 3]});
                    return OK;
                } catch (PatternSyntaxException e) {
                    return EINVAL;
                }
            }
            case "SetRingingBehaviorBasedOnPhoneNumberForExpression":
                try {
                    ringtoneRules.add(new Object[]{Pattern.compile((String) a[0]), a[1]});
                    return OK;
                } catch (PatternSyntaxException e) {
                    return EINVAL;
                }
            case "ClearIncomingCallingRules": case "ClearOutgoingCallingRules": case "ClearAllCallingRules":
                if (!command.contains("Outgoing")) {
                    autoAnswerRules.clear();
                    ringtoneRules.clear();
                }
                numberRules.removeIf(rule -> command.contains("All") || rule[0].equals(command.contains("Incoming")));
                return OK;
            default:
                if (command.matches("Set(PrependPrefix|AppendSuffix|ReplaceString|ReplaceFirstString)RuleFor(Incoming|Outgoing)")) {
                    try {
                        numberRules.add(new Object[]{command.endsWith("Incoming"), command.replaceAll("^Set|RuleFor.*", ""),
                                Pattern.compile((String) a[0]), a[1], a.length > 2 ? a[2] : null});
                        return OK;
                    } catch (PatternSyntaxException e) {
                        return EINVAL;
                    }
                }
                // the SIP header ringing behaviour, XML rules and the rule dump change nothing the Java side reads
                return OK;
        }
    }

    private static int dial(Obj params, String ref) {
        Obj account = accounts.get(params.num("AccountId"));
        Obj remote = SwigHeap.copy(params.child("CalledNumber") != null ? params.child("CalledNumber") : new Obj("CalledNumber"));
        if (settings == null || account == null || remote.str("UserId").isEmpty() && remote.str("Domain").isEmpty())
            return result("onCallDialResult", ref, settings == null || account == null ? EINVALIDOP : EINVAL, -1);
        String user = params.str("Prefix") + remote.str("UserId");
        if (!params.flag("SkipOutgoingCallingRules"))
            user = applyNumberRules(false, user);
        Obj dialed = SwigHeap.copy(remote).put("RawData", params.str("Prefix") + remote.str("RawData"));
        remote.put("UserId", user).put("RawData", user);
        if (remote.str("Domain").isEmpty())
            remote.put("Domain", account.str("SipDomain"));
        Obj c = newCall(params.num("AccountId"), true, remote);
        Obj headers = new Obj("StringToStringMap");
        if (params.child("CustomHeaders") != null)
            headers.list.addAll(params.child("CustomHeaders").list);
        c.put("DialedNumber", dialed).put("OutgoingSipHeaders", headers).put("CustomData", params.str("CustomData"));
        result("onCallDialResult", ref, OK, c.num("CallId"));
        placeAndConnect(c);
        return OK;
    }

    private static void placeAndConnect(Obj c) {
        state(c, CALLING, 0, "CALLING");
        event("onCallOutgoingPlaced", c);
        state(c, EARLY, 180, "EARLY");
        connect(c);
    }

    private static void autoAnswer(int callId, int mode) {
        Obj c = calls.get(callId);
        if (!ringing(c))
            return;
        if (mode == ACCEPT || mode == HOLD || mode == CONNECT_TO_SCRIPT || mode == ANSWERING_MACHINE || mode == ANNOUNCE) {
            connect(c);
            if (mode == HOLD)
                hold(c, true);
            else if (mode == ANSWERING_MACHINE)
                answeringMachine(c);
            else if (mode == ANNOUNCE) {
                event("onCallWasConnectedToAnnounce", c);
                disconnect(c, BY_LOCAL, 200);
            }
        } else if (mode == DECLINE || mode == BUSY || mode == BUSY_EVERYWHERE || mode == IGNORE) {
            c.put("AutoDeclined", mode != IGNORE).put("MissedCall", mode == IGNORE);
            disconnect(c, BY_LOCAL, mode == DECLINE ? 603 : mode == IGNORE ? 480 : mode == BUSY ? 486 : 600);
        }
    }

    private static void answeringMachine(Obj c) {
        c.put("ConnectedToAnsweringMachine", true);
        record(c, true);
        event("onCallWasConnectedToAnsweringMachine", c);
    }

    private static int conference(String operation, int conferenceId, Object[] a) {
        List<Obj> members = new ArrayList<>();
        for (Obj call : calls.values())
            if (call.num("ConferenceId") == conferenceId || operation.equals("SplitCallFromConference") && call.num("CallId") == conferenceId)
                members.add(call);
        if (members.isEmpty())
            return EINVAL;
        switch (operation) {
            case "MergeConferences":
                conferenceId = (Integer) a[1];
                for (Obj call : members)
                    call.put("ConferenceId", conferenceId);
                break;
            case "SplitCallFromConference":
                conferenceId = nextConferenceId++;
                members.get(0).put("ConferenceId", conferenceId);
                break;
            case "Hangup":
                for (Obj call : members)
                    disconnect(call, BY_LOCAL, 200);
                return OK;
            case "Mute": case "Silence": case "RecordingMute":
                for (Obj call : members)
                    call.put(operation.equals("Mute") ? "UiMute" : operation.equals("Silence") ? "UiSilent" : "RecordingMute", a[1]);
                break;
            case "RecordingStart": case "RecordingPause":
                for (Obj call : members)
                    record(call, operation.equals("RecordingStart"));
                post(JNI + "NativeInterface", "onConferenceRecording", conferenceId, operation.equals("RecordingStart"), status());
                return OK;
            default:
                for (Obj call : members)
                    call.put("Streaming", operation.equals("StreamingStart"));
                post(JNI + "NativeInterface", "onConferenceStreaming", conferenceId, operation.equals("StreamingStart"), status());
                return OK;
        }
        post(JNI + "NativeInterface", "onConferenceUpdate", conferenceId, status());
        return OK;
    }

    // ---------------------------------------------------------------- calls

    private static Obj newCall(int accountId, boolean outgoing, Obj remote) {
        Obj account = accounts.get(accountId);
        int id = nextCallId++;
        Obj c = new Obj("CallInfo");
        c.put("CallId", id).put("ConferenceId", nextConferenceId++).put("Role", outgoing ? 0 : 1).put("AccountId", accountId)
                .put("Outgoing", outgoing).put("Incoming", !outgoing)
                .put("SipCallId", id + "-" + System.currentTimeMillis() + "@" + account.str("SipDomain"))
                .put("CallStartedTimestamp", System.currentTimeMillis()).put("since", SystemClock.elapsedRealtime())
                .put("RemoteInfo", remote).put("RemoteContact", SwigHeap.copy(remote))
                .put("LocalInfo", identity(account)).put("LocalContact", identity(account));
        calls.put(id, c);
        return c;
    }

    private static void state(Obj c, int state, int sipStatus, String text) {
        boolean outgoing = c.flag("Outgoing");
        c.put("LastState", c.num("State")).put("State", state).put("StateText", text)
                .put("Busy", state != DISCONNECTED).put("Talking", state == CONFIRMED)
                .put("Dialing", outgoing && state >= CALLING && state <= CONNECTING)
                .put("Ringing", !outgoing && state >= INCOMING && state <= CONNECTING);
        if (sipStatus != 0)
            c.put("LastStatus", sipStatus).put("LastStatusText", sipStatus + "");
    }

    private static void connect(Obj c) {
        boolean wasRinging = c.flag("Ringing");
        state(c, CONNECTING, 200, "CONNECTING");
        event("onCallConnecting", c);
        c.put("CallConnectedTimestamp", System.currentTimeMillis()).put("connectedSince", SystemClock.elapsedRealtime())
                .put("ConnectedToRemote", true);
        state(c, CONFIRMED, 200, "CONFIRMED");
        event("onCallEstablished", c);
        if (wasRinging && busyCalls() == 1)
            post(JNI + "NativeSoundListener", "onStopRingTone");
        if (settings.flag("AutoRecordAllCalls"))
            record(c, true);
    }

    private static void hold(Obj c, boolean hold) {
        c.put("LocalHold", hold).put("Hold", hold || c.flag("RemoteHold"));
        post(JNI + "NativeInterface", "onCallHold", c.num("CallId"), hold, status());
    }

    private static void disconnect(Obj c, int by, int sipStatus) {
        boolean wasRinging = c.flag("Ringing");
        record(c, false);
        if (wasRinging && by == BY_REMOTE)
            c.put("MissedCall", true);
        state(c, DISCONNECTED, sipStatus, "DISCONNECTED");
        c.put("DisconnectType", by).put("Hold", false).put("LocalHold", false);
        durations(c);
        event("onCallDisconnected", c);
        calls.remove(c.num("CallId"));
        if (wasRinging && busyCalls() == 0)
            post(JNI + "NativeSoundListener", "onStopRingTone");
    }

    /** Starts or pauses the recording of a call into a wave file in the settings' external file path. */
    private static void record(Obj c, boolean on) {
        if (on && !c.flag("Recording")) {
            if (c.str("RecordFileName").isEmpty())
                c.put("RecordFileName", new File(settings.str("ExternalFilePath"), "Recording_" + c.num("CallId") + "_" + c.fields.get("CallStartedTimestamp") + ".wav").getPath());
            c.put("Recording", true).put("recordingSince", SystemClock.elapsedRealtime());
        } else if (!on && c.flag("Recording")) {
            long duration = ((Number) c.fields.getOrDefault("RecordingDuration", 0L)).longValue()
                    + SystemClock.elapsedRealtime() - ((Number) c.fields.get("recordingSince")).longValue();
            c.put("Recording", false).put("Recorded", true).put("RecordingDuration", duration);
            // Call recordings in this stub always hold silence of the recorded length, whatever
            // audio engine is set; only the wave-file recording can read the microphone.
            writeWave(c.str("RecordFileName"), silence(duration));
        }
    }

    private static void durations(Obj c) {
        long now = SystemClock.elapsedRealtime();
        c.put("TotalDuration", now - ((Number) c.fields.get("since")).longValue());
        if (c.fields.containsKey("connectedSince"))
            c.put("ConnectDuration", now - ((Number) c.fields.get("connectedSince")).longValue());
        if (c.flag("Recording"))
            c.put("RecordingDuration", ((Number) c.fields.getOrDefault("RecordingDuration", 0L)).longValue()
                    + now - ((Number) c.fields.get("recordingSince")).longValue());
    }

    private static boolean ringing(Obj c) {
        return c != null && c.flag("Ringing");
    }

    private static boolean talking(Obj c) {
        return c != null && c.num("State") == CONFIRMED;
    }

    private static int busyCalls() {
        int busy = 0;
        for (Obj call : calls.values())
            if (call.flag("Busy"))
                busy++;
        return busy;
    }

    private static Obj zrtp(Obj c) {
        if (c.child("ZrtpInfo") == null)
            c.put("ZrtpInfo", new Obj("ZrtpInfo"));
        return c.child("ZrtpInfo");
    }

    private static long mediaDump(Obj c) {
        durations(c);
        long seconds = ((Number) c.fields.getOrDefault("ConnectDuration", 0L)).longValue() / 1000;
        Obj dump = new Obj("CallMediaDumpSwigImpl").put("CallId", c.num("CallId"))
                .put("RemoteAddress", c.child("RemoteInfo").str("Domain"))
                .put("Direction", c.flag("Hold") ? "sendonly" : "sendrecv").put("CodecInfo", codec());
        // The stream counters are computed, not measured: 50 packets (20 ms each) and 8000 bytes
        // per whole second connected. So 3.9 s connected gives 3 s, which makes 150 packets and
        // 24000 bytes in each direction.
        for (String direction : new String[]{"RxStreamInfo", "TxStreamInfo"})
            dump.put(direction, new Obj("RtpStreamInfo").put("Ptime", 20).put("TotalPacketCount", (int) seconds * 50)
                    .put("TotalBytesCount", (int) seconds * 8000).put("LastUpdate", System.currentTimeMillis()));
        return SwigHeap.ptr(dump);
    }

    /** The codec given the highest priority in the settings, as the one both ends agree on. */
    private static String codec() {
        Object priorities = settings.fields.get("PriorityForCodec");
        if (!(priorities instanceof Map) || ((Map<?, ?>) priorities).isEmpty())
            return "PCMU";
        return ((Map<?, ?>) priorities).entrySet().stream()
                .max((x, y) -> Integer.compare(((Number) x.getValue()).intValue(), ((Number) y.getValue()).intValue()))
                .get().getKey().toString();
    }

    // ---------------------------------------------------------------- accounts, numbers, slots

    private static void register(int accountId) {
        Obj account = accounts.get(accountId);
        // Registration never fails or waits in this stub. No REGISTER is sent; the account goes
        // straight from pending (100) to registered (200), and both callbacks are posted in that
        // order.
        account.put("status", 100);
        post(JNI + "NativeInterface", "onAccountRegistrationPending", accountId, accountStatus(accountId));
        account.put("status", 200);
        post(JNI + "NativeInterface", "onAccountRegistrationSuccessful", accountId, accountStatus(accountId));
    }

    private static long accountStatus(int accountId) {
        Obj infos = new Obj("AccountInfoVector");
        for (Map.Entry<Integer, Obj> entry : accounts.entrySet()) {
            Obj account = entry.getValue();
            int status = account.num("status");
            infos.list.add(new Obj("AccountInfo").put("AccountId", entry.getKey()).put("Default", infos.list.isEmpty())
                    .put("AccountUri", CalledNumbers.generate(identity(account))).put("Registration", account.num("RegisterType") != 0)
                    .put("Expires", status == 200 ? account.num("RegistrationExpires") : 0).put("Status", status)
                    .put("StatusText", status == 200 ? "OK" : "Trying").put("OnlineStatus", status == 200)
                    .put("OnlineStatusText", status == 200 ? "Online" : ""));
        }
        return SwigHeap.ptr(new Obj("AccountStatus").put("AssociatedAccount", accountId).put("AccountCount", infos.list.size()).put("AccountInfos", infos));
    }

    private static Obj identity(Obj account) {
        return new Obj("CalledNumber").put("UserId", account.str("UserId")).put("Domain", account.str("SipDomain"))
                .put("DisplayName", account.str("DisplayName")).put("RawData", account.str("UserId"));
    }

    private static Obj number(String address, Obj account) {
        Obj n = new Obj("CalledNumber");
        CalledNumbers.init(n, address, null);
        if (n.str("Domain").isEmpty() && account != null)
            n.put("Domain", account.str("SipDomain"));
        return n;
    }

    private static Object[] autoAnswerRule(String number, Map<String, String> headers) {
        for (int i = autoAnswerRules.size() - 1; i >= 0; i--) {
            Object[] rule = autoAnswerRules.get(i);
            String subject = rule[0] == null ? number : headers.get((String) rule[0]);
            if (subject != null && ((Pattern) rule[1]).matcher(subject).find())
                return rule;
        }
        return null;
    }

    /** The ringtone of the last added ringtone rule that matches the number, else the settings' default ringtone. */
    private static String ringtone(String number) {
        for (int i = ringtoneRules.size() - 1; i >= 0; i--)
            if (((Pattern) ringtoneRules.get(i)[0]).matcher(number).find())
                return (String) ringtoneRules.get(i)[1];
        return settings.str("SoundFileRingToneDefault");
    }

    private static String applyNumberRules(boolean incoming, String number) {
        for (Object[] rule : numberRules) {
            if (!rule[0].equals(incoming) || !((Pattern) rule[2]).matcher(number).find())
                continue;
            switch ((String) rule[1]) {
                case "PrependPrefix": number = rule[3] + number; break;
                case "AppendSuffix": number = number + rule[3]; break;
                case "ReplaceString": number = number.replaceAll((String) rule[3], (String) rule[4]); break;
                default: number = number.replaceFirst((String) rule[3], (String) rule[4]); break;
            }
        }
        return number;
    }

    private static void parkStatus(String callback, String slot) {
        List<String> slots = new ArrayList<>(parkSlots.keySet());
        int[] states = new int[slots.size()];
        String[] numbers = new String[slots.size()];
        for (int i = 0; i < slots.size(); i++) {
            Obj parked = parkSlots.get(slots.get(i));
            states[i] = parked == null ? SLOT_EMPTY : SLOT_OCCUPIED;
            numbers[i] = parked == null ? "" : parked.str("UserId");
        }
        post(JNI + "NativeInterface", callback, slot, slots.size(), slots.toArray(new String[0]), states, numbers);
    }

    private static void endPlaying(String file) {
        if (file.equals(wavePlaying)) {
            wavePlaying = null;
            post(JNI + "NativeInterface", "onPlayingWaveFileStatusChanged", false);
        }
    }

    /** The Java audio engine's capture: the program's PrioritizedAudioRecord, opened and started, read every frame. */
    private static void startCapture() {
        Object record;
        try {
            record = Class.forName(JNI + "PrioritizedAudioRecord", true, SipEngine.class.getClassLoader()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("PrioritizedAudioRecord", e);
        }
        int minimum = (Integer) on(record, "getMinBufferSize", SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        on(record, "initialize", audioSettings.num("AudioSource"), SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(minimum, SAMPLE_RATE * 2 * FRAME_MILLIS / 1000) * 2);
        on(record, "startRecording");
        capture = record;
        captured = new ByteArrayOutputStream();
        new Handler(Looper.getMainLooper()).postDelayed(() -> readFrame(record), FRAME_MILLIS);
    }

    private static synchronized void readFrame(Object record) {
        if (record != capture)
            return;
        byte[] frame = new byte[SAMPLE_RATE * 2 * FRAME_MILLIS / 1000];
        int read = (Integer) on(record, "read", frame, 0, frame.length);
        captured.write(frame, 0, Math.max(0, read));
        new Handler(Looper.getMainLooper()).postDelayed(() -> readFrame(record), FRAME_MILLIS);
    }

    /** Stops and releases the capture; returns what it read. */
    private static byte[] endCapture() {
        Object record = capture;
        capture = null;
        on(record, "stop");
        on(record, "release");
        on(record, "dispose");
        return captured.toByteArray();
    }

    private static Object on(Object target, String method, Object... args) {
        try {
            for (Method m : target.getClass().getMethods())
                if (m.getName().equals(method) && m.getParameterCount() == args.length)
                    return m.invoke(target, args);
            throw new NoSuchMethodException(method);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(target.getClass().getName() + "." + method, e);
        }
    }

    private static byte[] silence(long millis) {
        return new byte[(int) (Math.max(0, millis) * SAMPLE_RATE * 2 / 1000)];
    }

    /** Writes 8 kHz 16-bit mono PCM as a wave file; returns a status code. */
    private static int writeWave(String path, byte[] pcm) {
        int data = pcm.length;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(data);
        File file = new File(path);
        if (file.getParentFile() != null)
            file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            out.write(pcm);
            return OK;
        } catch (IOException e) {
            return EINVAL;
        }
    }

    // ---------------------------------------------------------------- callbacks

    private static long status() {
        return status(null);
    }

    /** A fresh CallStatus the Java side owns and deletes: every call, plus one just ended. */
    private static long status(Obj ended) {
        Obj infos = new Obj("CallInfoVector");
        int busy = 0, overall = 0;
        List<Obj> all = new ArrayList<>(calls.values());
        if (ended != null && !all.contains(ended))
            all.add(ended);
        for (Obj call : all) {
            durations(call);
            infos.list.add(SwigHeap.copy(call));
            if (call.flag("Busy"))
                busy++;
            overall = Math.max(overall, call.flag("Ringing") ? 3 : call.flag("Dialing") ? 2 : call.flag("Talking") ? 1 : 0);
        }
        return SwigHeap.ptr(new Obj("CallStatus").put("CallInfos", infos).put("CallCount", all.size()).put("TotalBusyCallCount", busy)
                .put("BusyCallCountWithoutFilteredCalls", busy).put("NextCallIdInSequence", nextCallId).put("OverallCallState", overall));
    }

    private static void event(String callback, Obj c) {
        post(JNI + "NativeInterface", callback, c.num("CallId"), status(c));
    }

    /** Posts a command's result callback: (reference, status code, three messages, extras...). */
    private static int result(String callback, String ref, int code, Object... extra) {
        String message = code == OK ? "OK" : code == EINVAL ? "Invalid argument" : code == ENOTFOUND ? "Not found"
                : code == ENOTSUP ? "Not supported by the SIP engine stand-in" : "Invalid operation";
        Object[] args = new Object[5 + extra.length];
        args[0] = ref;
        args[1] = code;
        args[2] = message;
        args[3] = message;
        args[4] = callback.replaceFirst("^[Oo]n", "") + ": " + message;
        System.arraycopy(extra, 0, args, 5, extra.length);
        post(JNI + "NativeInterface", callback, args);
        return OK;
    }

    private static void post(String className, String method, Object... args) {
        new Handler(Looper.getMainLooper()).post(() -> invoke(className, method, args));
    }

    private static void invoke(String className, String method, Object[] args) {
        try {
            Method m = callbacks.get(className + "." + method);
            if (m == null) {
                for (Method candidate : Class.forName(className, true, SipEngine.class.getClassLoader()).getDeclaredMethods())
                    if (candidate.getName().equals(method))
                        m = candidate;
                m.setAccessible(true);
                callbacks.put(className + "." + method, m);
            }
            m.invoke(null, args);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("callback " + className + "." + method, e);
        }
    }

    private static Object box(Object value, Class<?> returnType) {
        if (returnType == void.class)
            return null;
        if (returnType == String.class)
            return value == null ? "" : value.toString();
        if (returnType == boolean.class)
            return Boolean.TRUE.equals(value) || value instanceof Number && ((Number) value).intValue() != 0;
        if (!returnType.isPrimitive())
            return value;
        Number n = value instanceof Number ? (Number) value : value instanceof Boolean && (Boolean) value ? 1 : 0;
        if (returnType == int.class)
            return n.intValue();
        if (returnType == long.class)
            return n.longValue();
        if (returnType == float.class)
            return n.floatValue();
        if (returnType == double.class)
            return n.doubleValue();
        if (returnType == short.class)
            return n.shortValue();
        return returnType == byte.class ? (Object) n.byteValue() : (Object) (char) n.intValue();
    }
}
