package com.allaza.AGEphone.Service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Activity.ActivityBroadcastReceiver;
import com.allaza.AGEphone.Activity.SipSettings.CurrentGeneralSettings;
import com.allaza.AGEphone.Activity.SipStatus.CallStatus;
import com.allaza.AGEphone.Activity.SipStatus.SipStatus;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.AlarmManagerBasedTimer;
import com.allaza.AGEphone.Helper.CallbackHandlerCollection;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.InitializationManager;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.NetworkProfileInteraction;
import com.allaza.AGEphone.Helper.ObjectMap;
import com.allaza.AGEphone.Helper.ParkState;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.AGEphone.Helper.VibrationTimer;
import com.allaza.AGEphone.Helper.WakelockForCriticalOperation;
import com.allaza.AGEphone.JNI.NativeInterface;
import com.allaza.AGEphone.JNI.NativeSoundListener;
import com.allaza.AGEphone.Messaging.MessagingSystem;
import com.allaza.AGEphone.Messaging.MessagingTypes;
import com.allaza.AGEphone.Messaging.ServiceEventIntent;
import com.allaza.AGEphone.Push.PushStatus;
import com.allaza.AGEphone.Service.ThirdParty.ThirdPartyNotifications;
import com.allaza.AGEphone.Settings.Database.Entries.GlobalSettingsDatabaseEntry;
import com.allaza.AGEphone.Settings.Database.Entries.ProfileSettingsDatabaseEntry;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.AGEphone.Settings.SettingsAccessor;
import com.allaza.agephonelibrary.R;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SipService	extends Service	implements GlobalClassAccess.SipServiceInterface,
				ApplicationBase.ApplicationUserInterface
{
    public static final String DEBUG_DATABASE_NAME = "DebugDatabase.db";

    private static final String LOG_TAG = "SipService";
    private static final String LOG_TAG_LIFECYCLE = "LIFECYCLE";

    private static final String SHARED_PREFERENCES_KEY = "SipService";
    private static final String SHARED_PREFERENCES_STARTUP_ATTEMPTS_KEY = "StartupAttempt";
    private static final String STARTUP_ATTEMPTS_LOG_TAG = "StartupAttemptLimit";
    private static final int STARTUP_ATTEMPTS_LIMIT = 2;

    public static final int VIBRATION_INTERVAL = 2000;

    public static final String IDENTIFIER_WAS_REJECT_INCOMING_CALL = "IDENTIFIER_WAS_REJECT_INCOMING_CALL";

    public static final int WAKELOCK_DURATION_IN_SEC_FOR_ACCOUNT_REREGISTER = 60;
    private static final String WAKELOCK_ID_FORMAT_FOR_ACCOUNT_REREGISTER =
            "WakeLockForAccountReregister@%s";

    private static volatile boolean isSetUncaughtExceptionHandler = false;
    private static Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler;

    /**
     * Process-wide crash hook. The cleanup below runs at most once. Every exception, including one
     * thrown during that cleanup, is still passed on to the handler that was installed before this
     * one.
     */
    private static Thread.UncaughtExceptionHandler uncaughtExceptionHandler =
            new Thread.UncaughtExceptionHandler()
            {
                private volatile boolean isCrashing = false;

                public void uncaughtException(Thread thread, Throwable ex)
                {
                    try
                    {
                        // A second exception raised while cleaning up re-enters here with the flag
                        // already set. It skips the cleanup and goes straight to the delegation in
                        // the finally block.
                        if (!isCrashing)
                        {
                            isCrashing = true;

                            ManagedLog.e(LOG_TAG, "Uncaught Exception in thread '" + thread.getName() + "'" + " : " + ex);

                            if (AGEphoneProfile.useThirdPartyInterface())
                            {
                                Intent broadcastIntent = ThirdPartyNotifications.createOnCrashIntent();
                                ManagedLog.v(LOG_TAG, "[ThirdPartyNotification] SendIntentAction : " + broadcastIntent.getAction());
                                ApplicationBase.getContext().sendBroadcast(broadcastIntent);
                            }

                            ProximitySensorForCall.dispose();
                            IncomingCallNotifier.stop();
                        }
                    }
                    finally
                    {
                        // If no default handler existed when this one was installed, nothing is
                        // forwarded and the exception ends here.
                        if (defaultUncaughtExceptionHandler != null)
                        {
                            defaultUncaughtExceptionHandler.uncaughtException(thread, ex);
                        }
                    }
                }
            };

    private WifiManager.WifiLock permanentWifiLock;

    private WakelockForCriticalOperation permanentWakeLock;

    private AlarmManagerBasedTimer keepAliveTimer;

    public String pendingAccountReferenceIdentifier;

    private VibrationTimer vibrationTimer;

    /**
     * Binder clients read lastSipStatus, not currentSipStatus.
     */
    public ServiceBinderInterface.Stub serviceBinder = new ServiceBinderInterface.Stub()
    {
        public SipStatus getSipStatus() throws RemoteException
        {
            return lastSipStatus;
        }

        public ParkState getParkState() throws RemoteException
        {
            return GlobalClassAccess.getParkManager().getParkState();
        }

        public SipServiceState.ReadyState getReadyState() throws RemoteException
        {
            return sipServiceState.getReadyState();
        }

        public void stopVibration() throws RemoteException
        {
            // The timer only exists after onCreate has run, so calls arriving earlier do nothing.
            if (null != vibrationTimer)
            {
                vibrationTimer.stop();
            }
        }

        public void stopRingtone() throws RemoteException
        {
            sipManagerSoundStopPlayingRingtone("");
        }

        public boolean isPlayingRingtone() throws RemoteException
        {
            return NativeSoundListener.isPlayingRingtone();
        }

        public PushStatus getPushStatus() throws RemoteException
        {
            return SipService.this.getPushStatus();
        }

        public void requestCallMediaDumpData(int callId) throws RemoteException
        {
            NativeInterface.nativeSipManagerCallGetMediaDump(callId, "");
        }

        public void triggerPushRegister()
        {
            SipService.this.triggerPushRegister();
        }

        public int getMissedCallCount()
        {
            return NotificationManager.getMissedCallCount();
        }

        public void clearMissedCallCount()
        {
            NotificationManager.clearMissedCallCount();
        }

        public boolean hasRestartCommand()
        {
            return restartCommandQueue.hasRestartCommand();
        }
    };

    private SipServiceBroadcastReceiver serviceBroadcastReceiver = null;

    public SipStatus currentSipStatus = new SipStatus();
    public SipStatus lastSipStatus = new SipStatus();
    protected int sipAccountId = -1;

    private ObjectMap<SettingPaths.ProfileSettingPath> currentAccountProfileSettingOverrides = null;
    private Bundle currentAccountAdditionalParams = null;

    private Map<Integer, AlarmManagerBasedTimer> timerForAccountReregister =
            new ConcurrentHashMap<Integer, AlarmManagerBasedTimer>();

    private boolean isServiceStarted = false;

    private boolean wifiWasDisabledByWiFiControl = false;

    private SipServiceState sipServiceState = null;

    private ServiceConnectivityManager serviceConnectivityManager;

    protected SipManagerRestartCommandQueue restartCommandQueue = new SipManagerRestartCommandQueue();

    private boolean useForGlobalClassAccess = true;

    private boolean isWaitingForDialResult = false;

    private int lastServerIndex = 0;

    private CallbackHandlerCollection.CustomIntentHandlerCollection<
                ActivityBroadcastReceiver.CustomServiceEventHandler,
                ServiceEventIntent> customEventHandlerCollection =
            new CallbackHandlerCollection.CustomIntentHandlerCollection<
                    ActivityBroadcastReceiver.CustomServiceEventHandler,
                    ServiceEventIntent>(
                        new CallbackHandlerCollection.CustomIntentHandlerCollectionUser<
                                ActivityBroadcastReceiver.CustomServiceEventHandler,
                                ServiceEventIntent>()
                        {
                            @Override
                            public boolean informListener(
                                    ActivityBroadcastReceiver.CustomServiceEventHandler listener,
                                    ServiceEventIntent intent)
                            {
                                return listener.handleServiceEvent(intent);
                            }
                        });

    private IndexedPath settingPathVolumeMicrophone;
    private IndexedPath settingPathVolumeSpeaker;
    private IndexedPath settingPathReadyMode;
    private IndexedPath settingPathRingingTimeoutInSeconds;
    private IndexedPath settingPathRingtoneUriString;
    private IndexedPath settingPathCurrentProfile;

    private SettingChangesFinishedHandler settingChangesFinishedHandler =
            new SettingChangesFinishedHandler();

    private UnansweredCommandHandler unansweredCommandHandler = new UnansweredCommandHandler();

    private SettingsAccessor.GlobalSettingChangeListener globalSettingChangeListener =
            new SettingsAccessor.GlobalSettingChangeListener()
            {
                @Override
                public void onSettingChanged(
                        SettingsAccessor.SettingChangeType changeType,
                        GlobalSettingsDatabaseEntry oldEntry,
                        GlobalSettingsDatabaseEntry newEntry,
                        int changesetId)
                {
                    IndexedPath path = newEntry.getPath();

                    // Check, if volume was changed
                    if (settingPathVolumeMicrophone.equals(path)
                            || settingPathVolumeSpeaker.equals(path))
                    {
                        ManagedLog.v(LOG_TAG, "[SETTINGS_UPDATED_RESTART] "
                                + "will reset volume because setting "
                                + path.getPathAsString() + " changed.");
                        settingChangesFinishedHandler.resetVolumesOnSettingChangesFinished = true;
                    }

                    // Check, if ready mode was changed
                    if (settingPathReadyMode.equals(path)
                            || settingPathRingingTimeoutInSeconds.equals(path))
                    {
                        ManagedLog.v(LOG_TAG, "[SETTINGS_UPDATED_RESTART] "
                                + "will reset ready mode / calling rules because setting "
                                + path.getPathAsString() + " changed.");
                        settingChangesFinishedHandler.resetReadyModeOnSettingChangesFinished = true;
                    }

                    // Check, if anything was changed which requires a restart
                    if (!settingChangesFinishedHandler.restartLibraryOnSettingChangesFinished)
                    {
                        try
                        {
                            if (ApplicationBase.getSettingsAccessor().getSettingsValidator()
                                    .getGlobalSettingElementDefinition(
                                            newEntry.getPath().getBasicPath())
                                    .requiresLibraryRestart())
                            {
                                ManagedLog.v(LOG_TAG, "[SETTINGS_UPDATED_RESTART] "
                                        + "will restart library because setting "
                                        + path.getPathAsString() + " changed.");
                                settingChangesFinishedHandler.restartLibraryOnSettingChangesFinished =
                                        true;
                            }
                        }
                        catch (Exceptions.SettingConsistencyException e)
                        {
                            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
                            settingChangesFinishedHandler.restartLibraryOnSettingChangesFinished =
                                    true;
                        }
                    }

                    // Check for profile changes
                    if (settingPathCurrentProfile.equals(path))
                    {
                        stopListeningForDatabaseChanges();
                        startListeningForDatabaseChanges();
                    }
                }
            };

    private SettingsAccessor.ProfileSettingChangeListener profileSettingChangeListener =
            new SettingsAccessor.ProfileSettingChangeListener()
            {
                @Override
                public void onSettingChanged(
                        SettingsAccessor.SettingChangeType changeType,
                        ProfileSettingsDatabaseEntry oldEntry,
                        ProfileSettingsDatabaseEntry newEntry,
                        int changesetId)
                {
                    IndexedPath path = newEntry.getPath();

                    // Check, if the ringtone was changed
                    if (settingPathRingtoneUriString.equals(path))
                    {
                        ManagedLog.v(LOG_TAG, "[SETTINGS_UPDATED_RESTART] "
                                + "will reset ready mode / calling rules because setting "
                                + path.getPathAsString() + " changed.");
                        settingChangesFinishedHandler.resetReadyModeOnSettingChangesFinished = true;
                    }

                    // Check, if anything was changed which requires a restart
                    if (!settingChangesFinishedHandler.restartLibraryOnSettingChangesFinished)
                    {
                        try
                        {
                            if (ApplicationBase.getSettingsAccessor().getSettingsValidator()
                                    .getProfileSettingElemenDefinition(path.getBasicPath())
                                    .requiresLibraryRestart())
                            {
                                ManagedLog.v(LOG_TAG, "[SETTINGS_UPDATED_RESTART] "
                                        + "will restart library because setting "
                                        + path.getPathAsString() + " changed.");
                                settingChangesFinishedHandler.restartLibraryOnSettingChangesFinished =
                                        true;
                            }
                        }
                        catch (Exceptions.SettingConsistencyException e)
                        {
                            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
                            settingChangesFinishedHandler.restartLibraryOnSettingChangesFinished =
                                    true;
                        }
                    }
                }
            };

    private BroadcastReceiver screenOffEventReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            CallStatus.OverallCallState overallCallState =
                    currentSipStatus.getCallStatus().getOverallCallState();
            CurrentGeneralSettings settings = new CurrentGeneralSettings(ApplicationBase.getSettingsAccessor());

            switch (overallCallState)
            {
                // With the screen-off option on, a ringing call only has its ringtone and
                // vibration stopped and is not hung up. Without that option it falls through and
                // can be hung up like an active call.
                case OVERALL_CALL_STATE_RINGING:
                    if (settings.getScreenOffToStopRingtoneAndVibration())
                    {
                        ManagedLog.d(LOG_TAG, "Received screen off event, Stop ringtone and vibration");
                        sipManagerSoundStopPlayingRingtone("");
                        if (null != vibrationTimer)
                        {
                            vibrationTimer.stop();
                        }
                        break;
                    }
                    // Otherwise a ringing call is handled like an active one
                case OVERALL_CALL_STATE_DIALING:
                case OVERALL_CALL_STATE_TALKING:
                    if (settings.getScreenOffToHangupCalls())
                    {
                        ManagedLog.d(LOG_TAG, "Received screen off event, Hangup all");
                        sipCallHangupAll("");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private MediaSessionCompat mediaSession = null;

    private MediaSessionCompat.Callback mediaSessionCallback = new MediaSessionCompat.Callback()
    {
        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent)
        {
            // The key is the value of Intent.EXTRA_KEY_EVENT. Intents without it are left
            // unhandled.
            KeyEvent keyEvent = (KeyEvent) mediaButtonEvent.getParcelableExtra("android.intent.extra.KEY_EVENT");
            if (null == keyEvent)
            {
                ManagedLog.w(LOG_TAG, "onMediaButtonEvent() keyEvent is null(extras = %s)",
                        mediaButtonEvent.getExtras());
                return false;
            }

            // Only the press (ACTION_DOWN) acts, so one button press answers or hangs up once. The
            // release goes to the default handling. A press is consumed even when there is no
            // call.
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN)
            {
                CallStatus.OverallCallState overallCallState =
                        currentSipStatus.getCallStatus().getOverallCallState();
                ManagedLog.d(LOG_TAG, "onMediaButtonEvent() media button pressed (overallCallState = %s)",
                        overallCallState);

                // The button answers a ringing call and ends a dialing or active one
                switch (overallCallState)
                {
                    case OVERALL_CALL_STATE_RINGING:
                        sipManagerCallAcceptWithResponseCodeOk(-4, false, "");
                        break;
                    case OVERALL_CALL_STATE_DIALING:
                    case OVERALL_CALL_STATE_TALKING:
                        sipManagerCallHangup(-4, "");
                        break;
                    default:
                        break;
                }
                return true;
            }

            return super.onMediaButtonEvent(mediaButtonEvent);
        }
    };

    public SipService()
    {
    }

    /**
     * Lets an instance be created that does not register itself as the global SIP service.
     */
    protected SipService(boolean useForGlobalClassAccess)
    {
        this.useForGlobalClassAccess = useForGlobalClassAccess;
    }

    /**
     * Every bind receives the same stub instance.
     */
    public IBinder onBind(Intent intent)
    {
        IBinder result;

        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.OS,
                "Service gets bound");
        result = serviceBinder;
        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.OS);

        return result;
    }

    // Builds a generic "not ready" notification that is used to put the service into the
    // foreground right after creation.
    private Notification showDummyServiceStateNotification() {
        // The same value 3 is passed here and as the notification id to startForeground in
        // onCreate.
        ServiceStateNotificationWrapper dummyServiceStateNotificationWrapper =
                new ServiceStateNotificationWrapper(ApplicationBase.getContext(), 3);
        dummyServiceStateNotificationWrapper.updateNotification(
                new ServiceStateNotificationWrapper.ServiceStateNotificationProvider() {
                    @Override
                    public CallStatus.OverallCallState getOverallCallState() {
                        // No call state exists yet at this point, so the notification always shows
                        // idle and not ready.
                        return CallStatus.OverallCallState.OVERALL_CALL_STATE_IDLE;
                    }

                    @Override
                    public SipServiceState.ReadyState getReadyState() {
                        return SipServiceState.ReadyState.NOT_READY;
                    }

                    @Override
                    public PendingIntent getContentIntent() {
                        // Request code 0 with an empty Intent. FLAG_CANCEL_CURRENT cancels any
                        // existing PendingIntent that matches before creating a new one.
                        return PendingIntent.getActivity(
                                ApplicationBase.getContext(),
                                0,
                                new Intent(),
                                PendingIntent.FLAG_CANCEL_CURRENT
                        );
                    }
                }
        );

        return dummyServiceStateNotificationWrapper.getNotification();
    }

    public void onCreate()
    {
        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.OS,
                "Service gets created");

        // Runs before any other step of creation.
        AGEphoneProfile.apply();

        ManagedLog.iTagged(LOG_TAG, LOG_TAG_LIFECYCLE, "onCreate");

        // Create the notification channels before the first call to "startForeground"
        NotificationManager.createNotificationChannelsIfNeeded(this);

        // Request SIP Service to stay in foreground, using a generic service state notification
        startForeground(
                3,
                showDummyServiceStateNotification()
        );

        ManagedLog.iTagged(LOG_TAG, LOG_TAG_LIFECYCLE, "Applied startForeground");


        // The application is told about this user before super.onCreate and before any of the
        // service's own setup.
        ApplicationBase.applicationUserGotActivated(this);
        super.onCreate();

        this.restartCommandQueue.initialize();

        // Static guard so the handler is installed once per process. Without it, a later onCreate
        // would capture this same handler as the "default". The finally block would then call
        // itself without end.
        if (!isSetUncaughtExceptionHandler)
        {
            isSetUncaughtExceptionHandler = true;
            defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);
        }

        serviceBroadcastReceiver = new SipServiceBroadcastReceiver();
        for (IntentFilter intentFilter : SipServiceBroadcastReceiver.createIntentFilters())
        {
            // Receivers require the service-process permission, so broadcasts from senders without
            // it are not delivered. They are registered before the duplicate-instance check below.
            registerReceiver(serviceBroadcastReceiver, intentFilter,
                    MessagingSystem.PERMISSION_SERVICE_PROCESS_ACCESS, null);
        }

        // Only one globally registered SipService may exist. Creating a second one while the first
        // is still valid aborts creation here.
        if (GlobalClassAccess.getSipService().isValid())
        {
            throw new RuntimeException();
        }

        if (useForGlobalClassAccess)
        {
            GlobalClassAccess.setSipService(this);
        }

        // Everything up to finishInitialization counts as part of initialization. The components
        // below are created inside that window.
        InitializationManager.startInitialization();

        // Create legacy call handler before creating SipServiceState
        LegacyCallHandler.initialize(this, this, true);

        // Fresh status objects replace the ones from field initialisation, so both start empty for
        // this instance.
        currentSipStatus = new SipStatus();
        lastSipStatus = new SipStatus();

        // Must follow LegacyCallHandler.initialize, see the comment above.
        sipServiceState = new SipServiceState(this);

        NotificationManager.initialize(this);

        ProximitySensorForCall.initialize();

        // Vibration repeats at the VIBRATION_INTERVAL period of 2000.
        vibrationTimer = new VibrationTimer(this, VIBRATION_INTERVAL);

        ServiceAudioManager.initialize(this);

        NativeSoundListener.initialize();
        NativeInterface.initialize();

        // Created and initialised after the native interface is set up.
        serviceConnectivityManager = new ServiceConnectivityManager();
        serviceConnectivityManager.initialize();

        GlobalClassAccess.setParkManager(ApplicationBase.getGlobalClassCreator().createParkManager());

        InitializationManager.finishInitialization();

        // Resolve the setting paths that are watched for changes
        SettingsAccessor sa = ApplicationBase.getSettingsAccessor();
        // If any path cannot be resolved, the error is reported as critical and the remaining
        // fields are left unassigned.
        try
        {
            this.settingPathVolumeMicrophone = sa.getIndexedPath(
                    SettingPaths.GlobalSettingPath.VOLUME_MICROPHONE);
            this.settingPathVolumeSpeaker = sa.getIndexedPath(
                    SettingPaths.GlobalSettingPath.VOLUME_SPEAKER);
            this.settingPathReadyMode = sa.getIndexedPath(
                    SettingPaths.GlobalSettingPath.READY_MODE);
            this.settingPathRingingTimeoutInSeconds = sa.getIndexedPath(
                    SettingPaths.GlobalSettingPath.GENERAL_RINGING_TIMEOUT_IN_SECONDS);
            this.settingPathRingtoneUriString = sa.getIndexedPath(
                    SettingPaths.ProfileSettingPath.GENERAL_RINGTONE_URI_STRING);
            this.settingPathCurrentProfile = sa.getIndexedPath(
                    SettingPaths.GlobalSettingPath.CURRENT_PROFILE);
        }
        catch (Exceptions.SettingBaseException e)
        {
            ErrorManager.handleException(ErrorManager.ErrorEventType.CRITICAL_ERROR, LOG_TAG, e);
        }

        // Start listening for settings change events
        startListeningForDatabaseChanges();

        ManagedLog.LogLevel consoleLogLevel = ManagedLog.LogLevel.VERBOSE;
        // The native manager logs at MUTEX level when the profile asks for mutex logging,
        // otherwise at the profile's log level. The app name is passed as the second argument.
        NativeInterface.sipManagerCreate(
                AGEphoneProfile.logMutex() ?
                        ManagedLog.LogLevel.MUTEX : AGEphoneProfile.getLogLevel(),
                StringFormatter.getString(
                        R.string.app_name));

        // Runs only after the native manager exists, so a profile switch here happens with the
        // library already created.
        NetworkProfileInteraction.switchProfileToMatchingPreferredNetworkIfApplicable();

        // Sent last, so receivers of the event see a fully set-up service.
        MessagingSystem.sendBroadcastWithReceiverPermission(
                new ServiceEventIntent(MessagingTypes.EventType.EVENT_SIP_SERVICE_CREATED));

        // Pairs with the interactionEntry at the start of onCreate.
        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.OS);
    }
}
