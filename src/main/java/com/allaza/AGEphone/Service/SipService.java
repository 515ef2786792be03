/*
 * Connects the Android service lifecycle to the native SIP manager. onCreate moves the service
 * into the foreground, installs a process-wide crash handler, registers receivers and setting
 * listeners, and creates the native manager. The first onStartCommand queues a full restart in
 * restartCommandQueue, and this class reports the outcome of each start, stop, account add and
 * registration back to that queue. Setting edits only raise flags in
 * SettingChangesFinishedHandler; when a change batch ends, it either broadcasts a restart command
 * or reapplies calling rules and volumes. Commands and events share currentSipStatus,
 * lastSipStatus, sipAccountId and the pending-dial flag, and teardown runs through destroy before
 * onDestroy ends the process.
 */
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
import com.allaza.AGEphone.Activity.SipStatus.SipResponseCodes;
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
import android.os.Build;
import com.allaza.AGEphone.Helper.NetworkConnection;
import com.allaza.AGEphone.Service.ThirdParty.ThirdPartyInterface;
import com.allaza.AGEphone.Activity.SipSettings.CurrentAccountSettings;
import com.allaza.AGEphone.Activity.SipSettings.CurrentNetworkSettings;
import com.allaza.AGEphone.Messaging.ActivityCommandIntent;
import java.util.HashMap;
import java.util.Set;
import android.text.TextUtils;
import com.allaza.AGEphone.Activity.ParkManager;
import com.allaza.AGEphone.Activity.SipSettings.CurrentCodecSettings;
import com.allaza.AGEphone.Activity.SipSettings.CurrentMediaSettings;
import com.allaza.AGEphone.Activity.SipSettings.CurrentSipSettings;
import com.allaza.AGEphone.Activity.SipSettings.SipCodecSettings;
import com.allaza.AGEphone.Activity.SipStatus.SipTypes;
import com.allaza.AGEphone.Activity.SipStatus.ZrtpInfoProvider;
import com.allaza.AGEphone.Helper.FileUtils;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.sipmanager.datatypes.SipManagerSettings;
import com.allaza.sipmanager.datatypes.SipResponseCode;
import com.google.common.collect.Lists;
import java.util.LinkedList;
import java.util.List;
import com.allaza.AGEphone.Activity.SipStatus.SipTypes.ContactRewriteMethod;
import com.allaza.AGEphone.Activity.SipStatus.SipTypes.ContactRewriteType;
import com.allaza.AGEphone.Activity.SipStatus.SipTypes.HoldType;
import com.allaza.AGEphone.Activity.SipStatus.SipTypes.KeepAliveType;
import com.allaza.AGEphone.Activity.SipStatus.SipTypes.RegisterType;
import com.allaza.AGEphone.Activity.SipStatus.SipTypes.TransportType;
import com.allaza.AGEphone.Helper.ErrorManager.ErrorEventType;
import com.allaza.AGEphone.Push.PushType;
import com.allaza.AGEphone.Settings.Exceptions.SettingBaseException;
import com.allaza.AGEphone.Settings.Path.SettingPaths.GlobalSettingPath;
import com.allaza.AGEphone.Settings.Path.SettingPaths.ProfileSettingPath;
import com.allaza.AGEphone.Settings.Path.SettingsPath;
import com.allaza.AGEphone.Settings.ProfileSettings.CurrentProfileSettingsQueryForValueCollection;
import com.allaza.AGEphone.Settings.ProfileSettings.CurrentProfileSettingsResultCollection;
import com.allaza.sipmanager.datatypes.AccountSettings;
import com.allaza.sipmanager.datatypes.AndroidAudioSettings;
import com.allaza.sipmanager.datatypes.PrivacyType;
import com.allaza.sipmanager.datatypes.StringToStringMultimap;
import com.allaza.AGEphone.JNI.PrioritizedAudioRecord;
import com.allaza.sipmanager.datatypes.CalledNumber;
import com.allaza.sipmanager.datatypes.DialParams;
import java.security.InvalidParameterException;
import com.allaza.AGEphone.Activity.Data.CallHistory.CallHistoryAccessor;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactAccessor;
import com.allaza.AGEphone.Activity.Data.Contacts.PhoneAppliContactSource;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsTemplate;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsTemplateRepository;
import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider;
import com.allaza.AGEphone.Helper.ObjectNotAccessibleException;
import com.allaza.AGEphone.Service.Helper.FileStorageSupervisor;
import android.Manifest;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import androidx.core.content.ContextCompat;
import com.allaza.AGEphone.Activity.SipSettings.CurrentDialingRules;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import com.allaza.AGEphone.Activity.SipStatus.AccountData;
import com.allaza.AGEphone.Activity.SipStatus.AccountStatus;
import com.allaza.AGEphone.Activity.UserInterface.AnsweringMachineRecorderView;
import com.allaza.AGEphone.Messaging.ErrorIntent;
import com.allaza.AGEphone.Settings.GlobalSettings;
import java.io.File;
import android.content.SharedPreferences;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomTabHost;
import com.allaza.AGEphone.Helper.DeviceInfo;
import com.allaza.AGEphone.Helper.ReturnParameters;

/**
 * Responsible for putting all pieces together from the abstract layers to provide a useful end-user service (using
 * native SIP stack, ...), and to make that service available through an AndroidService interface.
 *
 * Android service that owns the native SIP manager for the app. It turns the stored settings into
 * one SipManagerSettings object per start and tracks the selected account, which every start
 * clears.
 *
 * main service class for the SIP functionality
 *
 * Central service of AGEphone. Requests for calls, sound and conferences are read from intents here and forwarded
 * to the native SIP manager.
 *
 * Service that forwards commands from intents to NativeInterface. It also processes SIP core
 * events in a fixed order: update current status, run event-specific actions, run custom handlers,
 * show notifications, update the last status, then run account lifecycle callbacks.
 *
 * Android service that holds the current SipStatus, applies the calling rules and ready mode,
 * starts the OS-timer keep-alive, and turns WiFi off and back on when the WiFi control setting is
 * enabled.
 */
public class SipService	extends Service	implements GlobalClassAccess.SipServiceInterface,
				ApplicationBase.ApplicationUserInterface
{
    public static final String DEBUG_DATABASE_NAME = "DebugDatabase.db";

    private static final String LOG_TAG = "SipService";
    private static final String LOG_TAG_LIFECYCLE = "LIFECYCLE";

    private static final String SHARED_PREFERENCES_KEY = "SipService";
    /**
     * Stored under the "SipService" preferences file. addStartupAttempt raises it once on the
     * first start command of an instance, and onStartCommand clears it again right after the
     * restart is queued. The count therefore only grows when the process dies between those two
     * steps, or when the limit branch runs and skips the clear.
     */
    private static final String SHARED_PREFERENCES_STARTUP_ATTEMPTS_KEY = "StartupAttempt";
    private static final String STARTUP_ATTEMPTS_LOG_TAG = "StartupAttemptLimit";
    /**
     * The comparison is strictly greater than. Counts 1 and 2 still start the SIP manager. On a
     * third consecutive start that was never cleared, the counter reads 3 > 2, and the service
     * only reports not-ready instead of starting.
     */
    private static final int STARTUP_ATTEMPTS_LIMIT = 2;

    /**
     * Passed to the VibrationTimer constructed in onCreate; the call that starts vibration for a
     * ringing call uses this timer.
     */
    public static final int VIBRATION_INTERVAL = 2000;

    /**
     * handleEvent puts an extra with this exact key on an incoming-call intent that it rejected as
     * busy. Only the presence of the extra matters; the stored value is always true. Later stages
     * such as custom handlers and NotificationManager receive the marked intent.
     */
    public static final String IDENTIFIER_WAS_REJECT_INCOMING_CALL = "IDENTIFIER_WAS_REJECT_INCOMING_CALL";

    /**
     * startWakelockForAccountReregister multiplies this by 1000L, so each reregister wakelock is
     * released 60000 ms after it was acquired, even if reregistration takes longer.
     */
    public static final int WAKELOCK_DURATION_IN_SEC_FOR_ACCOUNT_REREGISTER = 60;
    /**
     * setTimerForAccountReregister builds the same pattern from a literal, so account 3 yields
     * "WakeLockForAccountReregister@3". Because the id is derived from the account, at most one
     * such wakelock per account can be created at a time.
     */
    private static final String WAKELOCK_ID_FORMAT_FOR_ACCOUNT_REREGISTER =
            "WakeLockForAccountReregister@%s";

    /**
     * Static, so the crash handler is installed once per process even if a service instance is
     * created more than once. volatile makes the set flag visible to any thread that reads it.
     */
    private static volatile boolean isSetUncaughtExceptionHandler = false;
    /**
     * Holds the handler that was installed before ours. It must be captured only once: a second
     * capture would return our own handler, and delegating to it would recurse.
     */
    private static Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler;

    /**
     * Process-wide handler set in onCreate. On the first crash it logs, broadcasts the third-party
     * crash intent when that interface is in use, and stops the proximity sensor and the incoming
     * call notifier. It then hands the exception to the previous default handler, so the
     * platform's normal crash handling still happens.
     */
    private static Thread.UncaughtExceptionHandler uncaughtExceptionHandler =
            new Thread.UncaughtExceptionHandler()
            {
                private volatile boolean isCrashing = false;

                public void uncaughtException(Thread thread, Throwable ex)
                {
                    try
                    {
                        // The isCrashing guard means the cleanup runs only once. If cleanup itself
                        // throws, or a second thread crashes afterwards, only the delegation in
                        // the finally block runs again.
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
                        // Runs in finally, so the previous handler is reached even when the
                        // cleanup above throws. If no handler existed before ours, the exception
                        // ends here after logging.
                        if (defaultUncaughtExceptionHandler != null)
                        {
                            defaultUncaughtExceptionHandler.uncaughtException(thread, ex);
                        }
                    }
                }
            };

    /**
     * Non-null only while startPermanentWifilock decided a lock is wanted. That requires the
     * global wifi-lock setting and an active WiFi network allowed by the preferred-network rules.
     * stopPermanentWifilock releases it and sets the field back to null.
     */
    private WifiManager.WifiLock permanentWifiLock;

    /**
     * Created and acquired only when GENERAL_USE_WAKE_LOCK is true. Null means no permanent
     * wakelock exists, and startPermanentWakelock relies on that to avoid creating a second one.
     */
    private WakelockForCriticalOperation permanentWakeLock;

    /**
     * Repeating alarm that calls sendKeepAlive. It exists only for the OS_TIMER keep-alive type
     * with a valid profile and keep-alive enabled. startOsTimerBasedKeepAliveIfAvailable always
     * cancels the previous timer first, so at most one runs at a time.
     */
    private AlarmManagerBasedTimer keepAliveTimer;

    /**
     * the reference identifier of the account that is pending
     */
    public String pendingAccountReferenceIdentifier;

    /**
     * Created in onCreate and set to null in dispose. Callers that call stop() or start() without
     * a null check depend on running between those two points.
     */
    private VibrationTimer vibrationTimer;

    /**
     * The binder handed out by onBind; each method reads the service's live fields. getSipStatus
     * returns lastSipStatus, which, while handleEvent runs, still lacks the event being handled.
     * dispose sets this field to null, so a bind after destroy receives null.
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
            // Dereferences sipServiceState, which only exists between onCreate and dispose.
            return sipServiceState.getReadyState();
        }

        public void stopVibration() throws RemoteException
        {
            if (null != vibrationTimer)
            {
                vibrationTimer.stop();
            }
        }

        public void stopRingtone() throws RemoteException
        {
            // Uses the String overload with an empty reference identifier, as the other internal
            // callers in this class do.
            sipManagerSoundStopPlayingRingtone("");
        }

        public boolean isPlayingRingtone() throws RemoteException
        {
            // Answered by NativeSoundListener's static state, not by the service's SipStatus.
            return NativeSoundListener.isPlayingRingtone();
        }

        public PushStatus getPushStatus() throws RemoteException
        {
            return SipService.this.getPushStatus();
        }

        public void requestCallMediaDumpData(int callId) throws RemoteException
        {
            // Calls the native layer directly with an empty reference identifier; the dump itself
            // arrives later through the native event path.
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
            // Lets bound clients see whether a start, stop or restart is still waiting in the
            // queue.
            return restartCommandQueue.hasRestartCommand();
        }
    };

    /**
     * Created in onCreate and registered once for each filter returned by createIntentFilters.
     * Each registration requires senders to hold the service-process permission. destroy
     * unregisters it and sets the field to null, so a second unregister cannot happen.
     */
    private SipServiceBroadcastReceiver serviceBroadcastReceiver = null;

    /**
     * Both are replaced with fresh instances in dispose(), so holders of old references keep stale
     * status.
     *
     * These are two snapshots. currentSipStatus gets each event at the start of handleEvent.
     * lastSipStatus gets it only at the end, so while handleEvent runs it still holds the state
     * from before the event.
     */
    public SipStatus currentSipStatus = new SipStatus();
    public SipStatus lastSipStatus = new SipStatus();
    // currently selected account (-1 = none, reset by sipManagerStart())
    // The ID of the SIP account used for calls
    /**
     * -1 until an account ID is assigned. Modify and remove pass whatever value is held here.
     *
     * -1 means no account. It is set on registration success or on an add result. It is reset to
     * -1 only by a remove result for this same id.
     *
     * -1 means no account has been added.
     */
    protected int sipAccountId = -1;

    // storage for current account: profile setting overrides
    // profile settings to be overridden after account was created on sip core
    /**
     * This is cleared together with sipAccountId and currentAccountAdditionalParams when the
     * current account is removed.
     *
     * Initialized to null, so callers of the getter must handle null.
     */
    private ObjectMap<SettingPaths.ProfileSettingPath> currentAccountProfileSettingOverrides = null;
    // storage for additional parameters of the current account
    private Bundle currentAccountAdditionalParams = null;

    /**
     * One alarm timer per account id, replaced by setTimerForAccountReregister.
     * onSipManagerStopResult cancels all of them and clears the map. A timer that has already
     * fired stays in the map until it is replaced or cleared.
     */
    private Map<Integer, AlarmManagerBasedTimer> timerForAccountReregister =
            new ConcurrentHashMap<Integer, AlarmManagerBasedTimer>();

    /**
     * If the service is already started.
     */
    private boolean isServiceStarted = false;

    /**
     * Set only when disableWiFiIfNotUsed successfully switched WiFi off. reenableWiFi therefore
     * never turns on a WiFi that the user disabled. It clears the flag after its attempt, whether
     * or not that attempt succeeded.
     */
    private boolean wifiWasDisabledByWiFiControl = false;

    /**
     * Null until the service state is created; dispose() dereferences it.
     *
     * Starts null; ready-status events dereference it, so it must be set before they are received.
     */
    private SipServiceState sipServiceState = null;

    /**
     * Is the connectivity manager for this service. It provides the current connectivity status.
     */
    private ServiceConnectivityManager serviceConnectivityManager;

    /**
     * the queue that handles the restart commands for the SIP manager
     *
     * Queue of SIP manager restart commands
     */
    protected SipManagerRestartCommandQueue restartCommandQueue = new SipManagerRestartCommandQueue();

    /**
     * If the service should be used as provider for GlobalClassAccess.
     */
    private boolean useForGlobalClassAccess = true;

    // Set while a dial request is waiting for its result
    private boolean isWaitingForDialResult = false;

    /**
     * Updated by every server-set switch event and never reset by sipManagerStart. The next
     * account add therefore starts at the server set that last worked, unless the restart's
     * additionalParams carry "serverIndex".
     */
    private int lastServerIndex = 0;

    /**
     * handleEvent calls informListeners, and its return value counts as "cancelled". Cancelling
     * suppresses only NotificationManager.handleEvent; status updates and the account lifecycle
     * callbacks still run. destroy clears all registered handlers.
     */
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
                                // Each listener's boolean result is handed back to the collection,
                                // which combines the results into the cancelled flag that
                                // handleEvent reads.
                                return listener.handleServiceEvent(intent);
                            }
                        });

    /**
     * Holds the setting path to the volume of the microphone.
     */
    private IndexedPath settingPathVolumeMicrophone;
    /**
     * Holds the setting path to the volume of the speaker.
     */
    private IndexedPath settingPathVolumeSpeaker;
    /**
     * These paths are resolved once in onCreate. The change listeners compare each changed entry's
     * path against them with equals to decide which follow-up a batch needs.
     */
    private IndexedPath settingPathReadyMode;
    private IndexedPath settingPathRingingTimeoutInSeconds;
    private IndexedPath settingPathRingtoneUriString;
    private IndexedPath settingPathCurrentProfile;

    /**
     * Collects the flags that the two listeners set for each changed setting, and acts on them
     * once when the settings accessor reports that the change batch is finished.
     */
    private SettingChangesFinishedHandler settingChangesFinishedHandler =
            new SettingChangesFinishedHandler();

    /**
     * Watchdog for the command types listed in isCommandTypeMonitored; receiveIntent feeds it
     * sends and handleEvent feeds it confirmations.
     */
    private UnansweredCommandHandler unansweredCommandHandler = new UnansweredCommandHandler();

    /**
     * Called once per changed global entry in a batch. It only raises flags, so several changes in
     * one batch lead to a single restart or reset in SettingChangesFinishedHandler. Only newEntry
     * is read, whatever the changeType.
     */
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

    /**
     * Counterpart of the global listener for entries of the current profile; it is registered only
     * while a valid current profile exists.
     */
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

    /**
     * Registered in onCallEnvironmentStarted and unregistered in onCallEnvironmentStopped, so it
     * only receives screen-off broadcasts while a call is not idle. The general settings are read
     * again on every broadcast, so setting changes apply without a restart.
     */
    private BroadcastReceiver screenOffEventReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            CallStatus.OverallCallState overallCallState =
                    currentSipStatus.getCallStatus().getOverallCallState();
            CurrentGeneralSettings settings = new CurrentGeneralSettings(ApplicationBase.getSettingsAccessor());

            // Example: a ringing call with "stop ringtone on screen off" disabled but "hang up on
            // screen off" enabled falls into the dialing and talking branch, and all calls are
            // hung up.
            switch (overallCallState)
            {
                case OVERALL_CALL_STATE_RINGING:
                    if (settings.getScreenOffToStopRingtoneAndVibration())
                    {
                        ManagedLog.d(LOG_TAG, "Received screen off event, Stop ringtone and vibration");
                        sipManagerSoundStopPlayingRingtone("");
                        if (null != vibrationTimer)
                        {
                            vibrationTimer.stop();
                        }
                        // With the stop-ringtone setting enabled, a ringing call is only silenced;
                        // the hang-up setting is not consulted for it.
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

    /**
     * Non-null only between prepareMediaSession and releaseMediaSession, and only when the profile
     * enables media-button handling.
     */
    private MediaSessionCompat mediaSession = null;

    /**
     * Maps a media or headset button press to answering or hanging up, depending on the overall
     * call state at the moment of the press.
     */
    private MediaSessionCompat.Callback mediaSessionCallback = new MediaSessionCompat.Callback()
    {
        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent)
        {
            // The key string matches the platform's Intent.EXTRA_KEY_EVENT. A button intent
            // without it is refused with false, so it is not counted as handled.
            KeyEvent keyEvent = (KeyEvent) mediaButtonEvent.getParcelableExtra("android.intent.extra.KEY_EVENT");
            if (null == keyEvent)
            {
                ManagedLog.w(LOG_TAG, "onMediaButtonEvent() keyEvent is null(extras = %s)",
                        mediaButtonEvent.getExtras());
                return false;
            }

            // Only key-down reacts, so a press and release does not answer and then hang up.
            // Key-down returns true even in states with no action, which consumes the event.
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
                        // Passes the fixed call id -4 and an empty reference identifier; no call
                        // id is looked up from the status here.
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

    /**
     * Public no-argument constructor that the platform uses; this instance registers itself in
     * GlobalClassAccess in onCreate.
     */
    public SipService()
    {
    }

    /**
     * For subclasses that must not become the global SIP service. With false, onCreate skips
     * setSipService and destroy skips unsetSipService. The duplicate-instance check in onCreate
     * still runs.
     */
    protected SipService(boolean useForGlobalClassAccess)
    {
        this.useForGlobalClassAccess = useForGlobalClassAccess;
    }

    /**
     * Returns the shared stub, wrapped in interaction monitoring. After dispose the stub field is
     * null, and that null is returned.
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
        // The same id NOTIFICATION_ID_SERVICE_STATE is passed here and as the notification id to
        // startForeground in onCreate.
        ServiceStateNotificationWrapper dummyServiceStateNotificationWrapper =
                new ServiceStateNotificationWrapper(ApplicationBase.getContext(), NotificationManager.NOTIFICATION_ID_SERVICE_STATE);
        // The provider returns fixed values, IDLE and NOT_READY, because no SipServiceState exists
        // yet when onCreate needs a foreground notification.
        dummyServiceStateNotificationWrapper.updateNotification(
                new ServiceStateNotificationWrapper.ServiceStateNotificationProvider() {
                    @Override
                    public CallStatus.OverallCallState getOverallCallState() {
                        return CallStatus.OverallCallState.OVERALL_CALL_STATE_IDLE;
                    }

                    @Override
                    public SipServiceState.ReadyState getReadyState() {
                        return SipServiceState.ReadyState.NOT_READY;
                    }

                    @Override
                    public PendingIntent getContentIntent() {
                        // Request code 0 with FLAG_CANCEL_CURRENT and an empty Intent, so the
                        // placeholder notification carries no target activity.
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

    /**
     * The order matters. The foreground notification comes first, then the crash handler and
     * receivers, then the duplicate-instance check. Next come helper initialization, setting
     * listeners and the native manager, with the creation broadcast last.
     */
    public void onCreate()
    {
        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.OS,
                "Service gets created");

        // Runs before any other step of creation, including the lifecycle log line.
        AGEphoneProfile.apply();

        ManagedLog.iTagged(LOG_TAG, LOG_TAG_LIFECYCLE, "onCreate");

        // Create the notification channels before the first call to "startForeground"
        NotificationManager.createNotificationChannelsIfNeeded(this);

        // Request SIP Service to stay in foreground, using a generic service state notification
        startForeground(
                NotificationManager.NOTIFICATION_ID_SERVICE_STATE,
                showDummyServiceStateNotification()
        );

        ManagedLog.iTagged(LOG_TAG, LOG_TAG_LIFECYCLE, "Applied startForeground");


        // Paired with applicationUserGotDeactivated in onDestroy.
        ApplicationBase.applicationUserGotActivated(this);
        super.onCreate();

        // Paired with restartCommandQueue.dispose in destroy; the queue must be initialized before
        // onStartCommand adds the first restart.
        this.restartCommandQueue.initialize();

        // The first instance in a process installs the handler. Later instances skip this, so the
        // saved default is never our own handler, and delegating cannot recurse.
        if (!isSetUncaughtExceptionHandler)
        {
            isSetUncaughtExceptionHandler = true;
            defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);
        }

        serviceBroadcastReceiver = new SipServiceBroadcastReceiver();
        // The same receiver instance is registered once for each filter; destroy's single
        // unregisterReceiver call removes all of these registrations.
        for (IntentFilter intentFilter : SipServiceBroadcastReceiver.createIntentFilters())
        {
            registerReceiver(serviceBroadcastReceiver, intentFilter,
                    MessagingSystem.PERMISSION_SERVICE_PROCESS_ACCESS, null);
        }

        // Another valid SIP service is already registered globally, so a second instance aborts
        // creation. At this point it has already entered the foreground and registered its
        // receivers.
        if (GlobalClassAccess.getSipService().isValid())
        {
            throw new RuntimeException();
        }

        if (useForGlobalClassAccess)
        {
            GlobalClassAccess.setSipService(this);
        }

        // InitializationManager brackets the helper setup below; destroy uses the matching
        // startDisposing and finishDisposing pair.
        InitializationManager.startInitialization();

        // Create legacy call handler before creating SipServiceState
        LegacyCallHandler.initialize(this, this, true);

        // Fresh snapshots, so no status from an earlier instance in this process survives.
        currentSipStatus = new SipStatus();
        lastSipStatus = new SipStatus();

        // SipServiceState must exist before ready-status events or call events arrive, since
        // receiveIntent and handleEvent dereference it without a check.
        sipServiceState = new SipServiceState(this);

        NotificationManager.initialize(this);

        ProximitySensorForCall.initialize();

        vibrationTimer = new VibrationTimer(this, VIBRATION_INTERVAL);

        ServiceAudioManager.initialize(this);

        // NativeSoundListener is initialized before NativeInterface; destroy disposes the two in
        // the same order.
        NativeSoundListener.initialize();
        NativeInterface.initialize();

        serviceConnectivityManager = new ServiceConnectivityManager();
        // Once initialized, the connectivity manager backs validateNetwork and the connectivity
        // listener methods until destroy disposes it.
        serviceConnectivityManager.initialize();

        // The park manager is created through the global class creator and unset again in destroy.
        // sipManagerStart and event handling check isValid before using it.
        GlobalClassAccess.setParkManager(ApplicationBase.getGlobalClassCreator().createParkManager());

        InitializationManager.finishInitialization();

        // Resolve the setting paths that are watched for changes
        SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();
        try
        {
            // If any lookup throws, the paths after it stay null, and the exception is reported as
            // a critical error.
            this.settingPathVolumeMicrophone = settingsAccessor.getIndexedPath(
                    SettingPaths.GlobalSettingPath.VOLUME_MICROPHONE);
            this.settingPathVolumeSpeaker = settingsAccessor.getIndexedPath(
                    SettingPaths.GlobalSettingPath.VOLUME_SPEAKER);
            this.settingPathReadyMode = settingsAccessor.getIndexedPath(
                    SettingPaths.GlobalSettingPath.READY_MODE);
            this.settingPathRingingTimeoutInSeconds = settingsAccessor.getIndexedPath(
                    SettingPaths.GlobalSettingPath.GENERAL_RINGING_TIMEOUT_IN_SECONDS);
            this.settingPathRingtoneUriString = settingsAccessor.getIndexedPath(
                    SettingPaths.ProfileSettingPath.GENERAL_RINGTONE_URI_STRING);
            this.settingPathCurrentProfile = settingsAccessor.getIndexedPath(
                    SettingPaths.GlobalSettingPath.CURRENT_PROFILE);
        }
        catch (Exceptions.SettingBaseException e)
        {
            ErrorManager.handleException(ErrorManager.ErrorEventType.CRITICAL_ERROR, LOG_TAG, e);
        }

        // Start listening for settings change events
        startListeningForDatabaseChanges();

        ManagedLog.LogLevel consoleLogLevel = ManagedLog.LogLevel.VERBOSE;
        // Only creates the native manager. sipManagerStart starts it later with a full settings
        // object, and destroy(true) destroys it. The log level is MUTEX when the profile asks for
        // it, otherwise the profile's level.
        NativeInterface.sipManagerCreate(
                AGEphoneProfile.logMutex() ?
                        ManagedLog.LogLevel.MUTEX : AGEphoneProfile.getLogLevel(),
                StringFormatter.getString(
                        R.string.app_name));

        // Runs after the setting listeners are registered and the native manager exists.
        NetworkProfileInteraction.switchProfileToMatchingPreferredNetworkIfApplicable();

        // Announces creation to receivers that hold the required permission. Starting the SIP
        // manager is left to onStartCommand.
        MessagingSystem.sendBroadcastWithReceiverPermission(
                new ServiceEventIntent(MessagingTypes.EventType.EVENT_SIP_SERVICE_CREATED));

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.OS);
    }

    /**
     * Starts the permanent wakelock if it is not already acquired.<br>
     * If it is already acquired it will not be acquired again.
     */
    private void startPermanentWakelock() {
        // A failed setting read is reported, and the wakelock state is left as it was.
        try {
            SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();
            // With the setting off, any existing lock is released, so turning the option off takes
            // effect at the next successful start.
            if (settingsAccessor.readGlobalBooleanValue(SettingPaths.GlobalSettingPath.GENERAL_USE_WAKE_LOCK)) {
                // The null check keeps a single permanent wakelock. Repeated start results do not
                // stack acquisitions.
                if (this.permanentWakeLock == null) {
                    try {
                        ManagedLog.v(LOG_TAG, "[WAKELOCK] startPermanentWakelock() Creating permanent Wakelock...");
                        this.permanentWakeLock = WakelockForCriticalOperation.createWakelockForCriticalOperation("SipServicePermanentWakeLock");
                    } catch (WakelockForCriticalOperation.WakelockAlreadyExistsException e) {
                        ManagedLog.e(LOG_TAG, "[WAKELOCK] startPermanentWakelock() Could not create WakelockForCriticalOperation: " + e.getMessage());
                        return;
                    }
                    ManagedLog.v(LOG_TAG, "[WAKELOCK] startPermanentWakelock() Acquiring permanent Wakelock...");
                    this.permanentWakeLock.acquire();
                    ManagedLog.i(LOG_TAG, "[WAKELOCK] startPermanentWakelock() permanent Wakelock acquired.");
                } else {
                    ManagedLog.v(LOG_TAG, "[WAKELOCK] startPermanentWakelock() permanent Wakelock was already acquired!");
                }
            } else {
                ManagedLog.v(LOG_TAG, "[WAKELOCK] startPermanentWakelock() NOT acquiring permanent Wakelock...");
                stopPermanentWakelock();
            }
        } catch (Exceptions.SettingBaseException e) {
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
        }
    }

    /**
     * Stops the permanent wakelock if it is currently held.
     */
    private void stopPermanentWakelock() {
        // Releases the lock, then also calls releaseAndDestroyWakelock with its id. The field is
        // cleared so the next startPermanentWakelock creates a new lock.
        if (this.permanentWakeLock != null) {
            ManagedLog.v(LOG_TAG, "[WAKELOCK] stopPermanentWakelock() Releasing permanent Wakelock...");
            this.permanentWakeLock.release();
            ManagedLog.v(LOG_TAG, "[WAKELOCK] stopPermanentWakelock() Destroying permanent Wakelock...");
            WakelockForCriticalOperation.releaseAndDestroyWakelock(this.permanentWakeLock.getId());
            this.permanentWakeLock = null;
        } else {
            ManagedLog.v(LOG_TAG, "[WAKELOCK] stopPermanentWakelock() There is no permanent Wakelock.");
        }
    }

    /**
     * Starts the permanent wifi lock if it is not already acquired and is
     * required.<br>
     * If it is already acquired it will not be acquired again.
     */
    private void startPermanentWifilock() {
        // Each call re-evaluates the settings and the active network, so a start after a network
        // change can gain or drop the WiFi lock.
        try {
            ManagedLog.v(LOG_TAG, "[WAKELOCK] startPermanentWifilock() Checking if permanent Wifilock is desired...");
            SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();
            if (settingsAccessor.readGlobalBooleanValue(SettingPaths.GlobalSettingPath.GENERAL_USE_WIFI_LOCK)) {
                ManagedLog.v(LOG_TAG, "[WAKELOCK] startPermanentWifilock() User setting is to use permanent wifilock.");
                boolean isOnlyPreferredNetwork = settingsAccessor.readCurrentProfileBooleanValue(SettingPaths.ProfileSettingPath.NETWORK_PREFERRED_USE_WIFI_NETWORK);
                boolean onlyRegisterInPreferredNetworkIsEnabled = settingsAccessor
                        .readCurrentProfileBooleanValue(SettingPaths.ProfileSettingPath.NETWORK_PREFERRED_REGISTER_ACCOUNT_ONLY_IN_PREFERRED_NETWORK);
                boolean wifiNetworkIsCurrentActiveNetwork = NetworkConnection.usesWifiNetwork();

                boolean shouldUsePermanentWifiLock = false;

                // Example: WiFi active and "register only in preferred network" off gives a lock.
                // WiFi active, that option on, and WiFi not a preferred network gives no lock, and
                // any existing lock is released.
                if (wifiNetworkIsCurrentActiveNetwork && (!onlyRegisterInPreferredNetworkIsEnabled || isOnlyPreferredNetwork)) {
                    shouldUsePermanentWifiLock = true;
                }

                if (shouldUsePermanentWifiLock) {
                    ManagedLog.v(LOG_TAG, "[WAKELOCK] startPermanentWifilock() Current connection supports wifilock, will acquire permanent wifilock...");
                    // Unlike the wakelock, an existing WiFi lock is released and rebuilt each
                    // time, so the lock mode always matches the current platform branch.
                    if (this.permanentWifiLock != null) {
                        ManagedLog.v(LOG_TAG, "[WAKELOCK] startPermanentWifilock() Will release any existing permanent wifilock first...");
                        stopPermanentWifilock();
                    }

                    // WIFI_MODE_FULL is kept for platforms below Android 10.
                    int wifilockMode = WifiManager.WIFI_MODE_FULL;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // Android 10 and later use the high performance mode
                        wifilockMode = WifiManager.WIFI_MODE_FULL_HIGH_PERF;
                    }

                    ManagedLog.v(LOG_TAG, "[WAKELOCK] startPermanentWifilock() Creating permanent Wifilock...");
                    // Taken from the application context, as the platform requires for
                    // WifiManager.
                    WifiManager wifimanager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    this.permanentWifiLock = wifimanager.createWifiLock(wifilockMode, "AGEphoneServiceWifiLock");
                    if (!this.permanentWifiLock.isHeld()) {
                        ManagedLog.v(LOG_TAG, "[WAKELOCK] startPermanentWifilock() Acquiring permanent Wifilock...");
                        this.permanentWifiLock.acquire();
                    } else {
                        ManagedLog.v(LOG_TAG, "[WAKELOCK] startPermanentWifilock() permanent Wifilock is already acquired!");
                    }
                } else {
                    ManagedLog.v(LOG_TAG, "[WAKELOCK] startPermanentWifilock() Current connection does NOT supports wifilock, will NOT acquire wifilock.");
                    stopPermanentWifilock();
                }
            } else {
                ManagedLog.v(LOG_TAG, "[WAKELOCK] startPermanentWifilock() User setting is NOT to use background wifilock. NOT acquiring permanent Wifilock.");
                stopPermanentWifilock();
            }
        } catch (SettingsAccessor.NoCurrentProfileException e) {
            ManagedLog.v(LOG_TAG, "[WAKELOCK] startPermanentWifilock() Could not start permanent Wifilock: " + e.getMessage());
        } catch (Exceptions.SettingBaseException e) {
            ManagedLog.v(LOG_TAG, "[WAKELOCK] startPermanentWifilock() Could not start permanent Wifilock: " + e.getMessage());
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
        }
    }

    /**
     * Stops the permanent wifi lock if there is one currently acquired.
     */
    private void stopPermanentWifilock() {
        // Releases only if the lock is held, then drops the reference either way, so a lock that
        // was never acquired is discarded too.
        if (this.permanentWifiLock != null) {
            if (this.permanentWifiLock.isHeld()) {
                ManagedLog.v(LOG_TAG, "[WAKELOCK] stopPermanentWifilock() Releasing permanent Wifilock...");
                this.permanentWifiLock.release();
            } else {
                ManagedLog.v(LOG_TAG, "[WAKELOCK] stopPermanentWifilock() Permanent Wifilock was not acquired.");
            }
            ManagedLog.v(LOG_TAG, "[WAKELOCK] stopPermanentWifilock() Removing permanent Wifilock...");
            this.permanentWifiLock = null;
        } else {
            ManagedLog.v(LOG_TAG, "[WAKELOCK] stopPermanentWifilock() There is no permanent Wifilock.");
        }
    }

    /**
     * Runs the full teardown with the native manager included and then ends the process. Static
     * state, such as the crash-handler flag, therefore never carries over into the next service
     * instance.
     */
    @Override
    public void onDestroy() {
        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.OS,
                "Service gets destroyed");

        ManagedLog.iTagged(LOG_TAG, "LIFECYCLE", "onDestroy()");

        // true also destroys the native SIP manager instance created in onCreate.
        destroy(true);

        super.onDestroy();

        // Undoes applicationUserGotActivated from onCreate.
        ApplicationBase.applicationUserGotDeactivated(this, true);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.OS);

        // Terminate the process once the service is destroyed
        System.exit(0);

    }

    /**
     * Destroys this service and the correspondent SIP Manager instance.
     */
    @Override
    public void destroy(boolean destroySipManager) {
        // Cleared first, so an onStartCommand on a later instance runs the start path again.
        isServiceStarted = false;
        ManagedLog.iTagged(LOG_TAG, "LIFECYCLE", "destroy()");

        // Listeners and receivers are removed before anything else, so no setting change or
        // command intent can reach half-disposed members.
        stopListeningForDatabaseChanges();

        if (this.serviceBroadcastReceiver != null) {
            unregisterReceiver(this.serviceBroadcastReceiver);
            this.serviceBroadcastReceiver = null;
        }

        if (this.serviceConnectivityManager != null) {
            // The field is not nulled here; dispose sets it to null later in this method.
            this.serviceConnectivityManager.dispose();
        }

        // Disposing the queue stops further restart commands from being processed during teardown.
        this.restartCommandQueue.dispose();

        this.customEventHandlerCollection.clear();

        InitializationManager.startDisposing();

        if (destroySipManager) {
            // Native destroy runs inside an allowed wrapped interaction. The returned flag decides
            // whether the allowance is switched back off afterwards. The same pattern wraps the
            // native stop calls in sipManagerStop.
            boolean temporarilyAllowedWrappedInteractions = InteractionMonitoring.setWetherWrappedInteractionIsCurrentlyAllowed(true);
            NativeInterface.sipManagerDestroy();
            if (temporarilyAllowedWrappedInteractions) {
                InteractionMonitoring.setWetherWrappedInteractionIsCurrentlyAllowed(false);
            }
        }

        // Must run before dispose sets vibrationTimer to null.
        this.vibrationTimer.stop();

        ManagedLog.v(LOG_TAG, "[WAKELOCK] destroy() Stopping permanent wakelock and wifilock...");
        stopPermanentWakelock();
        stopPermanentWifilock();

        // Stopping the proximity sensor and disposing the helpers follows the mirror order of
        // their creation in onCreate.
        ProximitySensorForCall.dispose();

        NotificationManager.dispose();
        ServiceAudioManager.dispose(this);
        LegacyCallHandler.dispose();
        NativeSoundListener.dispose();

        // NativeInterface is disposed after the native manager is destroyed and after
        // NativeSoundListener.
        NativeInterface.dispose();

        // dispose replaces the status snapshots and releases sipServiceState, so it must come
        // after every helper that might still read them.
        dispose();

        if (useForGlobalClassAccess)
            GlobalClassAccess.unsetSipService();
        // The park manager is unset even when this instance was not the global SIP service.
        GlobalClassAccess.unsetParkManager();

        ManagedLog.iTagged(LOG_TAG, "LIFECYCLE", "[STARTUP_ATTEMPTS] destroy() Clearing startup attempts...");
        // Teardown counts as a clean end, so the next process start is not counted against
        // STARTUP_ATTEMPTS_LIMIT.
        clearStartupAttempts();

        // Same condition as in onStartCommand, so the third-party interface is disposed whenever
        // it may have been prepared.
        if (AGEphoneProfile.useThirdPartyInterface() || AGEphoneProfile.isThirdPartyInterfaceSpecifiedInManifest() || AGEphoneProfile.isDebug()) {
            ThirdPartyInterface.disposeThirdPartyInterface(this);
        }

        InitializationManager.finishDisposing();

        ManagedLog.i(LOG_TAG, "Service Destroyed");

        // Done last; it removes any pending watchdog check, so killProcess cannot be triggered
        // after teardown.
        this.unansweredCommandHandler.disposeUnansweredCommands();
    }

    /**
     * Disposes the members of this instance.
     */
    private void dispose() {
        // Clears the startup counter a second time, which also covers any caller that reaches
        // dispose.
        clearStartupAttempts();

        this.vibrationTimer = null;
        // After this, onBind returns null.
        this.serviceBinder = null;
        this.currentSipStatus = new SipStatus();
        this.lastSipStatus = new SipStatus();
        this.pendingAccountReferenceIdentifier = null;
        this.serviceConnectivityManager = null;
        this.permanentWakeLock = null;
        this.permanentWifiLock = null;
        // sipServiceState is dereferenced before it is cleared, so dispose requires that onCreate
        // created it.
        this.sipServiceState.dispose();
        this.sipServiceState = null;
    }

    /**
     * Only records the rebind for interaction monitoring before deferring to the platform.
     */
    @Override
    public void onRebind(Intent intent) {
        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.OS, "Service gets rebound");
        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.OS);
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.OS, "Service gets unbound");
        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.OS);
        // Returns the platform default, so no onRebind is requested.
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Only the first start command of an instance counts an attempt and queues a start. Later
        // ones only prepare the third-party interface.
        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.OS, "Start command received");

        ManagedLog.dTagged(LOG_TAG, "LIFECYCLE", "onStartCommand");

        if (!isServiceStarted) {
            ManagedLog.iTagged(LOG_TAG, "LIFECYCLE", "[STARTUP_ATTEMPTS] onStartCommand() Adding startup attempts...");
            // The count is written before any start work begins. If the process dies before the
            // clear below, the next start sees a higher count.
            addStartupAttempt();

            // Instead of starting, the service emits the events a failed start would produce. It
            // reuses one intent for TRYING and then NOT_READY, so the second putExtra overwrites
            // the first value. The start-finished event is then sent with the offline distribution
            // flag.
            if (didStartupAttemptsExceedLimit()) {
                ManagedLog.wTagged(LOG_TAG, "LIFECYCLE", "[STARTUP_ATTEMPTS] onStartCommand() Startup attempts exceeded limit, will not try to initialize.");
                ServiceEventIntent eventIntent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_ON_READY_STATUS_CHANGED);
                eventIntent.putExtra("readyState", SipServiceState.ReadyState.TRYING.toInt());
                handleEvent(eventIntent);
                eventIntent.putExtra("readyState", SipServiceState.ReadyState.NOT_READY.toInt());
                handleEvent(eventIntent);

                eventIntent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_SIP_MANAGER_START_FINISHED);
                eventIntent.putExtra("distributeIntentIfLibraryIsOffline", true);
                handleEvent(eventIntent);
            } else {
                // On a sticky restart the intent is null, so the defaults apply: not push-started,
                // with an empty Bundle. If an intent exists without "additionalParams",
                // getBundleExtra returns null, and that null replaces the empty Bundle.
                boolean serviceWasStartedByPush = false;
                Bundle additionalParams = new Bundle();
                if (intent != null) {
                    serviceWasStartedByPush = intent.getBooleanExtra("serviceWasStartedByPush", false);
                    additionalParams = intent.getBundleExtra("additionalParams");
                }

                // start the sip service
                restartCommandQueue.addRestartCommandToQueue(SipManagerRestartCommand.Type.FULL_RESTART,
                        serviceWasStartedByPush ? SipManagerRestartCommandQueue.RestartReason.ON_PUSH_CALL_NOTIFICATION : SipManagerRestartCommandQueue.RestartReason.REASON_NOT_SPECIFIED, "onStartCommand", null, null, additionalParams);
                
                // Only the restart was queued at this point; the SIP manager itself starts later
                // through the queue.
                ManagedLog.i(LOG_TAG, "sip service initialized");

                ManagedLog.iTagged(LOG_TAG, "LIFECYCLE", "[STARTUP_ATTEMPTS] onStartCommand() Clearing startup attempts...");
                // Cleared right after queuing. Consecutive attempts only pile up when the process
                // dies between adding the attempt and this line.
                clearStartupAttempts();
            }

            // Also set after the limit branch, so further start commands to this instance do not
            // retry the start.
            this.isServiceStarted = true;
        }

        // Runs on every start command, not only the first one.
        if (AGEphoneProfile.useThirdPartyInterface() || AGEphoneProfile.isThirdPartyInterfaceSpecifiedInManifest() || AGEphoneProfile.isDebug()) {
            ThirdPartyInterface.prepareThirdPartyInterface(this);
        }

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.OS);

        // START_STICKY asks the platform to recreate the service after the process is killed,
        // redelivering a null intent; the null check above handles that case.
        return START_STICKY;
    }


    @Override
    public void receiveIntent( Intent intent )
    {
        // Logs the action of each received intent before it is dispatched.
        ManagedLog.d( "SipService", "receiveIntent action: %s", intent.getAction() );

        String action = intent.getAction();

        // Command intents are dispatched by command type. Any other intent is matched by its
        // action string against the few events that the service consumes directly.
        if ( ActivityCommandIntent.isActivityCommandIntent( intent) ) {
            ActivityCommandIntent commandIntent = new ActivityCommandIntent( intent );
            MessagingTypes.CommandType commandType = commandIntent.getCommandType();
            // The send time is recorded before the handler checks its extras. A monitored command
            // rejected for a missing callId therefore still waits for a confirmation.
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
                    // RTP stop carries no parameters, so the intent is not passed on.
                    sipManagerRtpStreamStop();
                    break;


                case COMMAND_SIP_MANAGER_STOP:
                {
                    String referenceIdentifier = intent.getStringExtra( "referenceIdentifier" );
                    // A stop is queued as SHUTDOWN_ONLY, with the sender's reference identifier as
                    // the command identifier and no overrides or parameters.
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
                        // The reason arrives as the enum constant's name, for example
                        // "SETTINGS_CHANGED" from sipManagerRestartBecauseSettingsDidChange. A
                        // missing or unknown name becomes REASON_NOT_SPECIFIED.
                        SipManagerRestartCommandQueue.RestartReason restartReason;
                        {
                            String restartReasonString = intent.getStringExtra( "restartReason" );
                            if ( restartReasonString != null ) {
                                try {
                                    // valueOf throws IllegalArgumentException for a name that
                                    // matches no constant; that case falls back like a missing
                                    // reason.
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
                            // Unchecked cast of the serialized map. Its entries are copied into a
                            // new HashMap; a missing extra stays null.
                            HashMap<SettingPaths.GlobalSettingPath,Object> receivedGlobalSettingOverrides = (HashMap<SettingPaths.GlobalSettingPath,Object>)intent.getSerializableExtra( "globalSettingOverrides" );
                            if ( receivedGlobalSettingOverrides != null ) {
                                globalSettingOverrides = new HashMap<SettingPaths.GlobalSettingPath, Object>();
                                for ( Map.Entry<SettingPaths.GlobalSettingPath, Object> kv : receivedGlobalSettingOverrides.entrySet() ) {
                                    globalSettingOverrides.put( kv.getKey(), kv.getValue() );
                                }
                            }
                            else {
                                globalSettingOverrides = null;
                            }
                        }

                        HashMap<SettingPaths.ProfileSettingPath,Object> profileSettingOverrides;
                        {
                            HashMap<SettingPaths.ProfileSettingPath,Object> receivedProfileSettingOverrides = (HashMap<SettingPaths.ProfileSettingPath,Object>)intent.getSerializableExtra( "profileSettingOverrides" );
                            if ( receivedProfileSettingOverrides != null ) {
                                profileSettingOverrides = new HashMap<SettingPaths.ProfileSettingPath, Object>();
                                for ( Map.Entry<SettingPaths.ProfileSettingPath, Object> kv : receivedProfileSettingOverrides.entrySet() ) {
                                    profileSettingOverrides.put( kv.getKey(), kv.getValue() );
                                }
                            }
                            else {
                                profileSettingOverrides = null;
                            }
                        }

                        // The override maps are wrapped whether they are null or not, and the
                        // restart command carries them to initSoundSystemAndAddAccount.
                        ObjectMap<SettingPaths.GlobalSettingPath> globalOverrideMap = new ObjectMap<SettingPaths.GlobalSettingPath>( globalSettingOverrides );
                        ObjectMap<SettingPaths.ProfileSettingPath> profileOverrideMap = new ObjectMap<SettingPaths.ProfileSettingPath>( profileSettingOverrides );

                        // May be null when the sender attached no parameters.
                        Bundle additionalParams = intent.getBundleExtra( "additionalParams" );

                        String referenceIdentifier = intent.getStringExtra( "referenceIdentifier" );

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
                    // Each sound command below only reads its extras and forwards them to
                    // NativeInterface; the results come back as command-result events.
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

                default:
                    break;
            }
        }
        else if ( action.equals( MessagingTypes.eventTypeToActionString (MessagingTypes.EventType.EVENT_ON_READY_STATUS_CHANGED) ) ) {
            // Ready-state changes are applied to SipServiceState here, not in handleEvent, so
            // sipServiceState must already exist.
            int readyStatusChangedIntent_readyState = MessagingSystem.getInt( intent, "readyState" );
            sipServiceState.setReadyState( SipServiceState.ReadyState.fromInt( readyStatusChangedIntent_readyState ) );
        }
        else if ( action.equals( MessagingTypes.eventTypeToActionString (MessagingTypes.EventType.EVENT_CMD_ON_START_RESULT) ) ) {
            // Start, stop and account-add results are turned into restart-queue notifications in
            // the matching on...Result methods.
            onSipManagerStartResult( intent );
        }
        else if ( action.equals(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_CMD_ON_STOP_RESULT)) ) {
            onSipManagerStopResult( intent );
        }
        else if ( action.equals(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_CMD_ON_ACCOUNT_ADD_RESULT)) ) {
            onAccountAddResult( intent );
        }
        else if ( action.equals(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_APPLICATION_ENTERING_FOREGROUND)) ) {
            // The two foreground events only reach the protected hooks, which subclasses may
            // override.
            onApplicationEnteringForeground();
        }
        else if ( action.equals(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_APPLICATION_LEAVING_FOREGROUND)) ) {
            onApplicationLeavingForeground();
        }
        else {
            // Unknown actions are logged and otherwise ignored.
            ManagedLog.w( "SipService", "Unknown Intent received : %s", intent.getAction() );
        }
    }

    public void receiveRPC( String message )
    {
        ManagedLog.d( "SipService", "receiveRPC" );

        // writeToast only writes a debug log entry, so the RPC message ends up in the log and
        // nowhere else.
        writeToast( "Service: RPC received : " + message );
    }

    @Override
    public void sipManagerUpdateIpAddress()
    {
        ManagedLog.d( "SipService", "sipManagerUpdateIpAddress() Updating SipManager IP address...");

        // Both IP notifications forward straight to the native manager with an empty reference
        // identifier; they do not go through the restart queue.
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
        // Queues a FULL_RESTART with no overrides, so the settings stored at restart time are used
        // as they are.
        restartCommandQueue.addRestartCommandToQueue(
                SipManagerRestartCommand.Type.FULL_RESTART,
                restartReason,
                commandIdentifierForCancelling,
                null,
                null,
				null );

        new CurrentAccountSettings(ApplicationBase.getSettingsAccessor());
    }

    @Override
    public boolean sipManagerStop( String commandIdentifier, SipManagerRestartCommandQueue.RestartReason restartReason )
    {
        // A null identifier is replaced by an empty string before it reaches the native call.
        if ( commandIdentifier == null ) {
            commandIdentifier = "";
        }

        ManagedLog.iTagged( "SipService", "LIFECYCLE", "sipManagerStop() Stopping SipManager (commandIdentifier = %s)...", commandIdentifier );

        // The OS keep-alive timer is stopped before the native stop, so no keep-alive is sent to a
        // stopping library.
        stopOsTimerBasedKeepAliveIfAvailable();

        // For a network-driven stop, the wake and WiFi locks are kept, so the device stays awake
        // through the restart that follows. Any other reason releases both.
        if ( restartReason != SipManagerRestartCommandQueue.RestartReason.NETWORK_STATE_CHANGED ) {

	        ManagedLog.v( "SipService", "[WAKELOCK] sipManagerStop() Stopping permanent wakelock and wifilock...");
	        stopPermanentWakelock();
	        stopPermanentWifilock();

        }
        else {

            ManagedLog.v( "SipService", "[WAKELOCK] sipManagerStop() we are stopping because of a network change. Will RETAIN permanent wakelock and wifilock!");

        }

        boolean needToEndWrappedInteraction = InteractionMonitoring.setWetherWrappedInteractionIsCurrentlyAllowed( true );
        // The native stop runs inside the same wrapped-interaction allowance pattern as in
        // destroy.
        int result = NativeInterface.sipManagerStop(true, commandIdentifier);

        if ( needToEndWrappedInteraction ) {
            InteractionMonitoring.setWetherWrappedInteractionIsCurrentlyAllowed( false );
        }

        // A non-zero result goes to the restart queue as a stop error; no ready-state change is
        // made.
        if ( result != 0 ) {

            ManagedLog.w( "SipService", "sipManagerStop() NativeInterface.sipManagerStop() error " + result);
            writeToast("Service: exiting SIP failed...");

            restartCommandQueue.onSipManagerStopError( result );

        }
        else {

            // Update the readyState internal to simulate the result of the service being successfully stopped...

            boolean needToEndWrappedInteractionForReadyStatus = InteractionMonitoring.setWetherWrappedInteractionIsCurrentlyAllowed( true );
            // Zero is passed as the ready state to mimic the notification the library would send
            // after stopping, inside its own allowance bracket.
            NativeInterface.onReadyStatusChanged( 0 );
            if ( needToEndWrappedInteractionForReadyStatus ) {
                InteractionMonitoring.setWetherWrappedInteractionIsCurrentlyAllowed( false );
            }

        }

        ManagedLog.i( "SipService", "sipManagerStop() Done!");

        // Returns true in both branches; failures only reach the restart queue.
        return true;
    }

    @Override
    public boolean validateNetwork( SipManagerRestartCommandQueue.RestartReason restartReason ) {

        SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();
        CurrentNetworkSettings currentNetworkSettings = new CurrentNetworkSettings(settingsAccessor);

        // The network binding is refreshed before any reason is checked, so it follows the current
        // network settings even for the early returns below.
        serviceConnectivityManager.updateNetworkBinding(currentNetworkSettings);

        switch (restartReason) {

            case WAVE_RECORDING:

                // Starting for message recording isn't dependent on the network state.
                ManagedLog.iTagged("SipService", "LIFECYCLE", "validateNetwork() Starting SipManager for Wave Recording without checking DesiredNetworkConnectionType!");
                // Wave recording returns true even without any network address.
                return true;

            case OVERRIDE_DISABLED_STATE_NETWORK_LOCK:

                ManagedLog.iTagged("SipService", "LIFECYCLE", "validateNetwork() Overriding check/restriction for preferred network");
                // This override unlocks the preferred-network restriction by setting ANY before
                // starting.
                serviceConnectivityManager.updatePreferredNetworkDescription(CurrentNetworkSettings.PreferredNetworkDescription.ANY, true);
                return true;

            default:
                break;
        }

        // Inside a preferred network, the profile's own description is used; outside, ANY is used,
        // so the connectivity manager follows any network.
        if (NetworkProfileInteraction.isCurrentProfileInPreferredNetwork()) {

            serviceConnectivityManager.updatePreferredNetworkDescription(currentNetworkSettings.getPreferredNetworkDescription(), true);

        } else {

            serviceConnectivityManager.updatePreferredNetworkDescription(CurrentNetworkSettings.PreferredNetworkDescription.ANY, true);

        }

        // Start is allowed only when the profile is not locked outside its preferred network and
        // at least one current address exists. Example: a locked profile yields false even with
        // addresses present.
        return !NetworkProfileInteraction.isCurrentProfileUsageLockedBecauseOutsidePreferredNetwork() && !serviceConnectivityManager.getCurrentAddresses().isEmpty();
    }

    //------------------------------------------------------------------------------------------------------------------------
    // Life Cycle
    //------------------------------------------------------------------------------------------------------------------------


    //------------------------------------------------------------------------------------------------------------------------
    // Library Access
    //------------------------------------------------------------------------------------------------------------------------

    @Override
    public boolean sipManagerStart(String startCommandIdentifier, SipManagerRestartCommandQueue.RestartReason restartReason)
    {
        // Builds one SipManagerSettings object from the network, media, codec, SIP and general
        // settings. The native start returns synchronously; the real outcome arrives later as a
        // start-result event.
        ManagedLog.iTagged("SipService", "LIFECYCLE", "sipManagerStart() restartReason = " + restartReason);

        // reset the account state before the SIP manager is started
        this.sipAccountId = -1;
        // These are also cleared so the getters report nothing until sipManagerAccountAdd stores
        // the new values.
        this.currentAccountProfileSettingOverrides = null;
        this.currentAccountAdditionalParams = null;

        GlobalClassAccess.ParkManagerInterface parkManagerI = GlobalClassAccess.getParkManager();
        // The park manager is optional. Without it, no park state needs cleaning before the
        // library comes back.
        if (parkManagerI.isValid())
        {
            ParkManager parkManager = parkManagerI.getParkManager();
            // Old park state is cleared first, then the park manager is told about the restart.
            parkManager.onLibraryRestartCleanupOldState();
            parkManager.onLibraryRestarted();
        }

        final SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();

        //------------------------
        // current network settings
        //------------------------
        CurrentNetworkSettings currentNetworkSettings = new CurrentNetworkSettings(settingsAccessor);
        // Gets at most two entries, the primary before the secondary, in the order passed to
        // addStunServer below.
        List<String> stunServers = new LinkedList<String>();
        final SipTypes.InternetProtocol internetProtocol = currentNetworkSettings.getInternetProtocol();
        ManagedLog.dTagged("SipService", "LIFECYCLE", String.format("sipManagerStart() useStun:%s, usePrimaryStun:%s, primaryStun:%s, useSecondaryStun:%s, secondaryStun:%s",
                Boolean.toString(currentNetworkSettings.getUseStun()),
                Boolean.toString(currentNetworkSettings.getUsePrimaryStunServer()),
                currentNetworkSettings.getPrimaryStunServer(),
                Boolean.toString(currentNetworkSettings.getUseSecondaryStunServer()),
                currentNetworkSettings.getSecondaryStunServer()));

        // Example: STUN on with a non-empty enabled primary and an enabled but empty secondary
        // yields a list of one server.
        if(currentNetworkSettings.getUseStun() == true)
        {
            if(currentNetworkSettings.getUsePrimaryStunServer() == true && currentNetworkSettings.getPrimaryStunServer().length() > 0)
            {
                stunServers.add(currentNetworkSettings.getPrimaryStunServer());
            }

            if(currentNetworkSettings.getUseSecondaryStunServer() == true && currentNetworkSettings.getSecondaryStunServer().length() > 0)
            {
                stunServers.add(currentNetworkSettings.getSecondaryStunServer());
            }
        }

        //------------------------
        // current media settings
        //------------------------
        CurrentMediaSettings currentMediaSettings = new CurrentMediaSettings(settingsAccessor);

        SipTypes.DtmfType dtmfType = currentMediaSettings.getDtmfType();
        boolean useVad = currentMediaSettings.getUseVoiceActivityDetection();
        int pTimeInMs = currentMediaSettings.getPTime();
        int audioFrameLengthInMs = currentMediaSettings.getFrameLengthInMs();
        boolean addRtpmapForStaticPayloadType = currentMediaSettings.getAddRtpmapForStaticPayloadType();

        // echo cancellation
        SipTypes.EchoCancellationType echoCancellationType = currentMediaSettings.getEchoCancellationType();
        SipTypes.EchoCancellationAggressiveness echoCancellationAggressiveness = currentMediaSettings.getEchoCancellationAggressiveness();
        boolean enableNoiseSuppressionForEchoCancellation = currentMediaSettings.getEnableNoiseSuppressionForEchoCancellation();

        int inbandDtmfDuration = currentMediaSettings.getInbandDtmfDuration();
        int inbandDtmfInterval = currentMediaSettings.getInbandDtmfInterval();

        int echoCancellationTailLength = currentMediaSettings.getEchoCancellationTailLength();
        boolean disableSoundDeviceForSpeakerRouting = currentMediaSettings.getDisableSoundDeviceForSpeakerRouting();

        boolean playKnockingSound = currentMediaSettings.getPlayKnockingSound();

        SipTypes.SampleRate sampleRate = currentMediaSettings.getSampleRate();
        int sampleRateValue = sampleRate.toInt();
        // With AUTOMATIC, the device's output sample rate reported by ServiceAudioManager replaces
        // the setting's own value.
        if(sampleRate == SipTypes.SampleRate.AUTOMATIC)
        {
            sampleRateValue = ServiceAudioManager.getOutputSampleRate();
            ManagedLog.i("SipService", "sipManagerStart() AUTOMATIC SAMPLE RATE DETECTION! sampleRateValue = " + sampleRateValue);
        }

        // Wave recording overrides even an automatically detected rate with 16 kHz.
        if(restartReason == SipManagerRestartCommandQueue.RestartReason.WAVE_RECORDING)
        {
            ManagedLog.iTagged("SipService", "LIFECYCLE", "sipManagerStart() Starting SipManager for Wave Recording, sample rate will be forced to 16 KHz");
            sampleRateValue = SipTypes.SampleRate.RATE_16_KHZ.toInt();
        }

        int captureLatency = currentMediaSettings.getCaptureLatency();
        int playbackLatency = currentMediaSettings.getPlaybackLatency();

        SipTypes.BusyToneStyle busyToneStyle = currentMediaSettings.getBusyToneStyle();
        SipTypes.SecureVoipType secureVoipType = currentMediaSettings.getSecureVoipType();
        SipTypes.RecorderType recorderType = currentMediaSettings.getRecorderType();
        boolean allowSendonlyForHold = currentMediaSettings.getAllowSendonlyForHold();
        List<String> srtpCryptoSuites = currentMediaSettings.getSrtpCryptoSuites();

        //------------------------
        // current codec settings
        //------------------------
        CurrentCodecSettings currentCodecSettings = new CurrentCodecSettings(settingsAccessor);

        int codecGeneralQuality = currentCodecSettings.getCodecSettingGeneralCodecQuality();
        int codecSpeexQuality = currentCodecSettings.getCodecSettingSpeexQuality();
        int codecSpeexComplexity = currentCodecSettings.getCodecSettingSpeexComplexity();
        int opusComplexity = currentCodecSettings.getCodecSettingOpusComplexity();
        SipTypes.OpusSampleRate opusSampleRate = SipTypes.OpusSampleRate.RATE_48_KHZ; // just default value that will be overwritten below
        boolean opusEnableCbr = currentCodecSettings.isCodecSettingOpusEnableCbr();

        // extract the 3G/WLAN specific settings
        int jitterBufferSize;
        List<String> codecsInUse;
        int opusBitRate;

        // Only an active WiFi network selects the WiFi values. Any other state, including mobile
        // or no connection, uses the mobile ("3G") jitter buffer, codec list and Opus values.
        if(NetworkConnection.usesWifiNetwork() == true)
        {
            jitterBufferSize = currentMediaSettings.getJitterBufferSize();
            codecsInUse = currentCodecSettings.getWifiCodecsInUse();
            opusSampleRate = currentCodecSettings.getCodecSettingOpusSampleRateWiFi();
            opusBitRate = currentCodecSettings.getCodecSettingOpusBitRateWiFi();
        }
        else
        {
            jitterBufferSize = currentMediaSettings.getJitterBufferSizeThreeG();
            codecsInUse = currentCodecSettings.get3GCodecsInUse();
            opusSampleRate = currentCodecSettings.getCodecSettingOpusSampleRateMobile();
            opusBitRate = currentCodecSettings.getCodecSettingOpusBitRateMobile();
        }

        //------------------------
        // current sip settings
        //------------------------
        CurrentSipSettings sipSettings = new CurrentSipSettings(settingsAccessor);

        int sipPort = sipSettings.getSipPort();
        boolean useRport = sipSettings.getUseRport();
        boolean useSecureDialogCheck = sipSettings.getUseSecureDialogCheck();
        boolean enableSipUserAgent = sipSettings.getEnableSipUserAgent();
        boolean autoAssignSipPort = sipSettings.getAutoAssignPorts();
        int provisionalResponseRetransmissionDelay = sipSettings.getTsx1xxRetransDelay();

        boolean addSipHeaderAllowOptions = sipSettings.getEnableSipHeaderAllowOptions();
        boolean addSipHeaderAllowSubscribe = sipSettings.getEnableSipHeaderAllowSubscribe();
        boolean addSipHeaderAllowNotify = sipSettings.getEnableSipHeaderAllowNotify();
        boolean addSipHeaderAllowInfo = sipSettings.getEnableSipHeaderAllowInfo();
        int autoDeclineReason = sipSettings.getAutoDeclineReason();
        boolean autoDeclineCallsIfThereIsAlreadyACall = sipSettings.getAutoDeclineCallsIfThereIsAlreadyACall();
        boolean waitForServerResponseOnShutdown = sipSettings.getWaitForServerResponseOnShutdown();

        boolean tlsVerifyClient = sipSettings.getTlsVerifyClient();
        boolean tlsVerifyServer = sipSettings.getTlsVerifyServer();
        boolean tlsRequireClientCertificate = sipSettings.getTlsRequireClientCertificate();
        String tlsCertificateFile = sipSettings.getTlsCertificateFilePath();
        String tlsPrivateKeyFile = sipSettings.getTlsPrivateKeyFilePath();
        String tlsPrivateKeyPassword = sipSettings.getTlsPrivateKeyPassword();
        String tlsCaListFile = sipSettings.getCaListFilePath();


        SipTypes.HandoverType handoverType = sipSettings.getHandoverType();
        SipTypes.HandoverMethod handoverMethod = sipSettings.getHandoverMethod();
        boolean performHandoverForRingingCalls = sipSettings.getPerformHandoverForRingingCalls();

        int mediaPortStart = currentMediaSettings.getPortStart();
        int mediaPortRange = currentMediaSettings.getPortRange();
        int rtpSwitchThreshold = currentMediaSettings.getRtpSwitchThreshold();

        //------------------------
        // current general settings
        //------------------------
        CurrentGeneralSettings generalSettings = new CurrentGeneralSettings(settingsAccessor);

        int maxSipCallCount = generalSettings.getMaxSimultaeneousCalls();
        boolean autoRecordAllCalls = generalSettings.getAutoRecordAllCalls();

        SipTypes.ParkManagerPluginOperationMode parkManagerPluginOperationMode;
        // The park mode is read from the current profile; the two failure cases below both fall
        // back to NONE.
        try
        {
            String operationModeString = settingsAccessor.readCurrentProfileStringValue(SettingPaths.ProfileSettingPath.PARK_OPERATION_MODE);
            parkManagerPluginOperationMode = SipTypes.ParkManagerPluginOperationMode.safeValueOf(operationModeString);
        }
        // there is no current profile, so use NONE as operation mode
        catch(SettingsAccessor.NoCurrentProfileException e)
        {
            // Without a current profile, NONE is used silently, without an error report.
            parkManagerPluginOperationMode = SipTypes.ParkManagerPluginOperationMode.NONE;
        }
        // there was an error reading the operation mode, so use NONE as operation mode
        catch (Exceptions.SettingBaseException e)
        {
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, "SipService", e);
            // Any other read failure is reported, and NONE is used as well.
            parkManagerPluginOperationMode = SipTypes.ParkManagerPluginOperationMode.NONE;
        }


        // The same user agent string is passed below, and its header is sent only when the enable
        // flag allows it.
        String sipUserAgent = ApplicationBase.createUserAgentString();


        // QoS
        boolean enableQosSip = sipSettings.getEnableQosSip();
        int qosDscpSip = sipSettings.getQosDscpSip();
        boolean enableQosMedia = currentMediaSettings.getEnableQosMedia();
        int qosDscpMedia = currentMediaSettings.getQosDscpMedia();

        // telephony settings
        int ringingTimeoutInSeconds = generalSettings.getRingingTimeoutInSeconds();

        //-----------------------------------------------------------------------
        // set values to fix codec settings if there is no setting profile in use
        //-----------------------------------------------------------------------
        if(settingsAccessor.readCurrentProfileUniqueId() == ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID)
        {
            // Without a profile, the codec list is replaced by GSM alone, and all four Allow
            // header options are switched on, whatever the settings say.
            ManagedLog.iTagged("SipService", "LIFECYCLE", "sipManagerStart() No setting profile in use");

            codecsInUse.clear();
            codecsInUse.add(SipCodecSettings.Codec.GSM.getInternalIdentifier());

            addSipHeaderAllowOptions = true;
            addSipHeaderAllowSubscribe = true;
            addSipHeaderAllowNotify = true;
            addSipHeaderAllowInfo = true;
        }

        //-----------------------------------------------
        // special settings that are not displayed in UI
        //-----------------------------------------------
        boolean enableSwitchingToTcpTls;
        SipTypes.TransportType transportType;
        // If either read fails, the transport falls back to DEFAULT_VALUE and switching is
        // switched on.
        try
        {
            enableSwitchingToTcpTls = settingsAccessor.readCurrentProfileBooleanValue(SettingPaths.ProfileSettingPath.SIP_USE_SWITCHING_TO_TCP_TLS);

            // read current transport type
            String typeString = settingsAccessor.readCurrentProfileStringValue(SettingPaths.ProfileSettingPath.ACCOUNT_TRANSPORT_TYPE);
            transportType = SipTypes.TransportType.safeValueOf(typeString);
        }
        catch (Exceptions.SettingBaseException e)
        {
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, "SipService", e);
            transportType = SipTypes.TransportType.DEFAULT_VALUE;
            enableSwitchingToTcpTls = true;
        }

        // get the enable/disable flags for UDP, TCP and TLS
        //
        // NOTE: Without switching to TCP and/or TLS enabled, only the configured transport is enabled.
        // With switching enabled, the more secure transports above the configured one are enabled as well.
        boolean useUdpTransport = (transportType == SipTypes.TransportType.UDP);
        // A TransportType other than UDP, TCP or TLS leaves all three enable flags false.
        boolean useTcpTransport = ((transportType == SipTypes.TransportType.TCP) || (enableSwitchingToTcpTls == true && transportType == SipTypes.TransportType.UDP));
        boolean useTlsTransport = (transportType == SipTypes.TransportType.TLS || (enableSwitchingToTcpTls == true && (transportType == SipTypes.TransportType.UDP || transportType == SipTypes.TransportType.TCP)));

        // check whether to create a transport listener or not
        boolean createTcpListener = (AGEphoneProfile.enableSipListenerForTcpTls() && (transportType == SipTypes.TransportType.TCP));
        // Listeners depend only on the configured transport. Switching to TCP or TLS enables those
        // transports but creates no listener for them.
        boolean createTlsListener = (AGEphoneProfile.enableSipListenerForTcpTls() && (transportType == SipTypes.TransportType.TLS));


        //-----------------------------------------------
        // settings specific to encryption plugins
        //-----------------------------------------------
        SipTypes.SrtpType srtpType = SipTypes.SrtpType.DISABLED;
        ZrtpInfoProvider.ZrtpPluginType zrtpPluginType = ZrtpInfoProvider.ZrtpPluginType.NONE;

        // SRTP and the ZRTP plugins exclude each other: each ZRTP plugin case keeps SRTP disabled.
        // Any other value keeps the DISABLED and NONE defaults set above.
        switch(secureVoipType)
        {
            case NONE:
                srtpType = SipTypes.SrtpType.DISABLED;
                zrtpPluginType = ZrtpInfoProvider.ZrtpPluginType.NONE;
                break;

            case SRTP_OPTIONAL:
                srtpType = SipTypes.SrtpType.VOLUNTARY;
                zrtpPluginType = ZrtpInfoProvider.ZrtpPluginType.NONE;
                break;

            case SRTP:
                srtpType = SipTypes.SrtpType.MANDATORY;
                zrtpPluginType = ZrtpInfoProvider.ZrtpPluginType.NONE;
                break;

            case ETHON:
                srtpType = SipTypes.SrtpType.DISABLED;
                zrtpPluginType = ZrtpInfoProvider.ZrtpPluginType.ETHON;
                break;

            case ZRTPCPP:
                srtpType = SipTypes.SrtpType.DISABLED;
                zrtpPluginType = ZrtpInfoProvider.ZrtpPluginType.ZRTPCPP;
                break;

            case MOCK:
                srtpType = SipTypes.SrtpType.DISABLED;
                zrtpPluginType = ZrtpInfoProvider.ZrtpPluginType.MOCK;
                break;

            default:
                break;
        }

        // get PSTN prefix and regex's from settings
        String pstnPrefix = "";
        // Read in order. If one read fails, the values already read are kept and the remaining
        // ones stay empty.
        String pstnRegexOutgoing = "";
        String pstnRegexIncoming = "";
        try
        {
            pstnPrefix = settingsAccessor.readCurrentProfileStringValue(SettingPaths.ProfileSettingPath.ACCOUNT_PSTN_PREFIX);
            pstnRegexOutgoing = settingsAccessor.readCurrentProfileStringValue(SettingPaths.ProfileSettingPath.ACCOUNT_PSTN_REGEX_OUTGOING);
            pstnRegexIncoming = settingsAccessor.readCurrentProfileStringValue(SettingPaths.ProfileSettingPath.ACCOUNT_PSTN_REGEX_INCOMING);
        }
        catch(Exceptions.SettingBaseException e)
        {
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, "SipService", e);
        }

        // get PSTN manipulation flags from settings
        boolean useEnableDialRetry = false;
        // Dial retry stays false when the setting cannot be read.
        try
        {
            useEnableDialRetry = settingsAccessor.readCurrentProfileBooleanValue(SettingPaths.ProfileSettingPath.ACCOUNT_ENABLE_DIAL_RETRY);
        }
        catch(Exceptions.SettingBaseException e)
        {
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, "SipService", e);
        }

        //---------------------
        // Setup settings
        //---------------------
        SipManagerSettings sipManagerSettings;

        // Subclasses can supply their own defaults. Every value set below overwrites those
        // defaults.
        sipManagerSettings = retrieveDefaultSipManagerSettings();

        // settings that belong to the PSTN GW
        sipManagerSettings.setEnableDialRetry(useEnableDialRetry);
        // The PSTN prefix and regular expressions come from the current profile, or stay empty
        // when they could not be read.
        sipManagerSettings.setPstnPrefix(pstnPrefix);
        sipManagerSettings.setPstnRegexOutgoing(pstnRegexOutgoing);
        sipManagerSettings.setPstnRegexIncoming(pstnRegexIncoming);

        // initialize the local port numbers depending on the auto-assign flag
        sipManagerSettings.setAutoAssignPorts(autoAssignSipPort);
        // The configured port is passed even when auto-assign is on; the native side receives both
        // values.
        sipManagerSettings.setSipPort(sipPort);

        // initialize the "max sip calls"
        sipManagerSettings.setMaxSimultaneousCalls(maxSipCallCount);

        // disable STUN if no server is configured
        if(stunServers.isEmpty() == true)
        {
            // Covers both STUN switched off and STUN switched on with no usable server.
            sipManagerSettings.setStunType(SipManagerSettings.StunType.DISABLED);
        }
        for (String stunServer : stunServers)
        {
            sipManagerSettings.addStunServer(stunServer);
        }

        // setup codecs in use and set their priority according to the list order
        sipManagerSettings.clearCodecPriorities();

        // The list is walked in reverse, so the last codec gets 1 and the first gets the highest
        // number. Example: [OPUS, G722, GSM] gives GSM 1, G722 2, OPUS 3.
        int codecIndex = 1;
        for(String codecIdentifier : Lists.reverse(codecsInUse))
        {
            sipManagerSettings.setPriorityForCodec(codecIdentifier, codecIndex);
            codecIndex = codecIndex + 1;
        }
        sipManagerSettings.setGeneralCodecQuality(codecGeneralQuality);
        sipManagerSettings.setSpeexQuality(codecSpeexQuality);
        sipManagerSettings.setSpeexComplexity(codecSpeexComplexity);
        sipManagerSettings.setOpusComplexity(opusComplexity);
        sipManagerSettings.setOpusSampleRate(opusSampleRate.toInt());
        sipManagerSettings.setOpusBitRate(opusBitRate);
        sipManagerSettings.setOpusEnableCbr(opusEnableCbr);

        // empty addresses -> library defaults
        sipManagerSettings.setPublicAddress("");
        // Empty strings are passed for the public and bound media addresses as well.
        sipManagerSettings.setPublicMediaAddress("");
        sipManagerSettings.setBoundAddress("");
        sipManagerSettings.setBoundMediaAddress("");

        sipManagerSettings.setEnableRport(useRport);
        sipManagerSettings.setEnableSecureDialogCheck(useSecureDialogCheck);
        sipManagerSettings.setEnableSwitchingToTcpTls(enableSwitchingToTcpTls);

        // Each swigToEnum call passes the app enum's toInt value through. Every app enum's int
        // must therefore equal a value that the SWIG enum defines.
        sipManagerSettings.setDtmfType(SipManagerSettings.DtmfType.swigToEnum(dtmfType.toInt()));
        sipManagerSettings.setEnableVad(useVad);
        sipManagerSettings.setPtime(pTimeInMs);
        sipManagerSettings.setAudioFrameLength(audioFrameLengthInMs);
        // The jitter buffer size chosen for WiFi or mobile above becomes the native maximum.
        sipManagerSettings.setMaxJitterBuffer(jitterBufferSize);

        sipManagerSettings.setEchoCancellationType(SipManagerSettings.EchoCancellationType.swigToEnum(echoCancellationType.toInt()));
        sipManagerSettings.setEchoCancellationTailLength(echoCancellationTailLength);
        sipManagerSettings.setEchoCancellationAggressiveness(SipManagerSettings.EchoCancellationAggressiveness.swigToEnum(echoCancellationAggressiveness.toInt()));
        sipManagerSettings.setEnableNoiseSuppressionForEchoCancellation(enableNoiseSuppressionForEchoCancellation);

        sipManagerSettings.setInbandDtmfDuration(inbandDtmfDuration);
        sipManagerSettings.setInbandDtmfInterval(inbandDtmfInterval);

        sipManagerSettings.setCaptureLatency(captureLatency);
        sipManagerSettings.setPlaybackLatency(playbackLatency);

        sipManagerSettings.setAddRtpmapForStaticPt(addRtpmapForStaticPayloadType);
        sipManagerSettings.setEnableSipHeaderUserAgent(enableSipUserAgent);
        sipManagerSettings.setUserAgent(sipUserAgent);
        sipManagerSettings.setDisableSoundDeviceForSpeakerRouting(disableSoundDeviceForSpeakerRouting);
        sipManagerSettings.setPlayKnockingSound(playKnockingSound);

        sipManagerSettings.setHandoverType(SipManagerSettings.HandoverType.swigToEnum(handoverType.toInt()));
        sipManagerSettings.setHandoverMethod(SipManagerSettings.HandoverMethod.swigToEnum(handoverMethod.toInt()));
        sipManagerSettings.setPerformHandoverForRingingCalls(performHandoverForRingingCalls);

        // These four flags are the ones forced on when no profile is in use.
        sipManagerSettings.setEnableSipHeaderAllowOptions(addSipHeaderAllowOptions);
        sipManagerSettings.setEnableSipHeaderAllowSubscribe(addSipHeaderAllowSubscribe);
        sipManagerSettings.setEnableSipHeaderAllowNotify(addSipHeaderAllowNotify);
        sipManagerSettings.setEnableSipHeaderAllowInfo(addSipHeaderAllowInfo);

        // special settings
        sipManagerSettings.setEnableTransportUdp(useUdpTransport);
        sipManagerSettings.setEnableTransportTcp(useTcpTransport);
        sipManagerSettings.setEnableTransportTls(useTlsTransport);

        sipManagerSettings.setCreateTransportTcpListener(createTcpListener);
        sipManagerSettings.setCreateTransportTlsListener(createTlsListener);

        // additional headers to observe
        for (String incomingSipHeaderToObserve: this.retrieveAdditionalIncomingSipHeadersToObserve())
        {
            sipManagerSettings.addIncomingSipHeaderToObserve(incomingSipHeaderToObserve);
        }

        for (String outgoingSipHeaderToObserve : this.retrieveAdditionalOutgoingSipHeadersToObserve())
        {
            sipManagerSettings.addOutgoingSipHeaderToObserve(outgoingSipHeaderToObserve);
        }

        // The stored integer is converted directly into a native SipResponseCode.
        sipManagerSettings.setAutoDeclineReason(SipResponseCode.swigToEnum(autoDeclineReason));
        sipManagerSettings.setAutoDeclineCallsIfThereIsAlreadyACall(autoDeclineCallsIfThereIsAlreadyACall);

        // call recording
        sipManagerSettings.setAutoRecordAllCalls(autoRecordAllCalls);

        // set allow send only for hold
        sipManagerSettings.setAllowSendonlyForHold(allowSendonlyForHold);

        // set wait for server response on shutdown
        sipManagerSettings.setWaitForServerResponseOnShutdown(waitForServerResponseOnShutdown);

        // TLS settings
        sipManagerSettings.setTlsVerifyClient(tlsVerifyClient);
        sipManagerSettings.setTlsVerifyServer(tlsVerifyServer);
        sipManagerSettings.setTlsRequireClientCertificate(tlsRequireClientCertificate);

        // DSCP settings
        sipManagerSettings.setEnableQosSip(enableQosSip);
        sipManagerSettings.setQosDscpSip(qosDscpSip);
        sipManagerSettings.setEnableQosMedia(enableQosMedia);
        sipManagerSettings.setQosDscpMedia(qosDscpMedia);

        // Advanced settings
        sipManagerSettings.setMediaPortStart(mediaPortStart);
        sipManagerSettings.setMediaPortRange(mediaPortRange);
        sipManagerSettings.setRtpSwitchThreshold(rtpSwitchThreshold);
        sipManagerSettings.setProvisionalResponseRetransmissionDelay(provisionalResponseRetransmissionDelay);

        // root sip manager sample rate
        sipManagerSettings.setSampleRate(sampleRateValue);

        // ringing timeout
        sipManagerSettings.setRingingActionTimeout(ringingTimeoutInSeconds);

        // Park Manager type
        sipManagerSettings.setParkManagerPluginType(SipManagerSettings.ParkManagerPluginType.swigToEnum(parkManagerPluginOperationMode.toInt()));

        // busy tone style
        sipManagerSettings.setBusyToneStyle(SipManagerSettings.BusyToneStyle.swigToEnum(busyToneStyle.toInt()));

        // register the ZRTP plugin to use
        sipManagerSettings.setZrtpPluginType(SipManagerSettings.ZrtpPluginType.swigToEnum(zrtpPluginType.toInt()));
        sipManagerSettings.setSrtpType(SipManagerSettings.SrtpType.swigToEnum(srtpType.toInt()));

        // Cleared first, so only the suites from the media settings remain in this object.
        sipManagerSettings.clearSrtpCryptoSuites();
        for (String srtpCryptoSuite : srtpCryptoSuites)
        {
            sipManagerSettings.addSrtpCryptoSuite(srtpCryptoSuite);
        }

        // set the internet protocol to use
        sipManagerSettings.setInternetProtocol(SipManagerSettings.InternetProtocol.swigToEnum(internetProtocol.toInt()));

        // set the recorder type
        sipManagerSettings.setRecorderType(SipManagerSettings.RecorderType.swigToEnum(recorderType.toInt()));

        // set the proper directory for recording files
        sipManagerSettings.setExternalFilePath(FileUtils.getRecordFileDir().getAbsolutePath());
        // Recordings go to the record directory, while internal files go to the app's internal
        // files directory.
        sipManagerSettings.setInternalFilePath(FileUtils.getInternalFilesDir().getAbsolutePath());

        // set TLS certificate and key
        sipManagerSettings.setTlsCertificateFile(tlsCertificateFile);
        sipManagerSettings.setTlsPrivateKeyFile(tlsPrivateKeyFile);
        sipManagerSettings.setTlsPrivateKeyPassword(tlsPrivateKeyPassword);
        sipManagerSettings.setTlsCaListFile(tlsCaListFile);
        sipManagerSettings.setTlsCaListPath("");

        // always play sound effects from memory buffers
        sipManagerSettings.setPlaySoundEffectsFromMemoryBuffers(true);

        // set ringtone file paths. Use the system default ringtone URI, if the user's custom ringtone is an empty string
        String ringtoneAndroidDefaultUri = generalSettings.getRingtoneDefaultUriString();
        // An empty ringtone setting falls back to the system default ringtone URI from
        // RingTonePlayer; the extension ringtone below follows the same rule.
        sipManagerSettings.setSoundFileRingToneDefault(TextUtils.isEmpty(ringtoneAndroidDefaultUri) ? RingTonePlayer.getDefaultRingtoneInfo().getUri().toString() : ringtoneAndroidDefaultUri);

        String ringtoneAndroidExternalUri = generalSettings.getRingtoneExternalUriString();
        sipManagerSettings.setSoundFileRingToneExtension(TextUtils.isEmpty(ringtoneAndroidExternalUri) ? RingTonePlayer.getDefaultRingtoneInfo().getUri().toString() : ringtoneAndroidExternalUri);

        // connect the null port when an incoming call is accepted
        sipManagerSettings.setConnectNullPortTiming(SipManagerSettings.ConnectNullPortTiming.ON_ACCEPT_INCOMING_CALL);

        // start the SIP manager
        int result = NativeInterface.sipManagerStart(ApplicationBase.getApplicationName(), AGEphoneProfile.isDebug(), sipManagerSettings, startCommandIdentifier);
        // The native memory of the SWIG object is freed right after the start call; the object is
        // not used again.
        sipManagerSettings.delete();

        // start of sip manager was successful?
        if(result == 0)
        {
            // True here only means the native call accepted the start. onSipManagerStartResult
            // receives the actual result and then takes the wake and WiFi locks.
            return true;
        }
        else
        {
            // write an error message in case of an unsuccessful start
            String errorString = String.format("Service: initializing SIP failed (%d)", result);
            // writeToast only logs this message.
            writeToast(errorString);
            ManagedLog.iTagged("SipService", "LIFECYCLE", "sipManagerStart() start failed");

            // 70013 = EINVALIDOP
            if(result == SipTypes.SIP_MANAGER_ERROR_CODE_EINVALIDOP)
            {
                // For this code the library keeps running, so the locks are left as they are.
                ManagedLog.i("SipService", "sipManagerStart() ended with error EINVALIDOP (already running -> nothing to do)");
            }
            else
            {
                // stop permanent locks
                stopPermanentLocks();
            }

            // report the start error to the restart queue
            this.restartCommandQueue.onSipManagerStartError(result);

            // Also returns true on failure; the error reaches the queue through
            // onSipManagerStartError above.
            return true;
        }
    }

	/**
	 * overwritable method to retrieve the default account settings from the application project
	 * @return the default account settings SWIG object
	 */
	protected AccountSettings retrieveDefaultAccountSettings()
	{
		// sipManagerAccountAdd calls delete() on the object built from this, so an override must
		// return a new instance on each call.
		return new AccountSettings();
	}


	/**
	 * overwritable method to retrieve the default sip manager settings from the application project
	 * @return the default sip manager settings SWIG object
	 */
	protected SipManagerSettings retrieveDefaultSipManagerSettings()
	{
		// sipManagerStart calls delete() on the result after the native start, so an override must
		// return a fresh object each time.
		return new SipManagerSettings();
	}

	/**
	 * overwritable method to retrieve the default android audio settings from the application project
	 * @return the default android audio settings SWIG object
	 */
	protected AndroidAudioSettings retrieveDefaultAndroidAudioSettings()
	{
		// initSoundSystemAndAddAccount deletes the returned object after initializing sound, so a
		// cached instance must not be returned.
		return new AndroidAudioSettings();
	}

	/**
	 * overwritable method to retrieve the additional custom incoming sip headers that need observing from the application project
	 * @return the additional incoming sip headers to observe
	 */
	protected List<String> retrieveAdditionalIncomingSipHeadersToObserve()
	{
		// Read once per start; the default empty list adds no observed headers.
		return new LinkedList<String>();
	}

	/**
	 * overwritable method to retrieve the additional custom outgoing sip headers that need observing from the application project
	 * @return the additional outgoing sip headers to observe
	 */
	protected List<String> retrieveAdditionalOutgoingSipHeadersToObserve()
	{
		return new LinkedList<String>();
	}

	@Override
	public void sipManagerAccountAdd()
	{
		// With no overrides or parameters, the stored account overrides and parameters become
		// null.
		sipManagerAccountAdd(null, null);
	}

	/**
	 * Adds the SIP account for the current profile to the SIP manager
	 */
	public void sipManagerAccountAdd(ObjectMap<ProfileSettingPath> profileSettingOverrides, Bundle additionalParams)
	{
		ManagedLog.i("SipService", "sipManagerAccountAdd() Adding account for current profile...");

		try
		{
			// If building the settings throws, the stored overrides are left unchanged, and error
			// code -1000 goes to the queue below.
			AccountSettings accountSettings = retrieveAccountSettings(profileSettingOverrides, additionalParams);

			{
				// Stored before the native call, so the getters describe this attempt even when
				// the add fails.
				this.currentAccountProfileSettingOverrides = profileSettingOverrides;
				this.currentAccountAdditionalParams = additionalParams;
			}
			int returncode = NativeInterface.sipManagerAccountAdd(accountSettings, "");
			// The native memory is freed right after the add call; the result arrives later as an
			// account-add result event.
			accountSettings.delete();

			if (returncode != 0)
			{
				// A non-zero synchronous code is reported as an add error; a zero code waits for
				// the asynchronous result.
				restartCommandQueue.onAccountAddError(returncode);
			}
		}
		catch (SettingBaseException ex)
		{
			ErrorManager.handleException(ErrorEventType.ERROR, "SipService", ex);
			restartCommandQueue.onAccountAddError(-1000); // own code to detect non sipManager error
		}
	}

	/**
	 * Reads every listed profile path in one query and combines the results with a few global
	 * settings into a new AccountSettings. The caller must delete() the returned object.
	 */
	public AccountSettings retrieveAccountSettings(ObjectMap<ProfileSettingPath> profileSettingOverrides, Bundle additionalParams) throws SettingBaseException
	{
		// get all indexed paths to read
		SettingsAccessor settingAccessor = ApplicationBase.getSettingsAccessor();
		Map<ProfileSettingPath, IndexedPath> indexedPathMap = SettingsPath.getIndexedPaths(settingAccessor,
				ProfileSettingPath.ACCOUNT_DOMAIN,
				ProfileSettingPath.ACCOUNT_PROXY,
				ProfileSettingPath.ACCOUNT_REGISTRAR,
				ProfileSettingPath.ACCOUNT_USER_ID,
				ProfileSettingPath.ACCOUNT_DISPLAY_NAME,
				ProfileSettingPath.ACCOUNT_AUTHENTICATION_ID,
				ProfileSettingPath.ACCOUNT_PASSWORD,
				ProfileSettingPath.ACCOUNT_REGISTER_TYPE,
				ProfileSettingPath.ACCOUNT_REGISTER_EXPIRES,
				ProfileSettingPath.ACCOUNT_USE_SESSION_EXPIRES,
				ProfileSettingPath.ACCOUNT_SESSION_EXPIRES,
				ProfileSettingPath.ACCOUNT_HOLD_TYPE,
				ProfileSettingPath.ACCOUNT_TRANSPORT_TYPE,
				ProfileSettingPath.ACCOUNT_CONTACT_REWRITE_TYPE,
				ProfileSettingPath.ACCOUNT_CONTACT_REWRITE_METHOD,
				ProfileSettingPath.ACCOUNT_ALLOW_VIA_REWRITE,
				ProfileSettingPath.ACCOUNT_PRIVACY_TYPE,
				ProfileSettingPath.ACCOUNT_Q_VALUE,
				ProfileSettingPath.ACCOUNT_ENABLE_RANDOM_USER_INFO_IN_CONTACT_HEADER,
				ProfileSettingPath.ACCOUNT_DECLINE_CALL_IF_CALL_HAS_VIDEO,
				ProfileSettingPath.ACCOUNT_ENABLE_BANDWIDTH_INFO_IN_SDP_MEDIA,
				ProfileSettingPath.ACCOUNT_ENABLE_MULTIPLE_STREAMS_IN_SDP_MEDIA,
				ProfileSettingPath.ACCOUNT_ENABLE_RFC_5626_OUTBOUND,
				ProfileSettingPath.ACCOUNT_USE_EXTENSION_DIGIT_COUNT,
				ProfileSettingPath.ACCOUNT_EXTENSION_DIGIT_COUNT,
				ProfileSettingPath.ACCOUNT_EXTERNAL_ADDRESS_PREFIX,
				ProfileSettingPath.ACCOUNT_CONTACT_URI_PARAMS,
				ProfileSettingPath.NETWORK_PREFERRED_USE_MOBILE_NETWORK,
				ProfileSettingPath.NETWORK_PREFERRED_USE_WIFI_NETWORK,
				ProfileSettingPath.NETWORK_USE_KEEP_ALIVE_WIFI,
				ProfileSettingPath.NETWORK_USE_KEEP_ALIVE_MOBILE,
				ProfileSettingPath.NETWORK_KEEP_ALIVE_INTERVAL_WIFI,
				ProfileSettingPath.NETWORK_KEEP_ALIVE_INTERVAL_MOBILE,
				ProfileSettingPath.PUSH_TYPE
				);


		// read data
		CurrentProfileSettingsResultCollection profileSettingResults = CurrentProfileSettingsQueryForValueCollection.queryCurrentProfileSettings(ApplicationBase.getSettingsAccessor(), indexedPathMap);
		String sip_domain = profileSettingResults.getStringValue(indexedPathMap.get(ProfileSettingPath.ACCOUNT_DOMAIN));
		String sip_proxy = profileSettingResults.getStringValue(indexedPathMap.get(ProfileSettingPath.ACCOUNT_PROXY));
		String sip_registrar = profileSettingResults.getStringValue(indexedPathMap.get(ProfileSettingPath.ACCOUNT_REGISTRAR));


		String sip_user_id = profileSettingResults.getStringValue(indexedPathMap.get(ProfileSettingPath.ACCOUNT_USER_ID));
		String sip_display_name = profileSettingResults.getStringValue(indexedPathMap.get(ProfileSettingPath.ACCOUNT_DISPLAY_NAME));
		String sip_auth_id = profileSettingResults.getStringValue(indexedPathMap.get(ProfileSettingPath.ACCOUNT_AUTHENTICATION_ID));
		String sip_password = profileSettingResults.getStringValue(indexedPathMap.get(ProfileSettingPath.ACCOUNT_PASSWORD));
		String account_contact_uri_params = profileSettingResults.getStringValue(indexedPathMap.get(ProfileSettingPath.ACCOUNT_CONTACT_URI_PARAMS));

		int sip_register_expires = profileSettingResults.getIntValue(indexedPathMap.get(ProfileSettingPath.ACCOUNT_REGISTER_EXPIRES));
		boolean sip_use_session_expires = profileSettingResults.getBooleanValue(indexedPathMap.get(ProfileSettingPath.ACCOUNT_USE_SESSION_EXPIRES));
		int sip_session_expires = profileSettingResults.getIntValue(indexedPathMap.get(ProfileSettingPath.ACCOUNT_SESSION_EXPIRES));

		// The setting is stored as a percentage: 50 becomes a q-value of 0.5f.
		float sip_registration_qParam = profileSettingResults.getIntValue(indexedPathMap.get(ProfileSettingPath.ACCOUNT_Q_VALUE)) / 100.0f;

		HoldType sip_hold_type = HoldType.safeValueOf(profileSettingResults.getStringValue(indexedPathMap.get(ProfileSettingPath.ACCOUNT_HOLD_TYPE)));
		TransportType sip_transport_type = TransportType.safeValueOf(profileSettingResults.getStringValue(indexedPathMap.get(ProfileSettingPath.ACCOUNT_TRANSPORT_TYPE)));
		ContactRewriteType sip_contact_rewrite_type = ContactRewriteType.safeValueOf(profileSettingResults.getStringValue(indexedPathMap.get(ProfileSettingPath.ACCOUNT_CONTACT_REWRITE_TYPE)));
		ContactRewriteMethod sip_contact_rewrite_method = ContactRewriteMethod.safeValueOf(profileSettingResults.getStringValue(indexedPathMap.get(ProfileSettingPath.ACCOUNT_CONTACT_REWRITE_METHOD)));
		// SDP NAT rewrite is allowed only when the contact rewrite type is GLOBAL or LOCAL.
		boolean contactRewriteTypeAllowsSdpNatRewrite = (sip_contact_rewrite_type == ContactRewriteType.GLOBAL || sip_contact_rewrite_type == ContactRewriteType.LOCAL);
		boolean sip_allow_via_rewrite = profileSettingResults.getBooleanValue(indexedPathMap.get(ProfileSettingPath.ACCOUNT_ALLOW_VIA_REWRITE));

		SipTypes.PrivacyType sip_privacy_type = SipTypes.PrivacyType.safeValueOf(profileSettingResults.getStringValue(indexedPathMap.get(ProfileSettingPath.ACCOUNT_PRIVACY_TYPE)));

		boolean sip_enable_random_user_info_in_contact_header = profileSettingResults.getBooleanValue(indexedPathMap.get(ProfileSettingPath.ACCOUNT_ENABLE_RANDOM_USER_INFO_IN_CONTACT_HEADER));
		boolean sip_decline_video_calls = profileSettingResults.getBooleanValue(indexedPathMap.get(ProfileSettingPath.ACCOUNT_DECLINE_CALL_IF_CALL_HAS_VIDEO));

		boolean sip_enable_bandwidth_info_in_sdp_media = profileSettingResults.getBooleanValue(indexedPathMap.get(ProfileSettingPath.ACCOUNT_ENABLE_BANDWIDTH_INFO_IN_SDP_MEDIA));
		boolean sip_enable_multiple_streams_in_sdp_media = profileSettingResults.getBooleanValue(indexedPathMap.get(ProfileSettingPath.ACCOUNT_ENABLE_MULTIPLE_STREAMS_IN_SDP_MEDIA));
		boolean sip_use_rfc5626_outbound = profileSettingResults.getBooleanValue(indexedPathMap.get(ProfileSettingPath.ACCOUNT_ENABLE_RFC_5626_OUTBOUND));

		boolean sip_use_extension_digit_count = profileSettingResults.getBooleanValue(indexedPathMap.get(ProfileSettingPath.ACCOUNT_USE_EXTENSION_DIGIT_COUNT));
		int sip_extension_digit_count = profileSettingResults.getIntValue(indexedPathMap.get(ProfileSettingPath.ACCOUNT_EXTENSION_DIGIT_COUNT));
		String sip_external_address_prefix = profileSettingResults.getStringValue(indexedPathMap.get(ProfileSettingPath.ACCOUNT_EXTERNAL_ADDRESS_PREFIX));

		boolean preferredUseMobileNetwork = profileSettingResults.getBooleanValue(indexedPathMap.get(ProfileSettingPath.NETWORK_PREFERRED_USE_MOBILE_NETWORK));
		PushType pushType = PushType.find(profileSettingResults.getStringValue(indexedPathMap.get(ProfileSettingPath.PUSH_TYPE)));

		int keep_alive_interval;
		boolean useKeepAlive;
		// Mobile keep-alive values apply only when the profile prefers mobile and a mobile network
		// is in use. Otherwise, including offline, the WiFi values apply.
		if (preferredUseMobileNetwork && NetworkConnection.usesMobileNetwork())
		{
			useKeepAlive = profileSettingResults.getBooleanValue(indexedPathMap.get(ProfileSettingPath.NETWORK_USE_KEEP_ALIVE_MOBILE));
			keep_alive_interval = profileSettingResults.getIntValue(indexedPathMap.get(ProfileSettingPath.NETWORK_KEEP_ALIVE_INTERVAL_MOBILE));
		}
		else
		{
			useKeepAlive = profileSettingResults.getBooleanValue(indexedPathMap.get(ProfileSettingPath.NETWORK_USE_KEEP_ALIVE_WIFI));
			keep_alive_interval = profileSettingResults.getIntValue(indexedPathMap.get(ProfileSettingPath.NETWORK_KEEP_ALIVE_INTERVAL_WIFI));
		}

		KeepAliveType keepAliveType = KeepAliveType.safeValueOf(settingAccessor.readGlobalStringValue(
				GlobalSettingPath.NETWORK_KEEP_ALIVE_TYPE));


		// Example with keep-alive on, an interval of 30 and type OS_TIMER: the native side
		// receives 3600, and startOsTimerBasedKeepAliveIfAvailable sends a keep-alive every 30000
		// ms. APPLICATION_TIMER passes 30 straight through, and keep-alive off passes 0.
		if (!useKeepAlive)
		{
			keep_alive_interval = 0;
		}
		else if (keepAliveType == SipTypes.KeepAliveType.APPLICATION_TIMER)
		{
			// nothing to do
		}
		else
		{
			ManagedLog.v("SipService", "Will use AlarmManager based keep alive, thus setting native keep_alive_interval to max value (3600)");
			keep_alive_interval = 3600;
		}

		// read static settings
		CurrentSipSettings sipSettings = new CurrentSipSettings(settingAccessor);
		Map<String, String> customSipHeadersForRegister = sipSettings.getCustomSipHeadersForRegister();

		RegisterType sip_register_type = RegisterType.safeValueOf(profileSettingResults.getStringValue(indexedPathMap.get(ProfileSettingPath.ACCOUNT_REGISTER_TYPE)));

		// For this push type, a non-empty global value becomes a Call-Info header on REGISTER,
		// replacing any Call-Info entry already in the map.
		if (pushType == PushType.Builtin.B5000)
		{
			String callInfoHeaderValue = settingAccessor.readGlobalStringValue(GlobalSettingPath.PUSH_B5000_CALL_INFO_HEADER_VALUE);

			if (!callInfoHeaderValue.isEmpty())
			{
				customSipHeadersForRegister.put("Call-Info", callInfoHeaderValue);
			}
		}

		// A register type from the restart overrides takes effect only when it is a non-empty
		// string.
		if (profileSettingOverrides != null
				&& !profileSettingOverrides.getStringValue(ProfileSettingPath.ACCOUNT_REGISTER_TYPE, "").isEmpty())
		{
			sip_register_type = RegisterType.safeValueOf(profileSettingOverrides.getStringValue(ProfileSettingPath.ACCOUNT_REGISTER_TYPE, ""));
			ManagedLog.vTagged("SipService", "PUSH_NOTIFICATION", "RegisterType was overridden to " + sip_register_type.name());
		}

		try
		{
			String userPrefix = settingAccessor.readCurrentProfileStringValue(settingAccessor.getIndexedPath(ProfileSettingPath.ACCOUNT_USER_PREFIX));
			ManagedLog.d("SipService", "sipManagerAccountAdd() " + "userPrefix : " + userPrefix);
			// Example: prefix "9" and user id "100" give "9100". The auth id gets the same prefix,
			// but only when both values are non-empty. updateCallingRuleAndReadyMode adds rules
			// that strip the prefix from incoming numbers and add it to outgoing ones.
			if (!TextUtils.isEmpty(sip_user_id) && !TextUtils.isEmpty(userPrefix))
			{
				sip_user_id = userPrefix + sip_user_id;
			}
			if (!TextUtils.isEmpty(sip_auth_id) && !TextUtils.isEmpty(userPrefix))
			{
				sip_auth_id = userPrefix + sip_auth_id;
			}
		}
		catch (SettingBaseException ex)
		{
			ErrorManager.handleException(ErrorEventType.ERROR, "SipService", ex);
		}

		String pushAppId = settingAccessor.readGlobalStringValue(SettingPaths.GlobalSettingPath.PUSH_BREKEKE_APP_ID);
		String registrationId = settingAccessor.readGlobalStringValue(SettingPaths.GlobalSettingPath.PUSH_GOOGLE_REGISTRATION_ID);

		// For this push type, a non-empty template has its placeholders substituted. An empty
		// template is replaced by generated app-id, pn-type and pn-tok parameters, but only when
		// both ids exist.
		if (pushType == PushType.Builtin.BREKEKE)
		{
			if (!TextUtils.isEmpty(account_contact_uri_params))
			{
				// A placeholder whose value is empty stays in the string as literal text;
				// $(pn_type) is always replaced.
				if (!TextUtils.isEmpty(pushAppId))
					account_contact_uri_params = account_contact_uri_params.replace("$(app_id)", pushAppId);

				if (!TextUtils.isEmpty(registrationId))
					account_contact_uri_params = account_contact_uri_params.replace("$(device_token)", registrationId);

				account_contact_uri_params = account_contact_uri_params.replace("$(pn_type)", "google");
			}
			else
			{
				if (!TextUtils.isEmpty(pushAppId) && !TextUtils.isEmpty(registrationId))
				{
					account_contact_uri_params = String.format(";app-id=%s;pn-type=google;pn-tok=%s", pushAppId, registrationId);
					ManagedLog.d("SipService", "sipManagerAccountAdd() contactUriParams = %s", account_contact_uri_params);
				}
			}
		}
		else
		{
			// Other push types only substitute placeholders and never generate parameters.
			if (!TextUtils.isEmpty(account_contact_uri_params))
			{
				if (!TextUtils.isEmpty(pushAppId))
					account_contact_uri_params = account_contact_uri_params.replace("$(app_id)", pushAppId);

				if (!TextUtils.isEmpty(registrationId))
					account_contact_uri_params = account_contact_uri_params.replace("$(device_token)", registrationId);

				account_contact_uri_params = account_contact_uri_params.replace("$(pn_type)", "google");
			}
		}

		// TURN and ICE values come from the global network settings, not from the profile query.
		CurrentNetworkSettings networkSettings = new CurrentNetworkSettings(settingAccessor);
		String turnDomain = networkSettings.getTurnDomain();
		String turnRealm = networkSettings.getTurnRealm();
		String turnUser = networkSettings.getTurnUser();
		String turnPassword = networkSettings.getTurnPassword();

		boolean enableTurn = networkSettings.getUseTurn();
		boolean enableIce = networkSettings.getUseIce();

		// Set parameter for next initial server set index
		int initialServerSetIndex = lastServerIndex;

		if (additionalParams != null)
		{
			initialServerSetIndex = additionalParams.getInt("serverIndex", lastServerIndex);
		}

		// create new account
		AccountSettings accountSettings = retrieveDefaultAccountSettings();

		accountSettings.setInitialServerSetIndex(initialServerSetIndex);
		accountSettings.setSipDomain(sip_domain);
		// The realm is always empty.
		accountSettings.setRealm("");
		accountSettings.setSipProxy(sip_proxy);
		accountSettings.setRegistrar(sip_registrar);
		accountSettings.setUserId(sip_user_id);
		accountSettings.setDisplayName(sip_display_name);
		accountSettings.setAuthId(sip_auth_id);
		accountSettings.setPassword(sip_password);

		accountSettings.setRegistrationExpires(sip_register_expires);
		// Session expiry is sent as 0 when the option is off.
		accountSettings.setSessionExpires(sip_use_session_expires ? sip_session_expires : 0);
		accountSettings.setRegistrationQParam(sip_registration_qParam);

		accountSettings.setHoldType(AccountSettings.HoldType.swigToEnum(sip_hold_type.toInt()));
		accountSettings.setTransportType(AccountSettings.TransportType.swigToEnum(sip_transport_type.toInt()));
		accountSettings.setContactRewriteType(AccountSettings.ContactRewriteType.swigToEnum(sip_contact_rewrite_type.toInt()));
		accountSettings.setContactRewriteMethod(AccountSettings.ContactRewriteMethod.swigToEnum(sip_contact_rewrite_method.toInt()));
		accountSettings.setAllowSdpNatRewrite(contactRewriteTypeAllowsSdpNatRewrite);
		accountSettings.setAllowViaRewrite(sip_allow_via_rewrite);

		accountSettings.setPrivacyType(PrivacyType.swigToEnum(sip_privacy_type.toInt()));

		accountSettings.setEnableRandomUserInfoInContactHeader(sip_enable_random_user_info_in_contact_header);
		accountSettings.setDeclineVideoCalls(sip_decline_video_calls);

		accountSettings.setEnableBandwidthInfoInSdpMedia(sip_enable_bandwidth_info_in_sdp_media);
		accountSettings.setEnableMultipleStreamsInSdpMedia(sip_enable_multiple_streams_in_sdp_media);
		accountSettings.setUseRfc5626Outbound(sip_use_rfc5626_outbound);
		// -1 is sent when the extension digit count option is off.
		accountSettings.setExtensionMaxDigitCount(sip_use_extension_digit_count ? sip_extension_digit_count : -1);
		accountSettings.setExternalCallPrefix(sip_external_address_prefix);

		accountSettings.setRegisterType(AccountSettings.RegisterType.swigToEnum(sip_register_type.toInt()));

		accountSettings.setKeepAliveInterval(keep_alive_interval);

		// The plain map is copied into the native multimap that the account settings expect.
		StringToStringMultimap cs_headers = new StringToStringMultimap();

		for (Map.Entry<String, String> entry : customSipHeadersForRegister.entrySet())
		{
			cs_headers.emplace(entry.getKey(), entry.getValue());
		}
		accountSettings.setCustomSipHeadersForRegister(cs_headers);

		accountSettings.setContactUriParams(account_contact_uri_params);
		accountSettings.setTurnDomain(turnDomain);
		accountSettings.setTurnRealm(turnRealm);
		accountSettings.setTurnUser(turnUser);
		accountSettings.setTurnPassword(turnPassword);
		accountSettings.setEnableTurn(enableTurn);
		accountSettings.setEnableIce(enableIce);
		return accountSettings;
	}

	/**
	 * Modifies the current SIP account in the SIP manager
	 */
	@Override
	public void sipManagerAccountModify(AccountSettings accountSettings)
	{
		ManagedLog.i("SipService", "sipManagerAccountModify() Modifying account %d... (%s)", sipAccountId, accountSettings);
		// accountSettings is not deleted here, so the caller keeps ownership of the object.
		NativeInterface.sipManagerAccountModify(sipAccountId, accountSettings, "");
	}

	/**
	 * Removes the current SIP account from the SIP manager
	 */
	@Override
	public void sipManagerAccountRemove()
	{
		ManagedLog.i("SipService", "sipManagerAccountRemove() Removing account " + sipAccountId + "...");
		NativeInterface.sipManagerAccountRemove(sipAccountId, "");
	}

	@Override
	public void sipManagerAccountReregisterAllAccountsIfTimeout(int timeout, boolean force) {
		ManagedLog.i("SipService", "sipManagerAccountReregisterAllAccountsIfTimeout() timeout = %d, force = %s",
				timeout, force);
		// The reregister timer calls this with its own delay and force = false.
		NativeInterface.sipManagerAccountReregisterAllAccountsIfTimeout(timeout, force);
	}

	@Override
	public void sipManagerAccountSwitchToWorkingServerSet(int startIndex) {
		ManagedLog.i("SipService", "sipManagerAccountSwitchToWorkingServerSet() startIndex = %d", startIndex);
		// Only the current account is switched; the new index arrives later through a server-set
		// switch event.
		NativeInterface.sipManagerAccountSwitchToWorkingServerSet(sipAccountId, startIndex, "");
	}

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

		// A missing prefix becomes an empty string, so the overload only checks for emptiness.
		sipManagerCallDial(calledAddress, calledAddressPrefix == null ? "" : calledAddressPrefix, calledName, subject,
				skipOutgoingCallingRules, customHeaders, customData, referenceIdentifier);
	}

	public boolean sipManagerCallDial(String calledAddress, String calledAddressPrefix, String calledName,
			String subject, boolean skipOutgoingCallingRules, Map<String, String> customHeaders, String customData,
			String referenceIdentifier) {
		// Only one dial may be pending. The flag is cleared by an outgoing-placed event, a failed
		// dial result, or a start result, and until then every new dial returns false.
		if (isWaitingForDialResult) {
			ManagedLog.iTagged("SipService", "CALL", "Service: calling failed, waiting dial result");
			return false;
		}

		if (sipAccountId == MessagingTypes.INVALID_INT) {
			ManagedLog.eTagged("SipService", "CALL", "Service: calling failed, no account available");
			return false;
		}

		if (calledAddress == null) {
			ManagedLog.eTagged("SipService", "CALL", "sipManagerCallDial() Service: calling failed, missing parameters");
			return false;
		}

		if (calledName == null) {
			calledName = "";
		}

		ManagedLog.d("SipService", "[AUDIO_MONITORING] sipManagerCallDial() Connecting sound device if it was disconnected...");
		// Reconnects a sound device that was disconnected before the call is placed, so the call
		// has audio.
		ServiceAudioManager.connectSoundDeviceIfRequired();

		StringToStringMultimap customHeadersMap = new StringToStringMultimap();
		// Subject goes in first. Entries from customHeaders with a null key or value are skipped.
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
		// Prefix and custom data are set only when non-empty, so the native defaults stay in place
		// otherwise.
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

		// The flag is set only when the native call accepts the dial; a rejected dial leaves
		// nothing pending.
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
			callId = MessagingSystem.getInt(data, "callId");
		} catch (InvalidParameterException e) {
			// A missing callId is rethrown as a RuntimeException, which leaves receiveIntent
			// uncaught.
			throw new RuntimeException(e.getMessage());
		}

		String referenceIdentifier = data.getStringExtra("referenceIdentifier");
		NativeInterface.sipManagerSoundSetActiveCallForSound(callId, referenceIdentifier);
	}

	public void sipManagerSoundSetUserPreferredSpeakerRoute(Intent data) {
		// INTERNAL is only the initial value; a missing extra throws before any route is sent.
		SipTypes.SpeakerRoute speakerRoute = SipTypes.SpeakerRoute.INTERNAL;
		try {
			final int speakerRouteIndex = MessagingSystem.getInt(data, "speakerRoute");
			speakerRoute = SipTypes.SpeakerRoute.fromInt(speakerRouteIndex);
		} catch (InvalidParameterException e) {
			throw new RuntimeException(e.getMessage());
		}

		String referenceIdentifier = data.getStringExtra("referenceIdentifier");
		NativeInterface.sipManagerSoundSetUserPreferredSpeakerRoute(speakerRoute, referenceIdentifier);
	}

	public void sipManagerSoundSetAndApplyVolume(Intent data) {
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
	 * Also used by initSoundSystemAndAddAccount and by the settings handler to apply stored
	 * volumes.
	 */
	public void sipManagerSoundSetAndApplyVolume(float microphoneVolume, float speakerVolume, String referenceIdentifier) {
		NativeInterface.sipManagerSoundSetAndApplyVolume(microphoneVolume, speakerVolume, referenceIdentifier);
	}

	public void sipManagerSoundStartRecordingWaveFile(Intent data) {
		String referenceIdentifier = data.getStringExtra("referenceIdentifier");
		String fileName = data.getStringExtra("fileName");

		// The recording flag is reset before each new wave recording.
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
	 * The binder and the screen-off receiver use this overload with an empty identifier.
	 */
	public void sipManagerSoundStopPlayingRingtone(String referenceIdentifier) {
		NativeInterface.sipManagerSoundStopPlayingRingtone(referenceIdentifier);
	}

	public void sipManagerCallHangup(Intent data) {
		int callId = data.getIntExtra("callId", MessagingTypes.INVALID_INT);
		String referenceIdentifier = data.getStringExtra("referenceIdentifier");

		sipManagerCallHangup(callId, referenceIdentifier);
	}

	public void sipManagerCallHangup(int callId, String referenceIdentifier) {
		// A missing call id is only logged; no native call is made.
		if (callId == MessagingTypes.INVALID_INT) {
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
	 * Used by the intent path and by the screen-off receiver.
	 */
	public void sipCallHangupAll(String referenceIdentifier) {
		writeToast(String.format("Service: hanging up all calls..."));
		NativeInterface.sipManagerCallHangupAll(referenceIdentifier);
	}

	public void sipManagerCallRedirect(Intent data) {
		int callId = data.getIntExtra("callId", MessagingTypes.INVALID_INT);
		String calledAddress = data.getStringExtra("calledAddress");
		String referenceIdentifier = data.getStringExtra("referenceIdentifier");

		// Both the call id and the target address are required.
		if ((callId == MessagingTypes.INVALID_INT) || (calledAddress == null)) {
			ManagedLog.eTagged("SipService", "CALL", "Service: sipCallRedirect failed, missing parameters");
			return;
		}

		writeToast(String.format("Service: redirecting call %d to %s...", callId, calledAddress));
		NativeInterface.sipManagerCallRedirect(callId, calledAddress, referenceIdentifier);
	}

	public void sipManagerCallHold(Intent data) {
		int callId = data.getIntExtra("callId", MessagingTypes.INVALID_INT);
		String referenceIdentifier = data.getStringExtra("referenceIdentifier");

		if (callId == MessagingTypes.INVALID_INT) {
			writeToast(String.format("Service: hanging up failed, missing parameter"));
			return;
		}

		writeToast(String.format("Service: putting call %d on hold...", callId));
		NativeInterface.sipManagerCallHold(callId, referenceIdentifier);
	}

	public void sipManagerCallUnhold(Intent data) {
		int callId = data.getIntExtra("callId", MessagingTypes.INVALID_INT);
		String referenceIdentifier = data.getStringExtra("referenceIdentifier");

		if (callId == MessagingTypes.INVALID_INT) {
			writeToast(String.format("Service: hanging up failed, missing parameter"));
			return;
		}

		writeToast(String.format("Service: resuming call %d from hold...", callId));
		NativeInterface.sipManagerCallUnhold(callId, referenceIdentifier);
	}

	public void sipManagerCallHoldAllExcept(Intent data) {
		int callId = data.getIntExtra("callId", MessagingTypes.INVALID_INT);
		String referenceIdentifier = data.getStringExtra("referenceIdentifier");
		// The given call id is the one call that is not put on hold.
		if (callId == MessagingTypes.INVALID_INT) {
			writeToast(String.format("Service: missing parameter"));
			return;
		}

		writeToast(String.format("Service: holding all calls except %d", callId));
		NativeInterface.sipManagerCallHoldAllExcept(callId, referenceIdentifier);
	}

	public void sipManagerConferenceMute(Intent data) {
		try {
			// The getters throw InvalidParameterException when an extra is missing; that case is
			// logged and nothing is sent.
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
		int conferenceId = data.getIntExtra("conferenceId", MessagingTypes.INVALID_INT);
		String referenceIdentifier = data.getStringExtra("referenceIdentifier");
		// The recording start and pause commands both need a conference id.
		if (conferenceId == MessagingTypes.INVALID_INT) {
			writeToast(String.format("Service: missing parameter"));
			return;
		}

		writeToast(String.format("Service: starting conference recording for %d", conferenceId));
		NativeInterface.sipManagerConferenceRecordingStart(conferenceId, referenceIdentifier);
	}

	public void sipManagerConferenceRecordingPause(Intent data) {
		int conferenceId = data.getIntExtra("conferenceId", MessagingTypes.INVALID_INT);
		String referenceIdentifier = data.getStringExtra("referenceIdentifier");
		if (conferenceId == MessagingTypes.INVALID_INT) {
			writeToast(String.format("Service: missing parameter"));
			return;
		}

		writeToast(String.format("Service: pausing conference recording for %d", conferenceId));
		NativeInterface.sipManagerConferenceRecordingPause(conferenceId, referenceIdentifier);
	}

	public void sipManagerCallAcceptWithResponseCodeOk(Intent data) {
		int callId = data.getIntExtra("callId", MessagingTypes.INVALID_INT);
		boolean holdOnConnect = data.getBooleanExtra("holdOnConnect", false);
		String referenceIdentifier = data.getStringExtra("referenceIdentifier");
		boolean showMainActivityAfterAcceptCall = data.getBooleanExtra("showMainActivityAfterAcceptCall", false);

		sipManagerCallAcceptWithResponseCodeOk(callId, holdOnConnect, referenceIdentifier);

		// The accept action of the incoming-call notification sets this flag, so accepting from
		// the notification also opens the main activity.
		if (showMainActivityAfterAcceptCall) {
			ApplicationBase.startMainActivity();
		}
	}

	public boolean sipManagerCallAcceptWithResponseCodeOk(int callId, boolean holdOnConnect, String referenceIdentifier) {
		// Vibration stops before the id is checked, so even an invalid accept request silences
		// vibration.
		vibrationTimer.stop();

		if (callId == MessagingTypes.INVALID_INT) {
			writeToast(String.format("Service: accepting call failed, missing parameter"));
			return false;
		}

		writeToast(String.format("Service: accepting call %d ...", callId));
		NativeInterface.sipManagerCallAcceptWithResponseCodeOk(callId, holdOnConnect, referenceIdentifier);

		return true;
	}

	public void sipManagerCallRejectWithResponseCodeBusy(Intent data) {
		int callId = data.getIntExtra("callId", MessagingTypes.INVALID_INT);
		String referenceIdentifier = data.getStringExtra("referenceIdentifier");

		if (callId == MessagingTypes.INVALID_INT) {
			writeToast(String.format("Service: rejecting call with busy response failed, missing parameter"));
			return;
		}

		writeToast(String.format("Service: rejecting call %d with busy response ...", callId));
		NativeInterface.sipManagerCallRejectWithResponseCodeBusy(callId, referenceIdentifier);
	}

	public void sipManagerCallRejectWithResponseCodeDecline(Intent data) {
		int callId = data.getIntExtra("callId", MessagingTypes.INVALID_INT);
		String referenceIdentifier = data.getStringExtra("referenceIdentifier");

		if (callId == MessagingTypes.INVALID_INT) {
			writeToast(String.format("Service: rejecting call with decline response failed, missing parameter"));
			return;
		}

		writeToast(String.format("Service: rejecting call %d with decline response ...", callId));
		NativeInterface.sipManagerCallRejectWithResponseCodeDecline(callId, referenceIdentifier);
	}

	public void sipManagerCallIgnore(Intent data) {
		int callId = data.getIntExtra("callId", MessagingTypes.INVALID_INT);
		String referenceIdentifier = data.getStringExtra("referenceIdentifier");

		if (callId == MessagingTypes.INVALID_INT) {
			writeToast(String.format("Service: ignoring call failed, missing parameter"));
			return;
		}

		writeToast(String.format("Service: ignoring call %d...", callId));
		NativeInterface.sipManagerCallIgnore(callId, referenceIdentifier);
	}

	public void sipManagerCallAnswerWithResponseCodeCustom(Intent data) {
		int callId = data.getIntExtra("callId", MessagingTypes.INVALID_INT);
		int responseCode = data.getIntExtra("responseCode", MessagingTypes.INVALID_INT);
		String referenceIdentifier = data.getStringExtra("referenceIdentifier");

		// Both the call id and the response code must be present before the custom answer is sent.
		if ((callId == MessagingTypes.INVALID_INT) || (responseCode == MessagingTypes.INVALID_INT)) {
			writeToast(String.format("Service: answering call failed, missing parameter"));
			return;
		}

		writeToast(String.format("Service: answering call %d with %d...", callId, responseCode));
		NativeInterface.sipManagerCallAnswerWithResponseCodeCustom(callId, responseCode, referenceIdentifier);
	}

	public void sipManagerCallConnectToAnsweringMachine(Intent data) {
		int callId = data.getIntExtra("callId", MessagingTypes.INVALID_INT);
		String referenceIdentifier = data.getStringExtra("referenceIdentifier");

		if (callId == MessagingTypes.INVALID_INT) {
			writeToast(String.format("Service: connecting call to answering machine failed, missing parameter"));
			return;
		}

		writeToast(String.format("Service: connecting call %d to answering machine", callId));
		NativeInterface.sipManagerCallConnectToAnsweringMachine(callId, referenceIdentifier);
	}

	public void sipManagerCallConnectToAnnounce(Intent data) {
		int callId = data.getIntExtra("callId", MessagingTypes.INVALID_INT);
		String referenceIdentifier = data.getStringExtra("referenceIdentifier");

		if (callId == MessagingTypes.INVALID_INT) {
			writeToast(String.format("Service: connecting call to announce failed, missing parameter"));
			return;
		}

		writeToast(String.format("Service: connecting call %d to announce", callId));
		NativeInterface.sipManagerCallConnectToAnnounce(callId, referenceIdentifier);
	}

	public void sipManagerCallConnectToOperator(Intent data) {
		int callId = data.getIntExtra("callId", MessagingTypes.INVALID_INT);
		String referenceIdentifier = data.getStringExtra("referenceIdentifier");

		if (callId == MessagingTypes.INVALID_INT) {
			writeToast(String.format("Service: connecting call to operator failed, missing parameter"));
			return;
		}

		writeToast(String.format("Service: connecting call %d to operator", callId));
		NativeInterface.sipManagerCallConnectToOperator(callId, referenceIdentifier);
	}

	public void sipManagerCallConnectToScript(Intent data) {
		int callId = data.getIntExtra("callId", MessagingTypes.INVALID_INT);
		// scriptId is not checked, so a null script id is forwarded as it is.
		String scriptId = data.getStringExtra("scriptId");
		String referenceIdentifier = data.getStringExtra("referenceIdentifier");

		if (callId == MessagingTypes.INVALID_INT) {
			writeToast(String.format("Service: connecting call to script failed, missing parameter"));
			return;
		}

		writeToast(String.format("Service: connecting call %d to script %s", callId, scriptId));
		NativeInterface.sipManagerCallConnectToScript(callId, scriptId, referenceIdentifier);
	}

	public void sipManagerCallSendDtmf(Intent data) {
		int callId = data.getIntExtra("callId", MessagingTypes.INVALID_INT);
		String digits = data.getStringExtra("digits");
		String referenceIdentifier = data.getStringExtra("referenceIdentifier");

		// Both the call id and the digits are required.
		if ((callId == MessagingTypes.INVALID_INT) || (digits == null)) {
			writeToast(String.format("Service: answering call failed, missing parameter"));
			return;
		}

		writeToast(String.format("Service: sending dtmf (%s) on call id %d...", digits, callId));
		NativeInterface.sipManagerCallSendDTMF(callId, digits, referenceIdentifier);
	}

	public void sipManagerCallTransfer(Intent data) {
		try {
			// Attended transfer between two existing calls; any missing extra aborts the transfer.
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
			// The blind transfer runs on the current account, taken from sipAccountId rather than
			// from the intent.
			int accountId = sipAccountId;
			int callIdSource = MessagingSystem.getInt(data, "callIdSource");
			String calledAddress = data.getStringExtra("calledAddress");
			String referenceIdentifier = MessagingSystem.getString(data, "referenceIdentifier");

			if ((accountId == MessagingTypes.INVALID_INT) || (calledAddress == null)) {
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
		int callId = data.getIntExtra("callId", MessagingTypes.INVALID_INT);
		String referenceIdentifier = data.getStringExtra("referenceIdentifier");
		if (callId == MessagingTypes.INVALID_INT) {
			writeToast(String.format("Service: sipManagerZrtpVerifyRemoteEndpoint() missing parameter"));
			return;
		}

		NativeInterface.sipManagerZrtpVerifyRemoteEndpoint(callId, referenceIdentifier);
	}
	
	public void sipManagerZrtpUnverifyRemoteEndpoint(Intent data) {
		int callId = data.getIntExtra("callId", MessagingTypes.INVALID_INT);
		String referenceIdentifier = data.getStringExtra("referenceIdentifier");
		if (callId == MessagingTypes.INVALID_INT) {
			writeToast(String.format("Service: sipManagerZrtpUnverifyRemoteEndpoint() missing parameter"));
			return;
		}

		NativeInterface.sipManagerZrtpUnverifyRemoteEndpoint(callId, referenceIdentifier);
	}

	public void sipManagerZrtpEnrollToPbx(Intent data) {
		int callId = data.getIntExtra("callId", MessagingTypes.INVALID_INT);
		String referenceIdentifier = data.getStringExtra("referenceIdentifier");
		if (callId == MessagingTypes.INVALID_INT) {
			writeToast(String.format("Service: sipManagerZrtpEnrollToPbx() missing parameter"));
			return;
		}

		NativeInterface.sipManagerZrtpEnrollToPbx(callId, referenceIdentifier);
	}

    public void sipManagerZrtpUnenrollFromPbx(Intent intent)
    {
        // parse command parameters...

        int zrtpEnrolledPbxId = intent.getIntExtra("zrtpEnrolledPbxId", MessagingTypes.INVALID_INT);
        String referenceIdentifier = intent.getStringExtra("referenceIdentifier");

        // check whether all parameters available...

        if (zrtpEnrolledPbxId == MessagingTypes.INVALID_INT)
        {
            writeToast(String.format("Service: sipManagerZrtpUnenrollFromPbx() missing parameter"));
            return;
        }

        // dispatch command (by calling corresponding command processing function for it)...

        NativeInterface.sipManagerZrtpUnenrollFromPbx(zrtpEnrolledPbxId, referenceIdentifier);
    }

    public void sipManagerZrtpGetListOfEnrolledPbxs(Intent intent)
    {
        // parse command parameters...

        String referenceIdentifier = intent.getStringExtra("referenceIdentifier");

        // dispatch command (by calling corresponding command processing function for it)...

        NativeInterface.sipManagerZrtpGetListOfEnrolledPbxs(referenceIdentifier);
    }

    public void sipManagerParkSlotPark(Intent intent)
    {
        try
        {
            // All four extras are required by the getters; a missing one aborts the park.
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

    /**
     * Called by the OS-timer keep-alive alarm on each interval.
     */
    public void sendKeepAlive()
    {
        ManagedLog.v("SipService", "[KEEP_ALIVE] sendKeepAlive() Sending keep alive...");

        NativeInterface.sipManagerAccountSendKeepAlive();
    }

    public void sipManagerRtpStreamStart(Intent intent)
    {
        // The getters throw InvalidParameterException for a missing extra; this method does not
        // catch it.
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

    @SuppressWarnings("UnusedDeclaration")
    public void writeToast(String text)
    {
        // Only logs at debug level; no toast is shown.
        ManagedLog.d("SipService", text);
    }

    ////////////////////////////////////////////////////////////////////////////////////
    // event callback...
    ///////////////////////////////////////////////////////////////////////////////////

    @Override
    public void handleEvent(Intent eventIntent)
    {
        // The intent must carry an "eventType" extra. Group and category are looked up from it in
        // the static maps of MessagingTypes.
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

                        // First phase: currentSipStatus takes in the event, while lastSipStatus
                        // waits until the end of this method.
                        currentSipStatus.updateAccountStatus(eventIntent);
                        break;

                    case CALL_SPECIFIC:

                        // Incoming calls skip this step. The incoming branch below checks for busy
                        // against a status that does not yet contain the new call, and only then
                        // updates the status.
                        if(eventType != MessagingTypes.EventType.EVENT_ON_CALL_INCOMING)
                        {
                            currentSipStatus.updateCallStatus(eventIntent);
                            // The overall call state is recomputed after each call status update.
                            sipServiceState.updateOverallCallState();
                        }
                        break;

                    case PARK_SPECIFIC:

                        currentSipStatus.updateParkStatus(eventIntent);
                        break;
                }
                break;

            case SIP_COMMAND_CONFIRMATION:

                // Command confirmations only feed the unanswered-command watchdog here.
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
                    // These three event types must carry an accountId extra.
                    int accountId = MessagingSystem.getInt(eventIntent, "accountId");

                    // on registration success...

                    if (eventType == MessagingTypes.EventType.EVENT_ON_ACCOUNT_REGISTRATION_SUCCESSFUL)
                    {
                        // store sip account id for further usage...

                        sipAccountId = accountId;

                        // register park slots if the park manager is available...

                        GlobalClassAccess.ParkManagerInterface parkManagerInterface = GlobalClassAccess.getParkManager();

                        // Park slots are registered on each successful registration,
                        // re-registrations included.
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
                        // A remove result for another id leaves the current account untouched.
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

                        // The call id is read before the status update, so the busy check below
                        // works on the calls that existed before this one.
                        int callId = MessagingSystem.getCallId(eventIntent);

                        // With no template, ObjectNotAccessibleException is thrown and reported,
                        // and the call is not rejected.
                        SettingsTemplate settingsTemplate = SettingsTemplateRepository.getCurrentTemplate(ApplicationBase.getSettingsAccessor());

                        try
                        {
                            if (settingsTemplate != null)
                            {
                                // Example: with maximumActiveConversation 1 and two calls already
                                // busy, 2 > 1 leads to rejection. With one busy call, only the
                                // dialing, remote hold, legacy, answering machine or extra
                                // conditions can reject.
                                if (shouldRejectIncomingCallBecauseBusy(currentSipStatus, LegacyCallHandler.isLegacyCallActive(), settingsTemplate.getRejectIncomingCallCondition()))
                                {
                                    // The call is rejected as busy right away, and the intent is
                                    // marked so later stages can tell a rejected call apart.
                                    NativeInterface.sipManagerCallRejectWithResponseCodeBusy(callId, ""); // respond with 'busy'
                                    isIncomingCallRejected = true;

                                    // store identifier that incoming call was rejected...

                                    eventIntent.putExtra("IDENTIFIER_WAS_REJECT_INCOMING_CALL", true); // just an identifer; value parameter is not needed
                                }
                            }
                            else
                            {
                                throw new ObjectNotAccessibleException("settingsTemplate");
                            }
                        }
                        catch(ObjectNotAccessibleException e)
                        {
                            // cannot evaluate whether to reject the incoming call...

                            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, "SipService", e);
                        }

                        // Even a rejected call enters the status, so later events for it find its
                        // data.
                        currentSipStatus.updateCallStatus(eventIntent);
                        sipServiceState.updateOverallCallState();

                        if (!isIncomingCallRejected)
                        {
                            // get call's OperationType...

                            SipTypes.OperationType operationType = SipTypes.OperationType.DEFAULT_VALUE;

                            // If the call data cannot be read, DEFAULT_VALUE remains and no
                            // ringing response is sent.
                            try
                            {
                                CallDataProvider callData = currentSipStatus.getCallData(callId);
                                operationType = callData.getOperationType();
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }

                            // Only manually handled calls get a 180 ringing response and start
                            // vibration and the notifier.
                            if (operationType == SipTypes.OperationType.MANUAL)
                            {
                                // send '180 ringing' response code now...

                                NativeInterface.sipManagerCallAnswerWithResponseCodeCustom(callId, SipResponseCodes.SIP_RESPONSE_CODE_RINGING, "");

                                // start vibration timer on first incoming call...

                                if(currentSipStatus.getCallStatus().getBusyCallCountWithoutFilteredCalls() <= 1)
                                {
                                    // explicitly raise call for sound, because we set it to ringing early...

                                    NativeInterface.sipManagerSoundSetActiveCallForSound(callId, "");

                                    // load vibrate mode from contact information of the caller...

                                    CallDataProvider callData = currentSipStatus.getCallData(callId);

                                    // When PhoneAppliContactSource is in use, vibration starts at
                                    // once with the default mode. Otherwise it waits for the
                                    // asynchronous contact lookup.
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
                                                    // The lookup may finish after the call was answered
                                                    // or ended, so vibration starts only if a call is
                                                    // still ringing.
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

                        // Runs for both accepted and rejected incoming calls.
                        disableWiFiIfNotUsed();
                        break;
                        
                    case EVENT_ON_CALL_OUTGOING_PLACED:
                        
                        ManagedLog.d("SipService", "[AUDIO_MONITORING] OnCallOutgoingPlaced()");
                        
                        // The outgoing call exists now, so a new dial may be started.
                        isWaitingForDialResult = false;
                        break;
                        
                    case EVENT_ON_CALL_CONNECTING:
                        
                        ManagedLog.d("SipService", "[AUDIO_MONITORING] OnCallConnecting() Stopping vibration...");
                        
                        // A connecting call stops ringing feedback, restores the sound device and
                        // may switch off WiFi.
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
                        
                        // Reuses the callId variable declared in the incoming-call case.
                        callId = MessagingSystem.getCallId(eventIntent);

                        ManagedLog.d("SipService", "[AUDIO_MONITORING] OnCallDisconnected()");
                        
                        // stop vibration and incoming call notification...

                        vibrationTimer.stop();
                        IncomingCallNotifier.stop();

                        // write call data to calling history...
                        
                        try
                        {
                            // Reads from currentSipStatus, which already took in this disconnect
                            // event at the top of this method.
                            CallDataProvider disconnectedCallData = currentSipStatus.getCallStatus().getData(callId);

                            if(disconnectedCallData.isValid())
                            {
                                if(AGEphoneProfile.useCallHistory())
                                {
                                    // Only a recording with a file name and a positive duration is
                                    // converted, and only when PCM_WAVE recording is configured.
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
                                // Storage is checked whenever the call was recorded, even if no
                                // history entry was written.
                                FileStorageSupervisor.scheduleCheckTaskByConditions();
                            }

                            // re-enable the wifi in case it was disabled during the call...

                            reenableWiFi();
                        }
                        catch(InvalidParameterException e)
                        {
                            // A missing call id aborts the history entry, and WiFi is not
                            // re-enabled for this event.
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
                        
                        // Only a failed dial clears the flag; a successful dial waits for the
                        // outgoing-placed event.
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
                            // The slot id is required for all three park events.
                            parkSlotId = MessagingSystem.getString(eventIntent, "parkSlotId");
                        }
                        catch (InvalidParameterException e)
                        {
                            // park data in intent missing or invalid...

                            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, "SipService", "handling park status update callback failed, missing parameter");
                            // Returning here skips the custom handlers, notifications and
                            // last-status update for this event.
                            return;
                        }

                        switch (eventType)
                        {
                            case EVENT_ON_PARK_SLOT_MONITORING_STARTED:

                                // Each park event passes the park status that was updated at the
                                // top of this method.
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

                        // Filtered calls are written to history only when the profile enables it.
                        if (AGEphoneProfile.isWriteCallHistoryForFilteredCalls())
                        {
                            try
                            {
                                int filteredCallId = MessagingSystem.getCallId(eventIntent);
                                SipTypes.FilterReason filterReason = SipTypes.FilterReason.fromInt(MessagingSystem.getInt(eventIntent, "filterReason"));

                                ManagedLog.d("SipService", "OnCallFiltered() call_id = %d, reason = %s", filteredCallId, filterReason.name());

                                // Only BUSY, HAS_VIDEO and CALLING_RULES create history entries;
                                // other filter reasons are logged.
                                switch (filterReason)
                                {
                                    case BUSY:
                                    case HAS_VIDEO:
                                    case CALLING_RULES:

                                        // add call history entry...

                                        ManagedLog.d("SipService", "OnCallFiltered() Writing filtered call %d to call history...", filteredCallId);

                                        // The call data comes from the call status carried in the
                                        // event intent, not from currentSipStatus.
                                        CallDataProvider filteredCallData = CallStatus.readFromIntent(eventIntent).getData(filteredCallId);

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

                                        ManagedLog.d("SipService", "OnCallFiltered() NOT writing filtered call %d to call history.", filteredCallId);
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

        // Handlers run only for service event intents. Other intents, such as the error intent
        // from initSoundSystemAndAddAccount, go straight to notifications.
        if (!customEventHandlerCollection.isEmpty())
        {
            if (ServiceEventIntent.isServiceEventIntent(eventIntent))
            {
                // get more readable event intent class than plain intent object...

                ServiceEventIntent serviceEventIntent = new ServiceEventIntent(eventIntent);

                // True means at least one handler cancelled the event, which skips only the
                // notification step.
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
            // NotificationManager receives the intent after all earlier stages, including any
            // busy-rejection marker.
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

                        // lastSipStatus catches up only now, so until this point it held the state
                        // from before the event.
                        lastSipStatus.updateAccountStatus(eventIntent);
                        break;

                    case CALL_SPECIFIC:

                        // update last OverallCallState

                        CallStatus.OverallCallState newOverallCallState = currentSipStatus.getCallStatus().getOverallCallState();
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

            // Account lifecycle callbacks run last, after both snapshots hold the event.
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
        // Null before onCreate and after destroy.
        return sipServiceState;
    }

	/**
	 * Switches WiFi off during a call when WiFi is enabled but the active network is something
	 * else. It is skipped on Android 10 and later, where apps can no longer toggle WiFi with
	 * setWifiEnabled.
	 */
	private void disableWiFiIfNotUsed() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			return;
		}

		SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();
		CurrentNetworkSettings networkSettings = new CurrentNetworkSettings(settingsAccessor);

		boolean useWiFiControl = networkSettings.getWiFiControl();

		// Nothing happens unless the WiFi control option is on.
		if (!useWiFiControl) {
			ManagedLog.v("SipService", "[WIFI_CONTROL] disableWiFiIfNotUsed() WiFi control feature is disabled. Nothing to do.");
			return;
		}

		ManagedLog.v("SipService", "[WIFI_CONTROL] disableWiFiIfNotUsed() WiFi control feature is enabled. Will disable the WiFi connection if we are currently using a non-WiFi connection (such as LTE)...");

		WifiManager wifiManager = (WifiManager) this.getApplicationContext().getSystemService(WIFI_SERVICE);
		boolean isWiFiEnabled = wifiManager.isWifiEnabled();

		if (!isWiFiEnabled) {
			ManagedLog.v("SipService", "[WIFI_CONTROL] disableWiFiIfNotUsed() The WiFi is already disabled. Nothing to do.");
			return;
		}

		ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

		// With no active network, WiFi is left as it is.
		if (activeNetworkInfo != null) {
			ManagedLog.v("SipService", "[WIFI_CONTROL] disableWiFiIfNotUsed() The active network connection is: " + activeNetworkInfo.toString());

			if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				ManagedLog.v("SipService", "[WIFI_CONTROL] disableWiFiIfNotUsed() We are currently using the WiFi connection. Nothing to do.");
				return;
			}

			// Without CHANGE_WIFI_STATE, the flag stays false, so reenableWiFi does nothing later.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.CHANGE_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
				ManagedLog.w("SipService", "[WIFI_CONTROL] disableWiFiIfNotUsed() Permission is not granted");
				return;
			}

			ManagedLog.v("SipService", "[WIFI_CONTROL] disableWiFiIfNotUsed() Disabling the WiFi connection...");

			@SuppressWarnings("deprecation")
			boolean result = wifiManager.setWifiEnabled(false);

			// The flag is set only on success, so a failed disable is never undone later.
			if (result)
				wifiWasDisabledByWiFiControl = true;
			else
				ManagedLog.w("SipService", "[WIFI_CONTROL] disableWiFiIfNotUsed() Could not disable the WiFi connection!");
		} else {
			ManagedLog.v("SipService", "[WIFI_CONTROL] disableWiFiIfNotUsed() No active network info. Nothing to do.");
		}
	}

	/**
	 * Called on each disconnect. WiFi comes back only once the overall state is IDLE, so the last
	 * call to end re-enables it.
	 */
	private void reenableWiFi() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			return;
		}

		if (!wifiWasDisabledByWiFiControl) {
			ManagedLog.v("SipService", "[WIFI_CONTROL] reenableWiFi() WiFi connection was not previously disabled by WiFi control. Nothing to do.");
			return;
		}

		ManagedLog.v("SipService", "[WIFI_CONTROL] reenableWiFi() WiFi connection was previously disabled by WiFi control. Will try to re-enable the WiFi connection...");

		CallStatus.OverallCallState overallCallState = currentSipStatus.getCallStatus().getOverallCallState();

		// While calls remain, the flag stays set for a later disconnect.
		if (overallCallState != CallStatus.OverallCallState.OVERALL_CALL_STATE_IDLE) {
			ManagedLog.v("SipService", "[WIFI_CONTROL] reenableWiFi() There are still ongoing calls. Will not try to re-enable the WiFi connection yet.");
			return;
		}

		// A missing permission also keeps the flag set.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CHANGE_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
			ManagedLog.w("SipService", "[WIFI_CONTROL] reenableWiFi() Permission is not granted");
			return;
		}

		ManagedLog.v("SipService", "[WIFI_CONTROL] reenableWiFi() This was the last ongoing call (we are in IDLE state). Will try to re-enable the WiFi connection...");

		WifiManager wifiManager = (WifiManager) this.getApplicationContext().getSystemService(WIFI_SERVICE);

		@SuppressWarnings("deprecation")
		boolean result = wifiManager.setWifiEnabled(true);

		if (!result)
			ManagedLog.w("SipService", "[WIFI_CONTROL] reenableWiFi() Could not re-enable the WiFi connection!");

		// Cleared even when enabling failed, so there is only one attempt.
		wifiWasDisabledByWiFiControl = false;
	}

	/**
	 * The restart is broadcast as a command instead of being queued directly; receiveIntent's
	 * restart branch turns the reason name back into the enum.
	 */
	private void sipManagerRestartBecauseSettingsDidChange() {
		ManagedLog.v("SipService", "[SETTINGS_UPDATED_RESTART] Restarting because changeset id is new");
		ActivityCommandIntent commandIntent = new ActivityCommandIntent(MessagingTypes.CommandType.COMMAND_SIP_MANAGER_RESTART);
		commandIntent.putExtra("distributeIntentIfLibraryIsOffline", true);
		commandIntent.putExtra("restartReason", SipManagerRestartCommandQueue.RestartReason.SETTINGS_CHANGED.name());
		MessagingSystem.sendBroadcastWithReceiverPermission(commandIntent);
	}

	/**
	 * The global listener is always registered, the profile listener only while a valid current
	 * profile exists, and the batch-finished listener last.
	 */
	private void startListeningForDatabaseChanges() {
		SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();
		settingsAccessor.registerGeneralGlobalSettingChangeListener(globalSettingChangeListener);

		ProfileUniqueIdentifier currentProfileUniqueId = settingsAccessor.readCurrentProfileUniqueId();

		// Without a valid profile, no profile listener is registered, so profile edits trigger
		// nothing until the profile changes.
		if (currentProfileUniqueId != ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID)
			settingsAccessor.registerProfileSpecificProfileSettingChangeListener(currentProfileUniqueId, profileSettingChangeListener);

		settingsAccessor.registerSettingChangesFinishedListener(settingChangesFinishedHandler);
	}

	/**
	 * All three are unregistered, whichever profile the profile listener was bound to.
	 */
	private void stopListeningForDatabaseChanges() {
		SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();
		settingsAccessor.unregisterGlobalSettingChangeListener(globalSettingChangeListener);
		settingsAccessor.unregisterProfileSettingChangeListener(profileSettingChangeListener);
		settingsAccessor.unregisterSettingChangesFinishedListener(settingChangesFinishedHandler);
	}

	/**
	 * Reads the ringtone, ready mode and paging setting. Each failed read is reported as a
	 * warning, and the default is kept: the system ringtone, NONE and false.
	 */
	protected void updateCallingRuleAndReadyMode() {
		SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();

		String ringToneUriString = RingTonePlayer.getDefaultRingtoneInfo().getUri().toString();
		try {
			ringToneUriString = settingsAccessor.readCurrentProfileStringValue(settingsAccessor
					.getIndexedPath(SettingPaths.ProfileSettingPath.GENERAL_RINGTONE_URI_STRING));
		} catch (Exceptions.SettingBaseException e) {
			ErrorManager.handleException(ErrorManager.ErrorEventType.WARNING, "SipService", e);
		}

		SipTypes.AutoAnswerMode autoAnswerMode = SipTypes.AutoAnswerMode.NONE;

		try {
			String autoAnswerModeString = settingsAccessor.readGlobalStringValue(SettingPaths.GlobalSettingPath.READY_MODE);
			autoAnswerMode = SipTypes.AutoAnswerMode.safeValueOf(autoAnswerModeString);
		} catch (Exceptions.SettingBaseException e) {
			ErrorManager.handleException(ErrorManager.ErrorEventType.WARNING, "SipService", e);
		}

		boolean enablePaging = false;

		try {
			enablePaging = settingsAccessor.readCurrentProfileBooleanValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.ACCOUNT_ENABLE_PAGING));
		} catch (Exceptions.SettingBaseException e) {
			ErrorManager.handleException(ErrorManager.ErrorEventType.WARNING, "SipService", e);
		}

		updateCallingRuleAndReadyMode(autoAnswerMode, ringToneUriString, enablePaging);
	}

	/**
	 * Clears every native calling rule and rebuilds them in order: dialing rules, the global
	 * auto-answer rule, paging rules, user prefix rules, then template rules. The full set is then
	 * dumped to the log.
	 */
	protected void updateCallingRuleAndReadyMode(SipTypes.AutoAnswerMode autoAnswerMode, String ringToneUriString, boolean enablePaging) {
		ManagedLog.iTagged("SipService", "LIFECYCLE", "updateCallingRuleAndReadyMode() autoAnswerMode: %s, ringtoneUri: %s, enablePaging: %s", autoAnswerMode.name(), ringToneUriString, enablePaging);

		SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();

		boolean isInBackground = true;
		// The clear runs with the background flag set.
		NativeInterface.sipManagerCallingRulesClearAllCallingRules(isInBackground);

		ManagedLog.dTagged("SipService", "LIFECYCLE", "updateCallingRuleAndReadyMode() Adding custom calling rules");

		CurrentDialingRules currentDialingRules = new CurrentDialingRules(settingsAccessor);
		int currentDialingRuleCount = currentDialingRules.getDialingRuleCount();

		// the rules are added in reverse order
		for (int currentDialingRuleIndex = currentDialingRuleCount - 1; currentDialingRuleIndex >= 0; currentDialingRuleIndex--) {
			CurrentDialingRules.CurrentDialingRule currentDialingRule = currentDialingRules.getDialingRule(currentDialingRuleIndex);
			String conditionRegEx = currentDialingRule.conditionToRegularExpression();
			// Each dialing rule sets a ringing behaviour for its expression, with the rule's
			// ringtone and the system default behaviour.
			NativeInterface.sipManagerCallingRulesSetRingingBehaviorBasedOnPhoneNumberForExpression(conditionRegEx, currentDialingRule.getRingtoneUri(), SipTypes.RingingBehavior.SYSTEM_DEFAULT);

			// A rule gets an auto-answer entry only when its mode is not NONE.
			if (currentDialingRule.getAutoAnswerMode() != SipTypes.AutoAnswerMode.NONE)
				NativeInterface.sipManagerCallingRulesSetAutoAnswerModeForExpression(conditionRegEx, currentDialingRule.getAutoAnswerMode(), "", false);
		}

		if (autoAnswerMode != SipTypes.AutoAnswerMode.NONE) {
			CurrentGeneralSettings currentGeneralSettings = new CurrentGeneralSettings(settingsAccessor);
			// A ringing timeout of 0 disables the timeout flag for the catch-all auto-answer rule.
			boolean enableRingingTimeout = currentGeneralSettings.getRingingTimeoutInSeconds() != 0;

			ManagedLog.dTagged("SipService", "LIFECYCLE", "updateCallingRuleAndReadyMode() Adding calling rule for auto answer mode");

			// ".*" matches every number, so the ready mode applies to all calls not already
			// handled by the rules above.
			NativeInterface.sipManagerCallingRulesSetAutoAnswerModeForExpression(".*", autoAnswerMode, "", enableRingingTimeout);
		}

		if (enablePaging) {
			ManagedLog.d("SipService", "LIFECYCLE", "updateCallingRuleAndReadyMode() [LIFECYCLE] Adding calling rule for enable paging.");

			final SipTypes.AutoAnswerMode pagingAutoAnswerMode = SipTypes.AutoAnswerMode.ACCEPT;
			// Paging auto-accepts calls whose Call-Info or Alert-Info header carries
			// "answer-after=0".
			NativeInterface.sipManagerCallingRulesSetAutoAnswerModeOnSipHeaderForExpression("Call-Info", "answer-after=0", pagingAutoAnswerMode, "", false);
			NativeInterface.sipManagerCallingRulesSetAutoAnswerModeOnSipHeaderForExpression("Alert-Info", "answer-after=0", pagingAutoAnswerMode, "", false);
		}

		ManagedLog.dTagged("SipService", "LIFECYCLE", "updateCallingRuleAndReadyMode() Adding User Prefix");

		try {
			String userPrefix = settingsAccessor.readCurrentProfileStringValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.ACCOUNT_USER_PREFIX));

			ManagedLog.d("SipService", "updateCallingRuleAndReadyMode() userPrefix : " + userPrefix);

			if (!TextUtils.isEmpty(userPrefix)) {
				// Example with prefix "9": "9100" coming in is matched by "^9" and shortened to
				// "100", while "100" going out gets the prefix prepended.
				NativeInterface.sipManagerCallingRulesSetReplaceFirstStringRuleForIncoming(".*", "^" + userPrefix, "");
				NativeInterface.sipManagerCallingRulesSetPrependPrefixRuleForOutgoing(".*", userPrefix);
			}
		} catch (SettingsAccessor.NoCurrentProfileException e) {
			// no current profile: no user prefix to add
		} catch (Exceptions.SettingBaseException e) {
			ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, "SipService", e);
		}

		ManagedLog.dTagged("SipService", "LIFECYCLE", "updateCallingRuleAndReadyMode() Adding profile specific calling rules");

		SettingsTemplate settingsTemplate = SettingsTemplateRepository.getCurrentTemplate(settingsAccessor);

		try {
			// A missing template is reported, and only the template-specific rules are skipped.
			if (settingsTemplate == null)
				throw new ObjectNotAccessibleException("settingsTemplate");

			settingsTemplate.initializeTemplateSpecificCallingRules();
		} catch (ObjectNotAccessibleException e) {
			ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, "SipService", e);
		}

		NativeInterface.sipManagerCallingRulesDump();
	}

	private void onSipManagerStartResult(Intent intent) {
		ManagedLog.iTagged("SipService", "LIFECYCLE", "onSipManagerStartResult() result " + intent.getStringExtra("statusMessage"));

		// Every start result clears a pending dial, since a dial cannot survive a restart.
		isWaitingForDialResult = false;

		int statusCode = intent.getIntExtra("statusCode", -1);
		// The queue is told first; the lock handling below depends only on the status code.
		restartCommandQueue.onSipManagerStartResult(statusCode);

		// A missing statusCode extra reads as -1 and counts as a failure.
		if (statusCode != 0) {
			ManagedLog.eTagged("SipService", "LIFECYCLE", "onSipManagerStartResult() Could not start SipManager. Result code: " + statusCode);

			// 70013: EINVALIDOP, the SipManager is already running
			if (statusCode == SipTypes.SIP_MANAGER_ERROR_CODE_EINVALIDOP) {
				ManagedLog.i("SipService", "onSipManagerStartResult() result was EINVALIDOP (already running -> nothing to do)");
			} else {
				stopPermanentLocks();
			}
		} else {
			ManagedLog.i("SipService", "[WAKELOCK] onSipManagerStartResult() Starting background Wakelock and Wifilock if required...");

			// Locks and the OS keep-alive start only after the library has confirmed the start.
			startPermanentWakelock();
			startPermanentWifilock();

			startOsTimerBasedKeepAliveIfAvailable();

			ManagedLog.iTagged("SipService", "LIFECYCLE", "onSipManagerStartResult() Done!");
		}
	}

	private void startOsTimerBasedKeepAliveIfAvailable() {
		ManagedLog.i("SipService", "startOsTimerBasedKeepAliveIfAvailable()");

		// Any previous timer is cancelled first, so at most one keep-alive alarm exists.
		stopOsTimerBasedKeepAliveIfAvailable();

		int intervalInSeconds;

		try {
			SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();

			String keepAliveTypeString = settingsAccessor.readGlobalStringValue(SettingPaths.GlobalSettingPath.NETWORK_KEEP_ALIVE_TYPE);
			SipTypes.KeepAliveType keepAliveType = SipTypes.KeepAliveType.safeValueOf(keepAliveTypeString);
			ManagedLog.i("SipService", "startOsTimerBasedKeepAliveIfAvailable() keepAliveType:" + keepAliveType);

			// Only OS_TIMER uses this alarm; other types leave keep-alive to the native interval
			// set in retrieveAccountSettings.
			if (keepAliveType != SipTypes.KeepAliveType.OS_TIMER)
				return;

			ProfileUniqueIdentifier currentProfileId = settingsAccessor.readCurrentProfileUniqueId();
			ManagedLog.i("SipService", "startOsTimerBasedKeepAliveIfAvailable() currentProfileId:" + currentProfileId);

			if (currentProfileId.equals(ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID))
				return;

			final boolean preferredNetworkIncludesMobileConnection = settingsAccessor.readProfileBooleanValue(currentProfileId,
					SettingPaths.ProfileSettingPath.NETWORK_PREFERRED_USE_MOBILE_NETWORK);

			ManagedLog.i("SipService", "startOsTimerBasedKeepAliveIfAvailable() preferredNetworkIncludesMobileConnection: %b", preferredNetworkIncludesMobileConnection);

			// Same choice as in retrieveAccountSettings: mobile values only when the profile
			// prefers mobile and mobile is in use.
			boolean useMobileSettings = preferredNetworkIncludesMobileConnection && NetworkConnection.usesMobileNetwork();
			ManagedLog.i("SipService", "startOsTimerBasedKeepAliveIfAvailable() useMobileSettings:" + useMobileSettings);
			boolean useKeepAlive;

			if (useMobileSettings) {
				useKeepAlive = settingsAccessor.readProfileBooleanValue(currentProfileId, SettingPaths.ProfileSettingPath.NETWORK_USE_KEEP_ALIVE_MOBILE);
				intervalInSeconds = settingsAccessor.readProfileIntValue(currentProfileId, SettingPaths.ProfileSettingPath.NETWORK_KEEP_ALIVE_INTERVAL_MOBILE);
			} else {
				useKeepAlive = settingsAccessor.readProfileBooleanValue(currentProfileId, SettingPaths.ProfileSettingPath.NETWORK_USE_KEEP_ALIVE_WIFI);
				intervalInSeconds = settingsAccessor.readProfileIntValue(currentProfileId, SettingPaths.ProfileSettingPath.NETWORK_KEEP_ALIVE_INTERVAL_WIFI);
			}

			ManagedLog.i("SipService", "startOsTimerBasedKeepAliveIfAvailable() useKeepAlive:" + useKeepAlive);

			if (useKeepAlive) {
				// Example: an interval of 25 gives a repeating alarm every 25000 ms that calls
				// sendKeepAlive.
				keepAliveTimer = AlarmManagerBasedTimer.setRepeatingTimer("KeepAlive", intervalInSeconds * 1000, new AlarmManagerBasedTimer.OnTimeoutByAlarmManagerBasedTimerListener() {
					@Override
					public void onTimeoutByAlarmManagerBasedTimer() {
						sendKeepAlive();
					}
				});
			}
		} catch (Exceptions.SettingBaseException e) {
			// A failed read is logged, and no timer is created.
			ManagedLog.w("SipService", "startOsTimerBasedKeepAliveIfAvailable() Occurred SettingBaseException message:" + e.getMessage());
		}

	}

	private void stopOsTimerBasedKeepAliveIfAvailable() {
		ManagedLog.i("SipService", "stopOsTimerBasedKeepAliveIfAvailable()");

		// Does nothing when no timer exists; otherwise the timer is cancelled and dropped.
		if (keepAliveTimer != null) {
			keepAliveTimer.cancel();
			keepAliveTimer = null;
		}
	}

	/**
	 * Static so it can be evaluated against any SipStatus. The extra condition is always called,
	 * so others must not be null. Returns true if any single condition holds.
	 */
	public static boolean shouldRejectIncomingCallBecauseBusy(final SipStatus sipStatus, final boolean legacyCallIsActive, final RejectIncomingCallCondition others) {
		final int busyCallCount = sipStatus.getCallStatus().getBusyCallCountWithoutFilteredCalls();
		final int dialingCallCount = sipStatus.getCallStatus().getDialingCallCount();
		final int ringingCallCount = sipStatus.getCallStatus().getRingingCallCount();
		final int remoteHoldingCallCount = sipStatus.getCallStatus().getRemoteHoldingCallCount();
		final boolean hasConnectedToAnsweringMachineCall = sipStatus.getCallStatus().hasConnectedToAnsweringMachineCall();
		final boolean shouldRejectIncomingCallBecauseBusyOthers = others.shouldRejectIncomingCallBecauseBusyOthers(sipStatus);

		ManagedLog.d("SipService", "shouldRejectIncomingCallBecauseBusy() busyCallCount: %d, dialingCallCount: %d, ringingCallCount: %d, remoteHoldingCallCount: %d, hasConnectedToAnsweringMachineCall = %s, other: %s",
				busyCallCount, dialingCallCount, ringingCallCount, remoteHoldingCallCount, hasConnectedToAnsweringMachineCall, shouldRejectIncomingCallBecauseBusyOthers);

		// Example: maximum 1, one busy call, no dialing, hold, legacy or answering machine call,
		// and others false gives false. Two busy calls give true.
		return (busyCallCount > AGEphoneProfile.maximumActiveConversation() || dialingCallCount > 0 || remoteHoldingCallCount > 0 || legacyCallIsActive
				|| hasConnectedToAnsweringMachineCall || shouldRejectIncomingCallBecauseBusyOthers);
	}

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
        // Sound setup comes first, then the initial volumes, then the account and calling rules,
        // and finally the sound-system-initialized event.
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
        // The frames-per-buffer value is logged only with AUTOMATIC sample rate; otherwise 0 is
        // logged.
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

        AndroidAudioSettings androidAudioSettings = retrieveDefaultAndroidAudioSettings();
        androidAudioSettings.setAudioEngine(audioEngineVal);
        androidAudioSettings.setAudioManagerMode(audioManagerVal);
        androidAudioSettings.setAudioSource(audioSource);
        androidAudioSettings.setAudioSourceForOpensl(audioSourceForOpenSL);
        androidAudioSettings.setStream(audioStream);
        androidAudioSettings.setEncoding(audioEncoding);
        androidAudioSettings.setFrameLength(audioFrameLength);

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
        // A custom announcement file takes precedence. Otherwise the localized default asset is
        // loaded into a buffer.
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

        // The native memory of the audio settings is freed right after initialization.
        androidAudioSettings.delete();

        // On failure, an error intent goes through handleEvent, the locks are released, and -1007
        // goes to the queue as an add error. The method then returns without setting volumes or
        // adding an account.
        if (result != 0) {
            ManagedLog.eTagged("SipService", "LIFECYCLE", "initSoundSystemAndAddAccount() " + "Could not initialize sound system. Result code: " + result);

            String notificationText = StringFormatter.getString(R.string.could_not_initialize_sound_system_notification);
            String popupText = StringFormatter.getString(R.string.could_not_initialize_sound_system_popup);
            String logText = StringFormatter.getString(R.string.could_not_initialize_sound_system_log, result);
            ErrorIntent errorIntent = new ErrorIntent(result, ManagedLog.LogLevel.ERROR, ErrorManager.ErrorType.LOG_TYPE_SOUND,
                    notificationText, popupText, logText);
            handleEvent(errorIntent);

            stopPermanentLocks();

            restartCommandQueue.onAccountAddError(-1007);

            return true;
        }

        ManagedLog.iTagged("SipService", "LIFECYCLE", "initSoundSystemAndAddAccount() " + "Adjusting initial volume...");
        // 1.0 is used for both volumes when the stored values cannot be read.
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
        sipManagerSoundSetAndApplyVolume(initialVolumeMicrophone, initialVolumeSpeaker, "");

        // now initialize the settings for the call
        boolean accountHasBeenAdded = false;
        ProfileUniqueIdentifier currentProfileUniqueIdentifier = settings.readCurrentProfileUniqueId();
        // Without a profile, no account is added, and -1008 is reported below.
        if (currentProfileUniqueIdentifier == ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID)   {
            ManagedLog.eTagged("SipService", "LIFECYCLE", "initSoundSystemAndAddAccount() " + "No setting profile in use, will not add a SIP Account");
        }
        else	{
            boolean willAddAccount;
            // For wave recording, the account, the ringer-mode handling and the calling rules are
            // all skipped.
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
                // Reset right before the add; the add or registration event sets the new id.
                sipAccountId = -1;

                try {
                    boolean isEnable = settings.readCurrentProfileBooleanValue(settings.getIndexedPath(SettingPaths.ProfileSettingPath.ACCOUNT_IS_ENABLE));
                    ManagedLog.dTagged("SipService", "LIFECYCLE", "initSoundSystemAndAddAccount() " + "isEnable : "+ isEnable);

                    // A disabled account is not added, but the ringer mode and calling rules below
                    // are still applied.
                    if (isEnable) {
                        sipManagerAccountAdd(restartProfileSettingOverrides, additionalParams);

                        // Set after the call returns, even when sipManagerAccountAdd itself
                        // reported an add error; only the -1008 report below is skipped.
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
                // Any ringer mode other than normal, such as silent or vibrate, silences native
                // ringing.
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
            // Also reached for wave recording, so the queue learns that no account follows.
            restartCommandQueue.onAccountAddError(-1008);
        }

        ManagedLog.iTagged("SipService", "LIFECYCLE", "initSoundSystemAndAddAccount() " + "Firing EVENT_SOUND_SYSTEM_WAS_INITIALIZED...");
        ServiceEventIntent eventIntent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_SOUND_SYSTEM_WAS_INITIALIZED);
        // Sent through handleEvent, so custom handlers and notifications see it too.
        handleEvent(eventIntent);

        ManagedLog.iTagged("SipService", "LIFECYCLE", "initSoundSystemAndAddAccount() Done!");
        return true;
    }

    private void stopPermanentLocks() {
        ManagedLog.v("SipService", "[WAKELOCK] stopPermanentLocks() " + "Stopping permanent wakelock and wifilock...");
        // Shared by both start-failure paths and the sound-initialization failure.
        stopPermanentWakelock();
        stopPermanentWifilock();
    }

    private void onSipManagerStopResult(Intent intent) {
        String result = intent.getStringExtra("statusMessage");
        // After a stop, all reregister timers are cancelled and the map emptied; no account
        // remains to reregister.
        for (int accountId : timerForAccountReregister.keySet()) {
            timerForAccountReregister.get(accountId).cancel();
        }
        timerForAccountReregister.clear();

        // A missing statusCode reads as -1.
        int statusCode = intent.getIntExtra("statusCode", -1);
        ManagedLog.iTagged("SipService", "LIFECYCLE", "onSipManagerStopResult() result = %s", result);

        restartCommandQueue.onSipManagerStopResult(statusCode);
    }

    // ---------------------------------------------------------------------
    // handle intents from pjsip manager
    // ---------------------------------------------------------------------


    private void onAccountAddResult(Intent intent) {
        String result = intent.getStringExtra("statusMessage");
        int statusCode = intent.getIntExtra("statusCode", -1);
        // A missing flag counts as "will register", so the cycle then waits for a registration
        // event.
        boolean accountWillRegister = intent.getBooleanExtra("accountWillRegister", true);

        ManagedLog.iTagged("SipService", "LIFECYCLE", "onAccountAddResult() result = %s, willRegister = %b", result, accountWillRegister);

        // An error ends the restart cycle with that code. A success with registration pending does
        // nothing here, and the cycle ends later in onAccountRegistrationSuccessful or
        // onAccountUnregister.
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

        // Reported on every successful registration, including re-registrations.
        restartCommandQueue.onAccountAddResult(0);
        if (!enableAlarmManagerForReregister) return;

        AccountStatus accountStatus = AccountStatus.readFromIntent(intent);
        AccountData accountData[] = accountStatus.getData();
        // Example: expires 600 sets an alarm after 600000 ms that calls the reregister-if-timeout
        // method with 600.
        for (AccountData anAccountData : accountData) {
            int expires = anAccountData.getExpires();
            setTimerForAccountReregister(anAccountData.getAccountId(), expires);
        }
    }

    private void onAccountUnregister(Intent intent) {
        boolean isError = intent.getBooleanExtra("isError", true);
        boolean enableAlarmManagerForReregister = AGEphoneProfile.enableAlarmManagerForReregister();

        ManagedLog.iTagged("SipService", "LIFECYCLE", "onAccountUnregister() [WAKELOCK] isError:%b, enableAlarmManagerForReregister:%b", isError, enableAlarmManagerForReregister);

        // A regular unregister that is not an error leaves the queue and timers alone.
        if (!isError) return;

        // An error unregister ends the restart cycle with -1005.
        restartCommandQueue.onAccountAddResult(-1005);
        if (!enableAlarmManagerForReregister) return;
        // Defaults to 0, and setTimerForAccountReregister creates no timer for a value of 0 or
        // less.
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
        // Only the index is kept; the account id is logged.
        lastServerIndex = serverIndex;
    }

    private void setTimerForAccountReregister(int accountId, final int triggerInSec) {
        ManagedLog.i("SipService", "setTimerForAccountReregister() [WAKELOCK] accountId:%s, triggerInSec:%s", accountId, triggerInSec);

        AlarmManagerBasedTimer currentAccountTimer = timerForAccountReregister.get(accountId);
        if (currentAccountTimer != null) {
            ManagedLog.i("SipService", "setTimerForAccountReregister() [WAKELOCK] Cancel old timer.");
            // The old timer is cancelled but stays in the map when no new one replaces it.
            currentAccountTimer.cancel();
        }

        final String wakelockId = String.format("WakeLockForAccountReregister@%s", accountId);

        //when event is engine stop then timerForAccountReregister is cleared (but it is not null)
        if (triggerInSec > 0) {
            AlarmManagerBasedTimer timer = AlarmManagerBasedTimer.setTimer("AccountReregister" + accountId, triggerInSec * 1000, new AlarmManagerBasedTimer.OnTimeoutByAlarmManagerBasedTimerListener() {
                @Override
                public void onTimeoutByAlarmManagerBasedTimer() {
                    // On timeout, a wakelock for the next 60 s is taken first, so the device stays
                    // awake while reregistering.
                    startWakelockForAccountReregister(wakelockId);
                    sipManagerAccountReregisterAllAccountsIfTimeout(triggerInSec, false);
                }
            });
            timerForAccountReregister.put(accountId, timer);
        }

        // Releases any wakelock left from an earlier timeout for this account.
        WakelockForCriticalOperation.releaseAndDestroyWakelock(wakelockId);
    }

    /**
     * Protected hook for subclasses; receiveIntent calls it for the foreground-entering event.
     */
    protected void onApplicationEnteringForeground() {
        ManagedLog.dTagged("SipService", "LIFECYCLE", "onApplicationEnteringForeground()");
        // Nothing to do here
    }

    /**
     * Protected hook for subclasses, called for the foreground-leaving event.
     */
    protected void onApplicationLeavingForeground() {
        ManagedLog.dTagged("SipService", "LIFECYCLE", "onApplicationLeavingForeground()");
        // Nothing to do here
    }

    // CALL handling
    //--------------
    private void onOverallCallStateChanged(CallStatus.OverallCallState newCallState, CallStatus.OverallCallState oldCallState) {
        ManagedLog.d("SipService", "onOverallCallStateChanged() newState = %s, oldState = %s", newCallState, oldCallState);
        // Only called when the state differs. Leaving IDLE starts the call environment, entering
        // IDLE stops it, and transitions such as RINGING to TALKING do nothing.
        if (oldCallState == CallStatus.OverallCallState.OVERALL_CALL_STATE_IDLE) {
            onCallEnvironmentStarted();
        } else if (newCallState == CallStatus.OverallCallState.OVERALL_CALL_STATE_IDLE) {
            onCallEnvironmentStopped();
        }
    }

    private void prepareMediaSession() {
        ManagedLog.d("SipService", "prepareMediaSession()");
        // The session is fully configured and activated before it is assigned to the field.
        MediaSessionCompat tmpMediaSession = new MediaSessionCompat(ApplicationBase.getContext(), "SipService");
        tmpMediaSession.setCallback(mediaSessionCallback);
        // Both flags route media buttons and transport controls to mediaSessionCallback.
        tmpMediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        tmpMediaSession.setActive(true);

        mediaSession = tmpMediaSession;
    }

    private void releaseMediaSession() {
        ManagedLog.i("SipService", "releaseMediaSession()");
        // Does nothing when no session exists.
        if (mediaSession != null) {
            mediaSession.release();
            mediaSession = null;
        }
    }

    protected void onCallEnvironmentStarted() {
        ManagedLog.d("SipService", "onCallEnvironmentStarted()");

        // Registered when the call environment starts and unregistered only when the overall state
        // returns to IDLE.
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

        // unregisterReceiver throws for a receiver that is not registered, so this must follow
        // onCallEnvironmentStarted; onOverallCallStateChanged ensures that order.
        unregisterReceiver(screenOffEventReceiver);
    }

    private void startWakelockForAccountReregister(final String wakelockId) {
        try {
            // If a lock with this id already exists, for example from a timeout less than 60 s
            // ago, no new lock is taken; reregistration still runs.
            WakelockForCriticalOperation wakelockForCriticalOperation = WakelockForCriticalOperation.createWakelockForCriticalOperation(wakelockId);
            wakelockForCriticalOperation.acquire();
            // release the wakelock after WAKELOCK_DURATION_IN_SEC_FOR_ACCOUNT_REREGISTER seconds on the main thread
            Handler handler = new Handler(Looper.getMainLooper());
            // The release is posted to the main looper after 60000 ms, independent of when
            // reregistration finishes.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WakelockForCriticalOperation.releaseAndDestroyWakelock(wakelockId);
                }
            }, WAKELOCK_DURATION_IN_SEC_FOR_ACCOUNT_REREGISTER * 1000L);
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

        // Replays postponed calls by function name; only the two names handled below are known.
        for (Pair<String, Object[]> stringPair : mockList) {
            function = stringPair.first;
            data = stringPair.second;
            ManagedLog.v("SipService", "handling postponed function (%s)", function);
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
        // Holds -1 until an account is added or registered.
        return sipAccountId;
    }

    // -----------------------------------------------------------------------
    // methods
    // -----------------------------------------------------------------------

    public ObjectMap<SettingPaths.ProfileSettingPath> getCurrentAccountProfileSettingOverrides()
    {
        return currentAccountProfileSettingOverrides;
    }

    public Bundle getCurrentAccountAdditionalParams()
    {
        // Null until an account add stores parameters; reset by sipManagerStart and by a remove
        // result for the current account.
        return currentAccountAdditionalParams;
    }

    @Override
    public void addCustomEventHandler(ActivityBroadcastReceiver.CustomServiceEventHandler customIntentHandler)
    {
        // Handlers added here are consulted in handleEvent and cleared in destroy.
        customEventHandlerCollection.addListener(customIntentHandler);
    }

    @Override
    public void removeCustomEventHandler(ActivityBroadcastReceiver.CustomServiceEventHandler customIntentHandler)
    {
        customEventHandlerCollection.removeListener(customIntentHandler);
    }

    private void addStartupAttempt()
    {
        ManagedLog.vTagged("SipService", "StartupAttemptLimit", "adding startup attempt...");

        SharedPreferences sharedPreferences =
                this.getSharedPreferences("SipService", DeviceInfo.getModeForSharedPreferences());
        // The count is read, raised by one and written back.
        int currentStartupAttempt = sharedPreferences.getInt("StartupAttempt", 0);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("StartupAttempt", currentStartupAttempt + 1);
        // commit writes synchronously, so the count is stored before start work begins and
        // survives a crash right after.
        editor.commit();
    }

    private void clearStartupAttempts()
    {
    	SipService.clearStartupAttempts(this);
    }

    /**
     * Clears the save data stored in the shared preferences regarding the count of startup attempts.
     * @param context The Android context for current component to be able to retrieve an instance of the shared preferences.
     */
    public static void clearStartupAttempts(Context context)
    {
        ManagedLog.iTagged("SipService", "LIFECYCLE", "[STARTUP_ATTEMPTS] clearStartupAttempts() Clearing startup attempts...");

        int mode = DeviceInfo.getModeForSharedPreferences();
        if (null == context)
        {
            ManagedLog.eTagged("SipService", "LIFECYCLE", "[STARTUP_ATTEMPTS] clearStartupAttempts() No valid context.");
            return;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences("SipService", mode);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The reset also uses commit, so it is on disk before the caller continues.
        editor.putInt("StartupAttempt", 0);
        editor.commit();
    }

    private boolean didStartupAttemptsExceedLimit()
    {
    	return SipService.didStartupAttemptsExceedLimit(this);
    }

    /**
     * Retrieves the save data stored in the shared preferences regarding the count of startup attempts and compares it to a defined limit.
     * @param context The Android context for current component to be able to retrieve an instance of the shared preferences.
     * @return true if the count of startup attempts exceeded the defined limit, false otherwise.
     */
    public static boolean didStartupAttemptsExceedLimit(Context context)
    {
        int mode = DeviceInfo.getModeForSharedPreferences();
        if (null == context)
        {
            ManagedLog.eTagged("SipService", "LIFECYCLE", "[STARTUP_ATTEMPTS] didStartupAttemptsExceedLimit() No valid context.");
            return false;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences("SipService", mode);

        int startupAttempts = sharedPreferences.getInt("StartupAttempt", 0);
        boolean didExceedLimit = startupAttempts > STARTUP_ATTEMPTS_LIMIT;

        ManagedLog.iTagged("SipService", "LIFECYCLE", "[STARTUP_ATTEMPTS] didStartupAttemptsExceedLimit() startupAttempts = " + startupAttempts + ", limit = " + STARTUP_ATTEMPTS_LIMIT + ", didExceedLimit = " + didExceedLimit);

        return didExceedLimit;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent)
    {
        // Only logs; the service itself keeps running.
        ManagedLog.d("SipService", "onTaskRemoved()");

        super.onTaskRemoved(rootIntent);
    }

    @Override
    public SipService getService() { return this; }

    @Override
    public boolean isValid() { return true; }

    @Override
    public void onGlobalAccessActivation() {}

    @Override
    public void onGlobalAccessDeactivation() {}

    /**
     * Provides the current connectivity status, or NOT_CONNECTED if there is no connectivity manager.
     * @return current connectivity status
     */
    @Override
    public ServiceConnectivityManager.ConnectivityStatus getCurrentConnectivityStatus()
    {
        // NOT_CONNECTED is returned when no connectivity manager exists, that is before onCreate
        // or after dispose.
        ServiceConnectivityManager.ConnectivityStatus connectivityStatus = ServiceConnectivityManager.ConnectivityStatus.NOT_CONNECTED;

        if (null != serviceConnectivityManager)
        {
            connectivityStatus = serviceConnectivityManager.getCurrentConnectivityStatus();
        }

        return connectivityStatus;
    }

    /**
     * Adds a new listener for Connectivity Change events.
     * @param connectivityChangeListener the listener to be added
     * @return true in case the listener has been added, false otherwise
     */
    @Override
    public boolean addConnectivityChangeListener(ServiceConnectivityManager.ConnectivityChangeListener connectivityChangeListener)
    {
        // Returns false when no connectivity manager exists.
        boolean wasListenerAdded = false;

        if (null != serviceConnectivityManager)
        {
            wasListenerAdded = serviceConnectivityManager.addConnectivityChangeListener(connectivityChangeListener);
        }

        return wasListenerAdded;
    }

    /**
     * Removes a listener for ConnectivityChange events.
     * @param connectivityChangeListener the listener to be removed
     * @return true in case the listener has been removed, false otherwise
     */
    @Override
    public boolean removeConnectivityChangeListener(ServiceConnectivityManager.ConnectivityChangeListener connectivityChangeListener)
    {
        // Returns false when no connectivity manager exists.
        boolean wasListenerRemoved = false;

        if (null != serviceConnectivityManager)
        {
            wasListenerRemoved = serviceConnectivityManager.removeConnectivityChangeListener(connectivityChangeListener);
        }

        return wasListenerRemoved;
    }

    @Override
    public PendingIntent getServiceStateNotificationContent()
    {
        PendingIntent pendingIntent;

        Intent startMainActivityIntent;
        // When the profile does not allow opening the app, an empty Intent is wrapped instead.
        if (AGEphoneProfile.canSipServiceStateNotificationOpenAGEphone())
        {
            startMainActivityIntent = ApplicationBase.retrieveIntentToStartMainActivity();
        }
        else
        {
            // empty intent, the notification opens nothing
            startMainActivityIntent = new Intent();
        }

        pendingIntent = NotificationManager.createUniquePendingIntentForActivity(startMainActivityIntent);

        return pendingIntent;
    }

    @Override
    public PendingIntent getMissedCallNotificationContent()
    {
        // open the history tab when the user taps on the notification
        Intent startMainActivityIntent = ApplicationBase.retrieveIntentToStartMainActivity(CustomTabHost.TabType.HISTORY, ApplicationBase.SUB_VIEW_DEFAULT, "missedCallNotification");

        // NotificationManager creates the PendingIntent from the built activity intent.
        return NotificationManager.createUniquePendingIntentForActivity(startMainActivityIntent);
    }

    @Override
    public PendingIntent getIncomingCallNotificationContent(CallDataProvider callData)
    {
        // The incoming-call data is not used; each incoming notification opens the plain main
        // activity.
        Intent startMainActivityIntent = ApplicationBase.retrieveIntentToStartMainActivity();
        return NotificationManager.createUniquePendingIntentForActivity(startMainActivityIntent);
    }

    @Override
    public PendingIntent getIncomingCallNotificationFullScreenContent(CallDataProvider callData)
    {
        // The full-screen variant passes "incomingCall" to the main activity intent.
        Intent startMainActivityIntent = ApplicationBase.retrieveIntentToStartMainActivity("incomingCall");

         return NotificationManager.createUniquePendingIntentForActivity(startMainActivityIntent);
    }

    @Override
    public PendingIntent getIncomingCallNotificationActionAcceptContent(CallDataProvider callData)
    {
        // Sent as a broadcast command that receiveIntent handles as an accept with the
        // showMainActivityAfterAcceptCall flag.
        ActivityCommandIntent acceptIntent = new ActivityCommandIntent(MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_ACCEPT_WITH_RESPONSE_CODE_OK);
        acceptIntent.putExtra("callId", callData.getCallId());
        acceptIntent.putExtra("showMainActivityAfterAcceptCall", true);

        // Request code 0 with FLAG_UPDATE_CURRENT: a newer notification for this command type
        // updates the extras of the existing PendingIntent, so the button carries the latest
        // callId.
        return PendingIntent.getBroadcast(this, 0, acceptIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public PendingIntent getIncomingCallNotificationActionHangupContent(CallDataProvider callData)
    {
        ActivityCommandIntent rejectIntent = new ActivityCommandIntent(MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_HANGUP);
        rejectIntent.putExtra("callId", callData.getCallId());

        // Same rule as the accept action: the latest call's id replaces the earlier one.
        return PendingIntent.getBroadcast(this, 0, rejectIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

	@Override
	public PushStatus getPushStatus() {
		// Read from the registrar of the push type configured now.
		return PushType.readCurrent().getRegistrar().getPushStatus();
	}
    
	@Override
	public void triggerPushRegister() {
		ManagedLog.dTagged("SipService", "PUSH_NOTIFICATION", "triggerPushRegister()");
	    // Re-registration goes to the push type configured at call time.
	    PushType.readCurrent().getRegistrar().triggerRegister();
	}

    /**
     * Watchdog: each monitored command must be confirmed within 10 s, otherwise the process is
     * killed. Checks run as Runnables on the main looper.
     */
    private class UnansweredCommandHandler implements Runnable
    {
        /**
         * 10 * 1000 ms; a check fires this long after each monitored send.
         */
        private static final long MAXIMUM_ANSWER_DELAY_IN_MS = 10 * 1000; // 10 seconds

        /**
         * For each command type, a FIFO list of send times; each confirmation removes the oldest
         * entry.
         */
        private Map<MessagingTypes.CommandType, LinkedList<Long>> mappingUnansweredCommandToCreationTime = new HashMap<MessagingTypes.CommandType, LinkedList<Long>>();

        private Handler handler = new Handler(Looper.getMainLooper());

        /**
         * Empties the map and removes every pending check.
         */
        public void disposeUnansweredCommands()
        {
            mappingUnansweredCommandToCreationTime.clear();
            handler.removeCallbacks(this);
        }

        public void startCommandMonitoringIfApplicable(ActivityCommandIntent commandIntent)
        {
            MessagingTypes.CommandType commandType = commandIntent.getCommandType();

            // Only the five types listed in isCommandTypeMonitored are tracked.
            if (!isCommandTypeMonitored(commandType))
            {
                // this is not a monitored command type
                return;
            }

            LinkedList<Long> list = mappingUnansweredCommandToCreationTime.get(commandType);

            if (list == null)
            {
                list = new LinkedList<Long>();
                mappingUnansweredCommandToCreationTime.put(commandType, list);
            }

            // One check is posted per send, so several checks may be pending at once.
            list.addLast(System.currentTimeMillis());

            ManagedLog.v("SipService", "[COMMAND_MONITORING] starting to monitor confirmation of command (%s)", commandType.toString());

            handler.postDelayed(this, MAXIMUM_ANSWER_DELAY_IN_MS);
        }

        public void handleAnsweredCommand(Intent eventIntent)
        {
            MessagingTypes.EventType eventType = (MessagingTypes.EventType) eventIntent.getSerializableExtra("eventType");

            // Turns the result event back into the command it confirms.
            MessagingTypes.CommandType commandType = retrieveCommandTypeForCommandResultEvent(eventType);

            if (commandType == null)
            {
                ManagedLog.w("SipService", "[COMMAND_MONITORING] we received an event as command confirmation that is not handled by us (eventType: %s)", String.valueOf(eventType));
                return;
            }

            // Confirmations for unmonitored commands are ignored.
            if (!isCommandTypeMonitored(commandType))
            {
                // just ignore this event, we are currently not monitoring confirmation for this command
                return;
            }

            LinkedList<Long> list = mappingUnansweredCommandToCreationTime.get(commandType);

            if (list == null)
            {
                ManagedLog.w("SipService", "[COMMAND_MONITORING] we received an event as command confirmation which was not added before (eventType: %s, commandType:%s)", eventType.toString(), commandType.toString());
                return;
            }

            ManagedLog.v("SipService", "[COMMAND_MONITORING] monitored command confirmation received (eventType: %s, commandType:%s)", eventType.toString(), commandType.toString());

            // poll removes the oldest send time, pairing confirmations with sends in FIFO order.
            Long value = list.poll();

            if (value == null)
            {
                ManagedLog.w("SipService", "[COMMAND_MONITORING] the list was empty");
            }
        }

        @Override
        public void run()
        {
            ManagedLog.v("SipService", "[COMMAND_MONITORING] checking for missing command confirmations...");

            long currentTime = System.currentTimeMillis();

            // Example: a hangup sent at time t and never confirmed is found by the check posted
            // for it at t + 10000. The difference 10000 ≥ 10000 triggers handleUnansweredCommand.
            // Confirmed sends were already polled away.
            for (Map.Entry<MessagingTypes.CommandType, LinkedList<Long>> entry : mappingUnansweredCommandToCreationTime.entrySet())
            {
                for (Long value : entry.getValue())
                {
                    long diff = currentTime - value;

                    if (diff >= MAXIMUM_ANSWER_DELAY_IN_MS)
                    {
                        ManagedLog.w("SipService", "[COMMAND_MONITORING] command %s was not confirmed!", entry.getKey().toString());

                        // The map is changed during iteration, so the method returns immediately
                        // to avoid continuing over the changed map.
                        mappingUnansweredCommandToCreationTime.remove(entry.getKey());
                        handleUnansweredCommand();
                        return;
                    }
                }
            }

            ManagedLog.vTagged("SipService", "COMMAND_MONITORING", "... everything is ok");
        }

        private boolean isCommandTypeMonitored(MessagingTypes.CommandType commandType)
        {
            // Only hangup, hang up all, redirect and the two rejects are monitored.
            switch (commandType)
            {
                case COMMAND_SIP_MANAGER_CALL_HANGUP:
                case COMMAND_SIP_MANAGER_CALL_HANGUP_ALL:
                case COMMAND_SIP_MANAGER_CALL_REDIRECT:
                case COMMAND_SIP_MANAGER_CALL_REJECT_WITH_RESPONSE_CODE_BUSY:
                case COMMAND_SIP_MANAGER_CALL_REJECT_WITH_RESPONSE_CODE_DECLINE:
                    return true;
                default:
                    return false;
            }
        }

        private MessagingTypes.CommandType retrieveCommandTypeForCommandResultEvent(MessagingTypes.EventType eventType)
        {
            // Maps many more result events than are monitored; an unmapped event returns null, and
            // the caller logs a warning.
            switch (eventType)
            {
                case EVENT_CMD_ON_START_RESULT:
                    return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_START;

                case EVENT_CMD_ON_STOP_RESULT:
                    return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_STOP;

                case EVENT_CMD_ON_RESTART_RESULT:
                    return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_RESTART;

                case EVENT_CMD_ON_ACCOUNT_ADD_RESULT:
                    return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_ACCOUNT_ADD;

                case EVENT_CMD_ON_CALL_DIAL_RESULT:
                    return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_DIAL;

                case EVENT_CMD_ON_CALL_HANGUP_RESULT:
                    return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_HANGUP;

                case EVENT_CMD_ON_CALL_HANGUP_ALL_RESULT:
                    return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_HANGUP_ALL;

                case EVENT_CMD_ON_CALL_REDIRECT_RESULT:
                    return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_REDIRECT;

                case EVENT_CMD_ON_CALL_SEND_DTMF_RESULT:
                    return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_SEND_DTMF;

                case EVENT_CMD_ON_CALL_ACCEPT_WITH_RESPONSE_CODE_OK_RESULT:
                    return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_ACCEPT_WITH_RESPONSE_CODE_OK;

                case EVENT_CMD_ON_CALL_REJECT_WITH_RESPONSE_CODE_BUSY_RESULT:
                    return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_REJECT_WITH_RESPONSE_CODE_BUSY;

                case EVENT_CMD_ON_CALL_REJECT_WITH_RESPONSE_CODE_DECLINE_RESULT:
                    return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_REJECT_WITH_RESPONSE_CODE_DECLINE;

                case EVENT_CMD_ON_CALL_ANSWER_WITH_RESPONSE_CODE_CUSTOM_RESULT:
                    return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_ANSWER_WITH_RESPONSE_CODE_CUSTOM;

                case EVENT_CMD_ON_CALL_IGNORE_RESULT:
                    return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_IGNORE;

                case EVENT_CMD_ON_CALL_CONNECT_TO_ANSWERING_MACHINE_RESULT:
                    return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_CONNECT_TO_ANSWERING_MACHINE;

                case EVENT_CMD_ON_CALL_CONNECT_TO_ANNOUNCE_RESULT:
                    return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_CONNECT_TO_ANNOUNCE;

                case EVENT_CMD_ON_CALL_CONNECT_TO_OPERATOR_RESULT:
                    return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_CONNECT_TO_OPERATOR;

                case EVENT_CMD_ON_CALL_CONNECT_TO_SCRIPT_RESULT:
                    return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_CONNECT_TO_SCRIPT;

                case EVENT_CMD_ON_CALL_HOLD_RESULT:
                    return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_HOLD;

                case EVENT_CMD_ON_CALL_HOLD_ALL_EXCEPT_RESULT:
                    return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_HOLD_ALL_EXCEPT;

                case EVENT_CMD_ON_CALL_UNHOLD_RESULT:
                    return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_UNHOLD;

                case EVENT_CMD_ON_CALL_TRANSFER_RESULT:
                    return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_TRANSFER;

                case EVENT_CMD_ON_CALL_BLIND_TRANSFER_RESULT:
                    return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_BLIND_TRANSFER;

                case EVENT_CMD_ON_ZRTP_VERIFY_REMOTE_ENDPOINT_RESULT:
                    return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_ZRTP_VERIFY_REMOTE_ENDPOINT;

                case EVENT_CMD_ON_ZRTP_UNVERIFY_REMOTE_ENDPOINT_RESULT:
                    return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_ZRTP_UNVERIFY_REMOTE_ENDPOINT;

                case EVENT_CMD_ON_ZRTP_ENROLL_TO_PBX_RESULT:
                    return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_ZRTP_ENROLL_TO_PBX;

                case EVENT_CMD_ON_ZRTP_UNENROLL_FROM_PBX_RESULT:
                    return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_ZRTP_UNENROLL_FROM_PBX;

                case EVENT_CMD_ON_ZRTP_GET_LIST_OF_ENROLLED_PBXS_RESULT:
                    return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_ZRTP_GET_LIST_OF_ENROLLED_PBXS;

                case EVENT_CMD_ON_SOUND_START_RECORDING_WAVE_FILE_RESULT:
                    return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_SOUND_START_RECORDING_WAVE_FILE;

                case EVENT_CMD_ON_SOUND_STOP_RECORDING_WAVE_FILE_RESULT:
                    return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_SOUND_STOP_RECORDING_WAVE_FILE;

                case EVENT_CMD_ON_SOUND_START_PLAYING_WAVE_FILE_RESULT:
                    return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_SOUND_START_PLAYING_WAVE_FILE;

                case EVENT_CMD_ON_SOUND_STOP_PLAYING_WAVE_FILE_RESULT:
                    return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_SOUND_STOP_PLAYING_WAVE_FILE;

                case EVENT_CMD_ON_SOUND_SET_AND_APPLY_VOLUME_RESULT:
                    return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_SOUND_SET_AND_APPLY_VOLUME;

                case EVENT_CMD_ON_SOUND_START_PLAYING_RINGTONE_RESULT:
                	return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_SOUND_START_PLAYING_RINGTONE;

                case EVENT_CMD_ON_SOUND_STOP_PLAYING_RINGTONE_RESULT:
                	return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_SOUND_STOP_PLAYING_RINGTONE;

                default:
                    return null;
            }
        }

        private void handleUnansweredCommand()
        {
            ManagedLog.w("SipService", "[COMMAND_MONITORING] [TIMEOUT] Restarting service by killing process.");

            // Pending checks and timestamps are cleared before the process kills itself.
            handler.removeCallbacks(this);
            mappingUnansweredCommandToCreationTime.clear();

            // Ends the process at once; no teardown in destroy runs.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Collects the listeners' flags during a settings batch and acts on them once when the batch
     * finishes.
     */
    private class SettingChangesFinishedHandler implements SettingsAccessor.SettingChangesFinishedListener
    {
        private boolean restartLibraryOnSettingChangesFinished   = false;

        private boolean resetVolumesOnSettingChangesFinished     = false;

        private boolean resetReadyModeOnSettingChangesFinished   = false;

        @Override
        public void onSettingChangesFinished(ReturnParameters.BooleanReturnParameter shouldRemainRegistered)
        {
            ManagedLog.v("SipService", "[SETTINGS_UPDATED_RESTART] onSettingChangesFinished() restartLibraryOnSettingChangesFinished = %s, resetVolumesOnSettingChangesFinished = %s, resetReadyModeOnSettingChangesFinished = %s", restartLibraryOnSettingChangesFinished, resetVolumesOnSettingChangesFinished, resetReadyModeOnSettingChangesFinished);

            // Keeps this listener registered for later batches.
            shouldRemainRegistered.set(true);

            // A restart wins over a ready-mode reset: the ready-mode flag is cleared either way
            // below. initSoundSystemAndAddAccount rebuilds the calling rules when it adds the
            // account.
            if(restartLibraryOnSettingChangesFinished)
            {
                if(null != serviceConnectivityManager)
                {
                    // network profile settings changed, this may affect currently used network
                    SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();

                    CurrentNetworkSettings currentNetworkSettings = new CurrentNetworkSettings(settingsAccessor);
                    CurrentNetworkSettings.PreferredNetworkDescription preferredNetworkDescription;

                    // The network stays locked to the preferred description only when the profile
                    // forbids use outside it; otherwise ANY is set.
                    if(NetworkProfileInteraction.isCurrentProfileLockingUsageOutsidePreferredNetwork())
                    {
                        preferredNetworkDescription = currentNetworkSettings.getPreferredNetworkDescription();
                    }
                    else
                    {
                        // if profile allows usage outside preferred network, no network must be locked
                        preferredNetworkDescription = CurrentNetworkSettings.PreferredNetworkDescription.ANY;
                    }

                    serviceConnectivityManager.updatePreferredNetworkDescription(preferredNetworkDescription, true);
                }

                // Sends the restart broadcast, then clears the flag for the next batch.
                sipManagerRestartBecauseSettingsDidChange();
                restartLibraryOnSettingChangesFinished = false;
            }
            else if(resetReadyModeOnSettingChangesFinished)
            {
                updateCallingRuleAndReadyMode();
            }

            resetReadyModeOnSettingChangesFinished = false;

            // Volumes are reapplied independently of a restart, from the values stored now.
            if(resetVolumesOnSettingChangesFinished)
            {
                resetVolumesOnSettingChangesFinished = false;
                SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();

                try
                {
                    float volumeMicrophone = settingsAccessor.readGlobalFloatValue(settingPathVolumeMicrophone);
                    float volumeSpeaker = settingsAccessor.readGlobalFloatValue(settingPathVolumeSpeaker);
                    sipManagerSoundSetAndApplyVolume(volumeMicrophone, volumeSpeaker, "");
                }
                catch (Exceptions.SettingBaseException settingException)
                {
                    ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, "SipService", settingException);
                }
            }
        }
    }

    /**
     * Represents a condition that can be checked for incoming call rejection.
     *
     * Hook for further busy conditions supplied by the caller. It is always called, so it must not
     * be null.
     */
    public interface RejectIncomingCallCondition
    {
        /**
         * Returns whether an incoming call should be rejected because of other calls.
         * @param sipStatus current status of calls.
         * @return true if the incoming call should be rejected, false otherwise.
         */
        boolean shouldRejectIncomingCallBecauseBusyOthers(SipStatus sipStatus);
    }
}
