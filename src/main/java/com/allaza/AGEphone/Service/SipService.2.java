package com.allaza.AGEphone.Service;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Activity.SipStatus.SipStatus;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.InitializationManager;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.NetworkConnection;
import com.allaza.AGEphone.Helper.VibrationTimer;
import com.allaza.AGEphone.Helper.WakelockForCriticalOperation;
import com.allaza.AGEphone.JNI.NativeInterface;
import com.allaza.AGEphone.JNI.NativeSoundListener;
import com.allaza.AGEphone.Messaging.MessagingTypes;
import com.allaza.AGEphone.Messaging.ServiceEventIntent;
import com.allaza.AGEphone.Service.ThirdParty.ThirdPartyInterface;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.AGEphone.Settings.SettingsAccessor;

public class SipService extends Service implements GlobalClassAccess.SipServiceInterface, ApplicationBase.ApplicationUserInterface {

    private static final String LOG_TAG = "SipService";

    private VibrationTimer vibrationTimer;
    private SipServiceBroadcastReceiver serviceBroadcastReceiver = null;

    private WakelockForCriticalOperation permanentWakeLock;

    private WifiManager.WifiLock permanentWifiLock;

    private ServiceConnectivityManager serviceConnectivityManager;

    /**
     * Both are replaced with fresh instances in dispose(), so holders of old references keep stale
     * status.
     */
    public SipStatus currentSipStatus = new SipStatus();
    public SipStatus lastSipStatus = new SipStatus();

    /** If the service is already started. */
    private boolean isServiceStarted = false;

    /**
     * the reference identifier of the account that is pending
     */
    public String pendingAccountReferenceIdentifier;

    /**
     * Null until the service state is created; dispose() dereferences it.
     */
    private SipServiceState sipServiceState = null;

    /**
     * the queue that handles the restart commands for the SIP manager
     */
    protected SipManagerRestartCommandQueue restartCommandQueue = new SipManagerRestartCommandQueue();

    /** If the service should be used as provider for GlobalClassAccess. */
    private boolean useForGlobalClassAccess = true;

    private UnansweredCommandHandler unansweredCommandHandler = new UnansweredCommandHandler();

    /**
     * Starts the permanent wakelock if it is not already acquired.<br>
     * If it is already acquired it will not be acquired again.
     */
    private void startPermanentWakelock() {
        try {
            SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();
            if (settingsAccessor.readGlobalBooleanValue(SettingPaths.GlobalSettingPath.GENERAL_USE_WAKE_LOCK)) {
                // The lock is created and acquired only once. Later calls leave the held lock
                // alone.
                if (this.permanentWakeLock == null) {
                    try {
                        ManagedLog.v(LOG_TAG, "[WAKELOCK] startPermanentWakelock() Creating permanent Wakelock...");
                        this.permanentWakeLock = WakelockForCriticalOperation.createWakelockForCriticalOperation("SipServicePermanentWakeLock");
                    } catch (WakelockForCriticalOperation.WakelockAlreadyExistsException e) {
                        ManagedLog.e(LOG_TAG, "[WAKELOCK] startPermanentWakelock() Could not create WakelockForCriticalOperation: " + e.getMessage());
                        // A lock with this id already exists, so nothing is acquired and
                        // permanentWakeLock stays null.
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
                // With the setting off, any held lock is released, so calling again after the
                // setting changes applies it.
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
        if (this.permanentWakeLock != null) {
            ManagedLog.v(LOG_TAG, "[WAKELOCK] stopPermanentWakelock() Releasing permanent Wakelock...");
            this.permanentWakeLock.release();
            ManagedLog.v(LOG_TAG, "[WAKELOCK] stopPermanentWakelock() Destroying permanent Wakelock...");
            // The id is read before the field is cleared. The lock is released directly and then
            // released and destroyed through the registry by id.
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

                // The lock is needed only when Wi-Fi is the active network and the profile does
                // not restrict registration to a preferred network that is not Wi-Fi. Example:
                // Wi-Fi active, restriction on, Wi-Fi not preferred, so no lock is taken.
                if (wifiNetworkIsCurrentActiveNetwork && (!onlyRegisterInPreferredNetworkIsEnabled || isOnlyPreferredNetwork)) {
                    shouldUsePermanentWifiLock = true;
                }

                if (shouldUsePermanentWifiLock) {
                    ManagedLog.v(LOG_TAG, "[WAKELOCK] startPermanentWifilock() Current connection supports wifilock, will acquire permanent wifilock...");
                    if (this.permanentWifiLock != null) {
                        // The held lock is released before the reference is replaced, otherwise
                        // the old lock would stay held with nothing left to release it.
                        ManagedLog.v(LOG_TAG, "[WAKELOCK] startPermanentWifilock() Will release any existing permanent wifilock first...");
                        stopPermanentWifilock();
                    }

                    int wifilockMode = WifiManager.WIFI_MODE_FULL;

                    // API level 29 is Android 10.
                    if (Build.VERSION.SDK_INT >= 29) {
                        // Android 10 and later use the high performance mode
                        wifilockMode = WifiManager.WIFI_MODE_FULL_HIGH_PERF;
                    }

                    ManagedLog.v(LOG_TAG, "[WAKELOCK] startPermanentWifilock() Creating permanent Wifilock...");
                    WifiManager wifimanager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    this.permanentWifiLock = wifimanager.createWifiLock(wifilockMode, "AGEphoneServiceWifiLock");
                    // A freshly created lock is normally not held, so this branch acquires it.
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
            // Without a current profile nothing changes, and any existing Wi-Fi lock stays as it
            // is.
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
        if (this.permanentWifiLock != null) {
            // Releasing a reference-counted WifiLock that is not held throws, hence the isHeld()
            // check.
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

    @Override
    public void onDestroy() {
        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.OS,
                "Service gets destroyed");

        ManagedLog.iTagged(LOG_TAG, "LIFECYCLE", "onDestroy()");

        // Teardown must run before super.onDestroy() and before the process exits. Nothing after
        // System.exit(0) runs, and all static state is lost with the process.
        destroy(true);

        super.onDestroy();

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
        // Cleared first so a start command arriving after teardown initializes the service again.
        isServiceStarted = false;
        ManagedLog.iTagged(LOG_TAG, "LIFECYCLE", "destroy()");

        stopListeningForDatabaseChanges();

        if (this.serviceBroadcastReceiver != null) {
            unregisterReceiver(this.serviceBroadcastReceiver);
            this.serviceBroadcastReceiver = null;
        }

        if (this.serviceConnectivityManager != null) {
            this.serviceConnectivityManager.dispose();
        }

        this.restartCommandQueue.dispose();

        this.customEventHandlerCollection.clear();

        InitializationManager.startDisposing();

        if (destroySipManager) {
            // The setter returns whether it changed the flag. Only that case is reverted, so an
            // already allowed state is left as it was.
            boolean temporarilyAllowedWrappedInteractions = InteractionMonitoring.setWetherWrappedInteractionIsCurrentlyAllowed(true);
            NativeInterface.sipManagerDestroy();
            if (temporarilyAllowedWrappedInteractions) {
                InteractionMonitoring.setWetherWrappedInteractionIsCurrentlyAllowed(false);
            }
        }

        // vibrationTimer must be non-null here; dispose() below sets it to null.
        this.vibrationTimer.stop();

        ManagedLog.v(LOG_TAG, "[WAKELOCK] destroy() Stopping permanent wakelock and wifilock...");
        stopPermanentWakelock();
        stopPermanentWifilock();

        ProximitySensorForCall.dispose();

        NotificationManager.dispose();
        ServiceAudioManager.dispose(this);
        LegacyCallHandler.dispose();
        NativeSoundListener.dispose();

        NativeInterface.dispose();

        // Runs after the subsystems above are disposed, because it drops the references they were
        // using. It also requires sipServiceState to be non-null.
        dispose();

        // Only unregister when this instance was registered as the global provider.
        if (useForGlobalClassAccess)
            GlobalClassAccess.unsetSipService();
        GlobalClassAccess.unsetParkManager();

        ManagedLog.iTagged(LOG_TAG, "LIFECYCLE", "[STARTUP_ATTEMPTS] destroy() Clearing startup attempts...");
        clearStartupAttempts();

        if (AGEphoneProfile.useThirdPartyInterface() || AGEphoneProfile.isThirdPartyInterfaceSpecifiedInManifest() || AGEphoneProfile.isDebug()) {
            ThirdPartyInterface.disposeThirdPartyInterface(this);
        }

        InitializationManager.finishDisposing();

        ManagedLog.i(LOG_TAG, "Service Destroyed");

        // Pending unanswered commands are dropped last, after disposal has finished.
        this.unansweredCommandHandler.disposeUnansweredCommands();
    }

    /**
     * Disposes the members of this instance.
     */
    private void dispose() {
        // Also cleared in destroy(), so attempts are reset whichever path reaches here.
        clearStartupAttempts();

        this.vibrationTimer = null;
        this.serviceBinder = null;
        this.currentSipStatus = new SipStatus();
        this.lastSipStatus = new SipStatus();
        this.pendingAccountReferenceIdentifier = null;
        this.serviceConnectivityManager = null;
        this.permanentWakeLock = null;
        this.permanentWifiLock = null;
        this.sipServiceState.dispose();
        this.sipServiceState = null;
    }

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
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.OS, "Start command received");

        ManagedLog.dTagged(LOG_TAG, "LIFECYCLE", "onStartCommand");

        // isServiceStarted makes repeated start commands skip initialization until destroy()
        // resets the flag. The flag is set even when the attempt limit was hit, so later start
        // commands do not retry either.
        if (!isServiceStarted) {
            ManagedLog.iTagged(LOG_TAG, "LIFECYCLE", "[STARTUP_ATTEMPTS] onStartCommand() Adding startup attempts...");
            // The attempt is counted before initialization and cleared only after the restart
            // command is queued. If startup kills the process in between, the count survives and
            // the limit check can stop a crash loop.
            addStartupAttempt();

            if (didStartupAttemptsExceedLimit()) {
                ManagedLog.wTagged(LOG_TAG, "LIFECYCLE", "[STARTUP_ATTEMPTS] onStartCommand() Startup attempts exceeded limit, will not try to initialize.");
                // The same intent is sent twice with readyState overwritten, so listeners see
                // TRYING followed by NOT_READY rather than a bare NOT_READY.
                ServiceEventIntent eventIntent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_ON_READY_STATUS_CHANGED);
                eventIntent.putExtra("readyState", SipServiceState.ReadyState.TRYING.toInt());
                handleEvent(eventIntent);
                eventIntent.putExtra("readyState", SipServiceState.ReadyState.NOT_READY.toInt());
                handleEvent(eventIntent);

                eventIntent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_SIP_MANAGER_START_FINISHED);
                // Without this flag the finished event would not reach listeners while the native
                // library is offline, which is always the case on this path.
                eventIntent.putExtra("distributeIntentIfLibraryIsOffline", true);
                handleEvent(eventIntent);
            } else {
                boolean serviceWasStartedByPush = false;
                Bundle additionalParams = new Bundle();
                if (intent != null) {
                    serviceWasStartedByPush = intent.getBooleanExtra("serviceWasStartedByPush", false);
                    // getBundleExtra returns null when the extra is absent, so additionalParams
                    // can be null here despite the default Bundle above.
                    additionalParams = intent.getBundleExtra("additionalParams");
                }

                // start the sip service
                restartCommandQueue.addRestartCommandToQueue(SipManagerRestartCommand.Type.FULL_RESTART,
                        serviceWasStartedByPush ? SipManagerRestartCommandQueue.RestartReason.ON_PUSH_CALL_NOTIFICATION : SipManagerRestartCommandQueue.RestartReason.REASON_NOT_SPECIFIED, "onStartCommand", null, null, additionalParams);
                
                ManagedLog.i(LOG_TAG, "sip service initialized");

                ManagedLog.iTagged(LOG_TAG, "LIFECYCLE", "[STARTUP_ATTEMPTS] onStartCommand() Clearing startup attempts...");
                clearStartupAttempts();
            }

            this.isServiceStarted = true;
        }

        if (AGEphoneProfile.useThirdPartyInterface() || AGEphoneProfile.isThirdPartyInterfaceSpecifiedInManifest() || AGEphoneProfile.isDebug()) {
            ThirdPartyInterface.prepareThirdPartyInterface(this);
        }

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.OS);

        // START_STICKY asks the system to recreate the service after it is killed. The recreated
        // call may pass a null intent, which is why the intent is checked for null below.
        return START_STICKY;
    }
}
