package com.allaza.AGEphone.Service;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Pair;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Activity.ActivityBroadcastReceiver;
import com.allaza.AGEphone.Activity.SipSettings.CurrentGeneralSettings;
import com.allaza.AGEphone.Activity.SipSettings.CurrentMediaSettings;
import com.allaza.AGEphone.Activity.SipStatus.AccountData;
import com.allaza.AGEphone.Activity.SipStatus.AccountStatus;
import com.allaza.AGEphone.Activity.SipStatus.CallStatus;
import com.allaza.AGEphone.Activity.SipStatus.SipTypes;
import com.allaza.AGEphone.Activity.UserInterface.AnsweringMachineRecorderView;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.AlarmManagerBasedTimer;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.FileUtils;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.ObjectMap;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.AGEphone.Helper.WakelockForCriticalOperation;
import com.allaza.AGEphone.JNI.NativeInterface;
import com.allaza.AGEphone.Messaging.ErrorIntent;
import com.allaza.AGEphone.Messaging.MessagingSystem;
import com.allaza.AGEphone.Messaging.MessagingTypes;
import com.allaza.AGEphone.Messaging.ServiceEventIntent;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.GlobalSettings;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.SettingsAccessor;
import com.allaza.agephonelibrary.R;
import com.allaza.sipmanager.datatypes.AccountSettings;
import com.allaza.sipmanager.datatypes.AndroidAudioSettings;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SipService
       extends Service
       implements GlobalClassAccess.SipServiceInterface,
                  ApplicationBase.ApplicationUserInterface    {

	/**
	 * -1 means no account has been added.
	 */
	protected int sipAccountId = -1;

    private Map<Integer, AlarmManagerBasedTimer> timerForAccountReregister = new ConcurrentHashMap<>();

    protected SipManagerRestartCommandQueue restartCommandQueue = new SipManagerRestartCommandQueue();

    private IndexedPath settingPathVolumeMicrophone;
    private IndexedPath settingPathVolumeSpeaker;

    private MediaSessionCompat mediaSession = null;

	/**
	 * Initializes the sound system and, if the current profile allows it, adds the SIP account.
	 *
	 * @param restartReason Reason why SIP Manager library is started (for example, changing settings or wave recording needed a restart).
	 * @param restartGlobalSettingOverrides Possibly temporary overrides for global settings, used inside the request to restart library.
	 * @param restartProfileSettingOverrides Possibly temporary overrides for profile settings, used inside the request to restart library.
	 * @param additionalParams Additional parameters belonging to the request to restart library.
	 * @return always true
	 */
    @Override
    public boolean initSoundSystemAndAddAccount(SipManagerRestartCommandQueue.RestartReason restartReason,
                                                ObjectMap<SettingPaths.GlobalSettingPath> restartGlobalSettingOverrides,
                                                ObjectMap<SettingPaths.ProfileSettingPath> restartProfileSettingOverrides,
                                                Bundle additionalParams)   {
        ManagedLog.iTagged("SipService", "LIFECYCLE", "initSoundSystemAndAddAccount() " + "Successfully started SipManager.");

        // Initialize sound system:
        ManagedLog.iTagged("SipService", "LIFECYCLE", "initSoundSystemAndAddAccount() " + "Initializing Android Audio System... " + "RestartReason = " + restartReason.name());

        // read media settings from settings accessor
        SettingsAccessor settings = ApplicationBase.getSettingsAccessor();
        CurrentMediaSettings currentMediaSettings = new CurrentMediaSettings(settings);
        int audioEngineVal = currentMediaSettings.getAudioEngine().toInt();
        int audioManagerVal = currentMediaSettings.getAudioManagerMode().toInt();
        int audioSource = currentMediaSettings.getAudioSource().toInt();
        int audioSourceForOpenSL = currentMediaSettings.getAudioSourceForOpenSl().toInt();
        int audioStream = currentMediaSettings.getAudioStream().toInt();
        int audioEncoding = currentMediaSettings.getAudioEncoding().toInt();
        int audioFrameLength = currentMediaSettings.getFrameLengthInMs();

        int captureLatency = currentMediaSettings.getCaptureLatency();
        int playbackLatency = currentMediaSettings.getPlaybackLatency();
        // framesPerBuffer is only queried in AUTOMATIC sample rate mode; otherwise 0 is logged.
        ManagedLog.d("SipService", "initSoundSystemAndAddAccount() " +
                "AUTOMATIC SAMPLE RATE DETECTION! framesPerBuffer = " +
                ((currentMediaSettings.getSampleRate() == SipTypes.SampleRate.AUTOMATIC) ?
                        ServiceAudioManager.getOutputFramesPerBuffer() : 0));

        CurrentGeneralSettings currentGeneralSettings = new CurrentGeneralSettings(settings);

        // overwrite media settings from parameters coming with restart command
        audioEngineVal = restartGlobalSettingOverrides.getIntegerValue(SettingPaths.GlobalSettingPath.MEDIA_AUDIO_ENGINE, audioEngineVal);
        audioManagerVal = restartGlobalSettingOverrides.getIntegerValue(SettingPaths.GlobalSettingPath.MEDIA_AUDIO_MANAGER_MODE, audioManagerVal);
        audioSource = restartGlobalSettingOverrides.getIntegerValue(SettingPaths.GlobalSettingPath.MEDIA_AUDIO_SOURCE, audioSource);
        audioSourceForOpenSL = restartGlobalSettingOverrides.getIntegerValue(SettingPaths.GlobalSettingPath.MEDIA_AUDIO_SOURCE_FOR_OPENSL, audioSourceForOpenSL);
        audioStream = restartGlobalSettingOverrides.getIntegerValue(SettingPaths.GlobalSettingPath.MEDIA_AUDIO_STREAM, audioStream);
        audioEncoding = restartGlobalSettingOverrides.getIntegerValue(SettingPaths.GlobalSettingPath.MEDIA_AUDIO_ENCODING, audioEncoding);
        audioFrameLength = restartGlobalSettingOverrides.getIntegerValue(SettingPaths.GlobalSettingPath.MEDIA_FRAME_LENGTH_IN_MS, audioFrameLength);

        // Starting from the defaults keeps every field not set below at its default value.
        AndroidAudioSettings androidAudioSettings = retrieveDefaultAndroidAudioSettings();
        androidAudioSettings.setAudioEngine(audioEngineVal);
        androidAudioSettings.setAudioManagerMode(audioManagerVal);
        androidAudioSettings.setAudioSource(audioSource);
        androidAudioSettings.setAudioSourceForOpensl(audioSourceForOpenSL);
        androidAudioSettings.setStream(audioStream);
        androidAudioSettings.setEncoding(audioEncoding);
        androidAudioSettings.setFrameLength(audioFrameLength);

        // Latencies come only from stored settings; the restart command cannot override them.
        androidAudioSettings.setCaptureLatency(captureLatency);
        androidAudioSettings.setPlaybackLatency(playbackLatency);

        // load relative path for hold music and answering machine announce and busy tone
        String holdMusicFilename = currentGeneralSettings.getLocalHoldMusicAssetFilename();
        String holdMusicOnRemoteDevice = currentGeneralSettings.getRemoteHoldMusicAssetFilename();
        String streamingHoldMusicAssetFilename = currentGeneralSettings.getStreamingHoldMusicAssetFilename();
        String busyToneSoundAssetFilename = currentGeneralSettings.getBusyToneSoundAssetFilename();
        String hangupToneSoundAssetFilename = currentGeneralSettings.getHangupToneSoundAssetFilename();

        // Initialize sound system with custom defined asset filenames for hold music, busy tone and answering machine announce.
        // Wave files with these filenames MUST also be in the main assets directory for the app
        byte[] streamingAnsweringMachineAnnounceSound;

        // We need to decide whether to use the localized or custom one, depending on whether the custom file exists
        File customAnnounceFile = FileUtils.getCustomAnsweringMachineAnnounceFile();
        // A custom announce file, when present, replaces the localized default asset.
        if (customAnnounceFile.exists()) {
            streamingAnsweringMachineAnnounceSound = FileUtils.readFileIntoBuffer(customAnnounceFile);
        }
        else {
            String localizedDefaultAnnounceFile = AnsweringMachineRecorderView.getLocalizedDefaultAnsweringMachineAnnounceFileName();
            streamingAnsweringMachineAnnounceSound = NativeInterface.loadAssetIntoBuffer(getAssets(), localizedDefaultAnnounceFile);
        }

        int result = NativeInterface.sipManagerInitSoundSystem(
                getAssets(),
                androidAudioSettings,
                streamingAnsweringMachineAnnounceSound,
                holdMusicFilename,
                holdMusicOnRemoteDevice,
                streamingHoldMusicAssetFilename,
                busyToneSoundAssetFilename,
                hangupToneSoundAssetFilename);

        // The object is deleted right after the init call and before the result check, so it is
        // gone on both the success and the failure path and must not be used below this line.
        androidAudioSettings.delete();

        if (result != 0) {
            ManagedLog.eTagged("SipService", "LIFECYCLE", "initSoundSystemAndAddAccount() " + "Could not initialize sound system. Result code: " + result);

            String notificationText = StringFormatter.getString(R.string.could_not_initialize_sound_system_notification);
            String popupText = StringFormatter.getString(R.string.could_not_initialize_sound_system_popup);
            String logText = StringFormatter.getString(R.string.could_not_initialize_sound_system_log, result);
            ErrorIntent errorIntent = new ErrorIntent(result, ManagedLog.LogLevel.ERROR, ErrorManager.ErrorType.LOG_TYPE_SOUND,
                    notificationText, popupText, logText);
            handleEvent(errorIntent);

            // No call can run without a sound system, so the permanent wake and wifi locks are
            // dropped here.
            stopPermanentLocks();

            // Ends the current restart cycle as an error, since without a sound system no account
            // can be added.
            restartCommandQueue.onAccountAddError(-1007);

            // The return is true even on failure; the failure is reported through the error intent
            // and the restart queue.
            return true;
        }

        ManagedLog.iTagged("SipService", "LIFECYCLE", "initSoundSystemAndAddAccount() " + "Adjusting initial volume...");
        // Full volume (1.0) is used if reading the stored volumes fails.
        float initialVolumeMicrophone = 1.0f;
        float initialVolumeSpeaker = 1.0f;
        try {
            GlobalSettings.GlobalSettingsQueryForValueCollection queryForValueCollection = new GlobalSettings.GlobalSettingsQueryForValueCollection();
            queryForValueCollection.addGlobalSettingQueryForValue(settingPathVolumeMicrophone);
            queryForValueCollection.addGlobalSettingQueryForValue(settingPathVolumeSpeaker);
            GlobalSettings.GlobalSettingsResultCollection resultCollection = settings.readGlobalSettingRegularValues(queryForValueCollection);
            initialVolumeMicrophone = resultCollection.getFloatValue(settingPathVolumeMicrophone);
            initialVolumeSpeaker = resultCollection.getFloatValue(settingPathVolumeSpeaker);
        }
        catch (Exceptions.SettingBaseException e) {
            ErrorManager.handleException(ErrorManager.ErrorEventType.WARNING, "SipService", e);
        }
        // The volume is applied before any account is added.
        sipManagerSoundSetAndApplyVolume(initialVolumeMicrophone, initialVolumeSpeaker, "");

        // now initialize the settings for the call
        boolean accountHasBeenAdded = false;
        ProfileUniqueIdentifier currentProfileUniqueIdentifier = settings.readCurrentProfileUniqueId();
        if (currentProfileUniqueIdentifier == ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID)   {
            ManagedLog.eTagged("SipService", "LIFECYCLE", "initSoundSystemAndAddAccount() " + "No setting profile in use, will not add a SIP Account");
        }
        else	{
            boolean willAddAccount;
            // A wave recording restart only needs the sound system, so no account is added.
            if (restartReason == SipManagerRestartCommandQueue.RestartReason.WAVE_RECORDING)   {
                // SIP Manager was restarted for wave recording, so we will not add an account
                ManagedLog.iTagged("SipService", "LIFECYCLE", "initSoundSystemAndAddAccount() " + "Will NOT add SIP Account because library was restarted for Wave Recording");
                willAddAccount = false;
            }
            else
            {
                willAddAccount = true;
            }

            if (willAddAccount)   {
                ManagedLog.iTagged("SipService", "LIFECYCLE", "initSoundSystemAndAddAccount() " + "Adding SIP Account...");
                // This resets the id so a stale id from before the restart is not kept if the add
                // fails or is skipped.
                sipAccountId = -1;

                try {
                    boolean isEnable = settings.readCurrentProfileBooleanValue(settings.getIndexedPath(SettingPaths.ProfileSettingPath.ACCOUNT_IS_ENABLE));
                    ManagedLog.dTagged("SipService", "LIFECYCLE", "initSoundSystemAndAddAccount() " + "isEnable : "+ isEnable);

                    // A disabled account is not added and leads to the -1008 path below.
                    if (isEnable) {
                        sipManagerAccountAdd(restartProfileSettingOverrides, additionalParams);

                        accountHasBeenAdded = true;
                    }
                }
                catch (SettingsAccessor.NoCurrentProfileException ex)   {
                    // never do anything on NoCurrentProfileException
                }
                catch (Exceptions.SettingBaseException e) {
                    ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, "SipService", e);
                }

                // handling some ringer mode specific settings
                ManagedLog.iTagged("SipService", "LIFECYCLE", "initSoundSystemAndAddAccount() " + "Applying RingerMode dependent settings...");

                int currentRingerMode = ServiceAudioManager.getRingerMode();
                // Silent and vibrate both count as not normal, and ringing is muted in either
                // case.
                if (currentRingerMode != AudioManager.RINGER_MODE_NORMAL) {
                    ManagedLog.i("SipService", "[AUDIO] setting ringing to silent");
                    NativeInterface.sipManagerSoundSetRingingSilent(true, "");
                }

                ManagedLog.iTagged("SipService", "LIFECYCLE", "initSoundSystemAndAddAccount() " + "Initializing CallingRules...");
                updateCallingRuleAndReadyMode();
            }
        }

        if (!accountHasBeenAdded)   {
            ManagedLog.wTagged("SipService", "LIFECYCLE", "initSoundSystemAndAddAccount() " + "No account was added.");
            // Reached when there is no profile, when restarted for wave recording, when the
            // account is disabled, or when reading settings threw. In each case the restart cycle
            // ends with -1008.
            restartCommandQueue.onAccountAddError(-1008);
        }

        ManagedLog.iTagged("SipService", "LIFECYCLE", "initSoundSystemAndAddAccount() " + "Firing EVENT_SOUND_SYSTEM_WAS_INITIALIZED...");
        ServiceEventIntent eventIntent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_SOUND_SYSTEM_WAS_INITIALIZED);
        handleEvent(eventIntent);

        ManagedLog.iTagged("SipService", "LIFECYCLE", "initSoundSystemAndAddAccount() Done!");
        return true;
    }

    private void stopPermanentLocks() {
        ManagedLog.v("SipService", "[WAKELOCK] stopPermanentLocks() " + "Stopping permanent wakelock and wifilock...");
        stopPermanentWakelock();
        stopPermanentWifilock();
    }

    private void onSipManagerStopResult(Intent intent) {
        String result = intent.getStringExtra("statusMessage");
        // All reregister alarms are cancelled when the manager stops, so none fires afterwards;
        // the map is then emptied but stays non-null.
        for (int accountId : timerForAccountReregister.keySet()) {
            timerForAccountReregister.get(accountId).cancel();
        }
        timerForAccountReregister.clear();

        // A missing status code is passed on as -1.
        int statusCode = intent.getIntExtra("statusCode", -1);
        ManagedLog.iTagged("SipService", "LIFECYCLE", "onSipManagerStopResult() result = %s", result);

        restartCommandQueue.onSipManagerStopResult(statusCode);
    }


    // ---------------------------------------------------------------------
    // handle intents from pjsip manager
    // ---------------------------------------------------------------------
    private int lastServerIndex = 0;


    private void onAccountAddResult(Intent intent) {
        String result = intent.getStringExtra("statusMessage");
        int statusCode = intent.getIntExtra("statusCode", -1);
        // A missing extra counts as "will register", so the cycle then stays open until
        // registration succeeds or fails.
        boolean accountWillRegister = intent.getBooleanExtra("accountWillRegister", true);

        ManagedLog.iTagged("SipService", "LIFECYCLE", "onAccountAddResult() result = %s, willRegister = %b", result, accountWillRegister);

        // A nonzero or missing status code ends the cycle as an error. With status 0 and a pending
        // registration, the cycle is closed later by the registration handlers.
        if (statusCode != 0) {
            restartCommandQueue.onAccountAddError(statusCode);
        } else if (!accountWillRegister) {
            ManagedLog.v("SipService", "[RESTART_COMMAND_QUEUE] sipManagerAccountAdd() account will not register, so this is the end of the restart cycle.");
            restartCommandQueue.onAccountAddResult(statusCode);
        }
    }

    private void onAccountRegistrationSuccessful(Intent intent) {
        boolean enableAlarmManagerForReregister = AGEphoneProfile.enableAlarmManagerForReregister();

        ManagedLog.iTagged("SipService", "LIFECYCLE", "onAccountRegistrationSuccessful() [WAKELOCK] enableAlarmManagerForReregister:%b", enableAlarmManagerForReregister);

        // Registration success ends the restart cycle with 0 before the alarm flag is checked, so
        // the cycle completes even when alarm-based reregistering is off.
        restartCommandQueue.onAccountAddResult(0);
        if (!enableAlarmManagerForReregister) return;

        AccountStatus accountStatus = AccountStatus.readFromIntent(intent);
        AccountData accountData[] = accountStatus.getData();
        for (AccountData anAccountData : accountData) {
            // Each account is re-armed with its own expiry, in seconds.
            int expires = anAccountData.getExpires();
            setTimerForAccountReregister(anAccountData.getAccountId(), expires);
        }
    }

    private void onAccountUnregister(Intent intent) {
        boolean isError = intent.getBooleanExtra("isError", true);
        boolean enableAlarmManagerForReregister = AGEphoneProfile.enableAlarmManagerForReregister();

        ManagedLog.iTagged("SipService", "LIFECYCLE", "onAccountUnregister() [WAKELOCK] isError:%b, enableAlarmManagerForReregister:%b", isError, enableAlarmManagerForReregister);

        // Only an unregister caused by an error ends the restart cycle, with code -1005; a normal
        // unregister is ignored here.
        if (!isError) return;

        restartCommandQueue.onAccountAddResult(-1005);
        if (!enableAlarmManagerForReregister) return;
        // A missing retry interval gives 0, and setTimerForAccountReregister then arms no new
        // timer.
        int retryInterval = intent.getIntExtra("registerRetryInterval", 0);

        AccountStatus accountStatus = AccountStatus.readFromIntent(intent);
        AccountData accountData[] = accountStatus.getData();
        for (AccountData anAccountData : accountData) {
            setTimerForAccountReregister(anAccountData.getAccountId(), retryInterval);
        }
    }

    private void onAccountServerSetSwitch(Intent intent) {
        int accountId = MessagingSystem.getInt(intent, "accountId");
        int serverIndex = MessagingSystem.getInt(intent, "serverIndex");
        ManagedLog.iTagged("SipService", "LIFECYCLE", "onAccountServerSetSwitch() accountId: %d, serverIndex: %d", accountId, serverIndex);
        // Only the most recent server index is kept, for whichever account reported it.
        lastServerIndex = serverIndex;
    }

    private void setTimerForAccountReregister(int accountId, final int triggerInSec) {
        ManagedLog.i("SipService", "setTimerForAccountReregister() [WAKELOCK] accountId:%s, triggerInSec:%s", accountId, triggerInSec);

        AlarmManagerBasedTimer currentAccountTimer = timerForAccountReregister.get(accountId);
        // Only one pending reregister timer per account: the old one is cancelled first. If
        // triggerInSec is zero or less, no new timer replaces it.
        if (currentAccountTimer != null) {
            ManagedLog.i("SipService", "setTimerForAccountReregister() [WAKELOCK] Cancel old timer.");
            currentAccountTimer.cancel();
        }

        // The id is per account, so timers for different accounts never share a wakelock; a second
        // acquire with a live id ends in the WakelockAlreadyExistsException catch and is only
        // logged.
        final String wakelockId = String.format("WakeLockForAccountReregister@%s", accountId);

        //when event is engine stop then timerForAccountReregister is cleared (but it is not null)
        if (triggerInSec > 0) {
            // triggerInSec is in seconds and the timer takes milliseconds, so an expiry of 600 s
            // arms an alarm 600 * 1000 = 600000 ms ahead.
            AlarmManagerBasedTimer timer = AlarmManagerBasedTimer.setTimer("AccountReregister" + accountId, triggerInSec * 1000, new AlarmManagerBasedTimer.OnTimeoutByAlarmManagerBasedTimerListener() {
                @Override
                public void onTimeoutByAlarmManagerBasedTimer() {
                    // The wakelock is taken before re-registering so the device stays awake while
                    // the request starts; it is released by the delayed runnable or by the next
                    // setTimerForAccountReregister for this account.
                    startWakelockForAccountReregister(wakelockId);
                    sipManagerAccountReregisterAllAccountsIfTimeout(triggerInSec, false);
                }
            });
            timerForAccountReregister.put(accountId, timer);
        }

        // This releases any wakelock of the same id still held from the timeout that led to this
        // reschedule, for example when a successful re-registration arms the next timer.
        WakelockForCriticalOperation.releaseAndDestroyWakelock(wakelockId);
    }

    protected void onApplicationEnteringForeground() {
        ManagedLog.dTagged("SipService", "LIFECYCLE", "onApplicationEnteringForeground()");
        // Nothing to do here
    }

    protected void onApplicationLeavingForeground() {
        ManagedLog.dTagged("SipService", "LIFECYCLE", "onApplicationLeavingForeground()");
        // Nothing to do here
    }

    // CALL handling
    //--------------
    private void onOverallCallStateChanged(CallStatus.OverallCallState newCallState, CallStatus.OverallCallState oldCallState) {
        ManagedLog.d("SipService", "onOverallCallStateChanged() newState = %s, oldState = %s", newCallState, oldCallState);
        // Leaving IDLE starts the call environment and entering IDLE stops it; a change between
        // two non-idle states does nothing.
        if (oldCallState == CallStatus.OverallCallState.OVERALL_CALL_STATE_IDLE) {
            onCallEnvironmentStarted();
        } else if (newCallState == CallStatus.OverallCallState.OVERALL_CALL_STATE_IDLE) {
            onCallEnvironmentStopped();
        }
    }

    private void prepareMediaSession() {
        ManagedLog.d("SipService", "prepareMediaSession()");
        MediaSessionCompat tmpMediaSession = new MediaSessionCompat(ApplicationBase.getContext(), "SipService");
        tmpMediaSession.setCallback(mediaSessionCallback);
        tmpMediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        tmpMediaSession.setActive(true);

        // The field is set only after the session has its callback and flags and is active.
        mediaSession = tmpMediaSession;
    }

    private void releaseMediaSession() {
        ManagedLog.i("SipService", "releaseMediaSession()");
        // A null check makes repeated calls harmless.
        if (mediaSession != null) {
            mediaSession.release();
            mediaSession = null;
        }
    }

    protected void onCallEnvironmentStarted() {
        ManagedLog.d("SipService", "onCallEnvironmentStarted()");

        // This registration must be paired with the unregisterReceiver in
        // onCallEnvironmentStopped.
        registerReceiver(screenOffEventReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));

        if (AGEphoneProfile.useBluetoothMediaButton()) {
            prepareMediaSession();
        }
    }

    protected void onCallEnvironmentStopped() {
        ManagedLog.d("SipService", "onCallEnvironmentStopped()");

        if (AGEphoneProfile.useBluetoothMediaButton()) {
            releaseMediaSession();
        }

        // unregisterReceiver throws if the receiver is not registered, so this must only follow a
        // matching onCallEnvironmentStarted.
        unregisterReceiver(screenOffEventReceiver);
    }

    private void startWakelockForAccountReregister(final String wakelockId) {
        try {
            WakelockForCriticalOperation wakelockForCriticalOperation = WakelockForCriticalOperation.createWakelockForCriticalOperation(wakelockId);
            wakelockForCriticalOperation.acquire();
            // release the wakelock after a short delay on the main thread
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WakelockForCriticalOperation.releaseAndDestroyWakelock(wakelockId);
                }
            }, 60L);
        } catch (WakelockForCriticalOperation.WakelockAlreadyExistsException e) {
            ManagedLog.w("SipService", "startWakelockForAccountReregister() " + "[WAKELOCK] Failed to wakelock acquire for account reregistration.");
        }
    }

    // unit test related
    //------------------
    @Override
    public void handleMockFunctionData(List<Pair<String, Object[]>> mockList) {
        String function;
        Object data[];

        for (Pair<String, Object[]> stringPair : mockList) {
            function = stringPair.first;
            data = stringPair.second;
            ManagedLog.v("SipService", "handling postponed function (%s)", function);
            // Postponed calls are replayed in list order, and each uses only data[0]. Unknown
            // names are logged and skipped.
            if (function.equals("addCustomEventHandler")) {
                addCustomEventHandler((ActivityBroadcastReceiver.CustomServiceEventHandler) data[0]);
            } else if (function.equals("sipManagerAccountModify")) {
                sipManagerAccountModify((AccountSettings) data[0]);
            } else {
                ManagedLog.debugPrint("", "unhandled mock function (%s)", function);
            }
        }
    }

    // interface to get other parts of the API
    //----------------------------------------
    public int getSipAccountId() {
        return sipAccountId;
    }
}
