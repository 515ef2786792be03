/*
 * Binds the activity side of the app to the SIP background service and turns UI requests into
 * command intents for it. The constructor starts the service in the foreground and binds to it.
 * When the connection arrives, onServiceConnected pulls the ready state, SIP status and parked
 * calls over the binder, replays busy calls into the call manager and runs any queued connected
 * callbacks. onServiceDisconnected marks the known calls as disconnected and, unless dispose
 * announced the disconnect, either binds again or asks for a stop, depending on the
 * startup-attempt limit. Every sendSipManagerCommand method builds an ActivityCommandIntent with
 * extras and ends in sendIntent, which refuses while unbound and lets registered custom handlers
 * consume the intent before it is broadcast.
 */
package com.allaza.AGEphone.Activity;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.core.content.ContextCompat;

import com.allaza.AGEphone.Activity.ApplicationStatus.ApplicationStatus;
import com.allaza.AGEphone.Activity.SipStatus.CallData;
import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider;
import com.allaza.AGEphone.Activity.SipStatus.ConversationData;
import com.allaza.AGEphone.Activity.SipStatus.SipStatus;
import com.allaza.AGEphone.Activity.SipStatus.SipTypes;
import com.allaza.AGEphone.Activity.UserInterface.Settings.SettingsBaseView;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.CallbackHandlerCollection;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.InitializationManager;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.NotInitializedException;
import com.allaza.AGEphone.Messaging.ActivityCommandIntent;
import com.allaza.AGEphone.Messaging.MessagingSystem;
import com.allaza.AGEphone.Messaging.MessagingTypes;
import com.allaza.AGEphone.Push.PushStatus;
import com.allaza.AGEphone.Service.LegacyCallHandler;
import com.allaza.AGEphone.Service.ServiceBinderInterface;
import com.allaza.AGEphone.Service.SipManagerRestartCommandQueue;
import com.allaza.AGEphone.Service.SipService;
import com.allaza.AGEphone.Service.SipServiceState;
import com.allaza.AGEphone.Settings.Path.SettingPaths;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * This class connects the activity to the SipService.
 */
public class ServiceConnector implements GlobalClassAccess.ServiceConnectorInterface, ServiceConnection, InitializationManager.InitializationElement {
    private static final String LOG_TAG = "ServiceConnector";

    /**
     * Reset to -1 and an empty string by dispose, together with isStarted; the shown methods do
     * not otherwise change them.
     */
    protected int callId = -1;
    protected String callNumber = "";

    protected boolean isStarted = false;
    /**
     * Set true in onServiceConnected and false in onServiceDisconnected. It gates sendIntent,
     * isServiceConnected and all direct binder queries. It also decides whether
     * addServiceConnectedCallback runs a callback at once or queues it.
     */
    protected boolean bindingIsActive = false;
    /**
     * Cleared by dispose. Once it is null, unbind only logs an error and returns, so a second
     * dispose does not call unbindService again.
     */
    protected Context context = null;
    /**
     * AIDL proxy obtained in onServiceConnected and nulled on disconnect. The query methods touch
     * it only after isServiceConnected returns true, so a null proxy is never dereferenced through
     * them.
     */
    protected ServiceBinderInterface serviceBinderInterface = null;

    /**
     * Callbacks registered while no binding was active. informServiceConnectedCallbacks runs them
     * once on the next connection and then empties the list.
     */
    private List<ServiceConnectedCallback> serviceConnectedCallbacks = new LinkedList<>();

    /**
     * Handlers that see each outgoing command before it is broadcast. If any handler returns true,
     * informListeners reports that and sendIntent skips the broadcast.
     */
    protected CallbackHandlerCollection.CustomIntentHandlerCollection<CustomActivityCommandHandler, ActivityCommandIntent> customIntentHandlerCollection;
    /**
     * Set by dispose before unbinding, so that a disconnect which follows is not handled as a
     * service crash. While it is true, onServiceDisconnected skips the notification cleanup, the
     * reconnect and the library-restart notice.
     */
    private boolean expectServiceDisconnect = false;
    /**
     * Seeded from LegacyCallHandler in the constructor and afterwards changed only through
     * setRealCallIsActive.
     */
    protected boolean realCallIsActive = false;

    /**
     * Written only through the package-private updateServiceSessionId, which also logs the new
     * value under the MESSAGING tag.
     */
    protected int serviceSessionId = 0;

    /**
     * Raised by an unexpected onServiceDisconnected and consumed by the next onServiceConnected.
     * There it selects between a SipManager stop and a restart, depending on the startup-attempt
     * limit. dispose clears it so that a stale flag cannot trigger a command later.
     */
    private boolean unexpectedServiceDisconnect = false;

    /**
     * Constructor
     * @param context Context
     */
    public ServiceConnector(Context context) {
        // The context is stored first because connectToSipService needs it for the package name
        // and for startForegroundService and bindService. The service is started before the
        // handler collection exists. The connection callbacks arrive later through the platform,
        // not inside this call.
        this.context = context;

        ManagedLog.i(LOG_TAG, "[LIFECYCLE] [STARTUP_ATTEMPTS] Clearing Startup Attempts...");
        // Resets the counter that SipService.didStartupAttemptsExceedLimit reads. A fresh
        // connector therefore starts with no recorded attempts before its first reconnect
        // decision.
        SipService.clearStartupAttempts(context);

        connectToSipService();

        ManagedLog.i(LOG_TAG, "[LIFECYCLE] ServiceConnector()");

        // Adapter that the collection calls once per registered listener. It forwards the intent
        // to handleActivityCommand and hands that boolean back, which sendIntent uses to decide
        // whether the broadcast is skipped.
        customIntentHandlerCollection = new CallbackHandlerCollection.CustomIntentHandlerCollection<>(new CallbackHandlerCollection.CustomIntentHandlerCollectionUser<CustomActivityCommandHandler, ActivityCommandIntent>() {
            @Override
            public boolean informListener(CustomActivityCommandHandler listener, ActivityCommandIntent object) {
                return listener.handleActivityCommand(object);
            }
        });

        // Reports this element to InitializationManager. dispose later balances this with
        // elementHasBeenDisposed.
        InitializationManager.elementHasBeenInitialized(this);

        // Ensures that a disconnect after construction counts as unexpected and takes the
        // reconnect or stop path in onServiceDisconnected.
        expectServiceDisconnect = false;

        // Picks up a call that LegacyCallHandler already holds as active at construction time, so
        // getRealCallIsActive is correct before any setter call.
        realCallIsActive = LegacyCallHandler.isLegacyCallActive();
    }

    @Override
    public void setRealCallIsActive(boolean realCallIsActive) {
        this.realCallIsActive = realCallIsActive;
    }

    @Override
    public boolean getRealCallIsActive() {
        return realCallIsActive;
    }

    void updateServiceSessionId(int serviceSessionId) {
        // Replaces the stored id without any check. Zero is the initial value until the first
        // update.
        this.serviceSessionId = serviceSessionId;

        ManagedLog.iTagged(LOG_TAG, "MESSAGING", "updated service session id : %d", serviceSessionId);
    }

    /**
     * connect to SipService
     */
    private void connectToSipService() {
        // Start service (intent) and then bind to it.
        ComponentName componentName = new ComponentName(context.getPackageName(), ApplicationBase.getServiceClassName());
        // The service is started as a foreground service, so that it keeps running independently
        // of this binding. ContextCompat chooses startForegroundService or startService depending
        // on the platform level.
        ContextCompat.startForegroundService(context, new Intent().setComponent(componentName));
        ManagedLog.dTagged(LOG_TAG, "LIFECYCLE", "startService : " + componentName);

        // BIND_AUTO_CREATE creates the service if needed. The result is only logged. A false
        // result means no onServiceConnected will follow, so bindingIsActive stays false and every
        // command is rejected.
        boolean bindResult = context.bindService(new Intent().setComponent(componentName), this, Context.BIND_AUTO_CREATE);
        ManagedLog.dTagged(LOG_TAG, "LIFECYCLE", "bindResult : " + bindResult);
    }

    /**
     * Nothing is needed on activation, because the constructor has already started and bound the
     * service.
     */
    @Override
    public void onGlobalAccessActivation() {

    }

    /**
     * Losing global access tears the connection down through dispose. This unbinds, clears the
     * context and resets the handler state.
     */
    @Override
    public void onGlobalAccessDeactivation() {
        dispose();
    }

    /**
     * Dispose service connection
     */
    public void dispose() {
        // Must be set before unbind, so that onServiceDisconnected treats the end of the binding
        // as expected and does not reconnect or send a stop.
        expectServiceDisconnect = true;

        unbind(); // if not already unbound

        context = null;
        // Resets the session fields to their construction-time values.
        isStarted = false;
        callId = -1;
        callNumber = "";


        // Warns, and in debug also lists, any handlers that their owners never removed, then
        // empties the collection so they are not invoked after disposal.
        resetCustomIntentHandlers();

        // Drops a pending restart or stop decision, so a later connection does not act on a crash
        // that happened before dispose.
        unexpectedServiceDisconnect = false;

        // Balances the elementHasBeenInitialized call in the constructor.
        InitializationManager.elementHasBeenDisposed(this);
    }

    @Override
    public void unbind() {
        // Reads the field into a local once, so the null check and the unbindService call use the
        // same reference.
        Context context = this.context;
        if (context == null) {
            ManagedLog.e(LOG_TAG, "unbind() No Context!");
            return;
        }

        try {
            // unbindService throws IllegalArgumentException when this connection is not bound. The
            // catch turns a repeated or premature unbind into a printed stack trace instead of a
            // crash.
            context.unbindService(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    ServiceConnection interface
     */

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Opens an interaction scope. Both exits of this method close it with interactionExit: the
        // RemoteException return and the normal end.
        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.OS,"Service connected: %s", name);
        ManagedLog.i(LOG_TAG, "[LIFECYCLE] onServiceConnected() name = " + name);

        // Set before anything else. Code that runs later in this method, including the queued
        // callbacks, therefore already sees an active binding, and sendIntent accepts commands
        // from it.
        bindingIsActive = true;
        // asInterface wraps the raw IBinder in the AIDL interface, so the rest of the class makes
        // typed calls such as getReadyState and getSipStatus on it.
        serviceBinderInterface = ServiceBinderInterface.Stub.asInterface(service);

        // update activity interface
        GlobalClassAccess.MainActivityInterface mainActivity = GlobalClassAccess.getMainActivity();
        // Both stay null when the main activity is not valid. The error is reported, but the
        // method goes on, so the binder sync still runs while the status update, reload and call
        // replay are skipped.
        ApplicationStatus applicationStatus = null;
        SipStatus activitySipStatus = null;

        if (mainActivity.isValid()) {
            activitySipStatus = mainActivity.getActivitySipStatus();
            if (activitySipStatus == null) {
                ErrorManager.handleKnownError(ErrorManager.KnownIssueType.MAIN_ACTIVITY_UNAVAILABLE_ON_SERVICE_CONNECTED_EVENT, ErrorManager.ErrorEventType.ERROR, LOG_TAG, "activitySipStatus not available on service connected event");
            }

            applicationStatus = mainActivity.getActivityApplicationStatus();
            if (applicationStatus == null) {
                ErrorManager.handleKnownError(ErrorManager.KnownIssueType.MAIN_ACTIVITY_UNAVAILABLE_ON_SERVICE_CONNECTED_EVENT, ErrorManager.ErrorEventType.ERROR, LOG_TAG, "applicationStatus not available on service connected event");
            }
        } else {
            ErrorManager.handleKnownError(ErrorManager.KnownIssueType.MAIN_ACTIVITY_UNAVAILABLE_ON_SERVICE_CONNECTED_EVENT, ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Main activity not available on service connected event");
        }

        // update SipStatus, Account data
        try {
            // Captured before the service value is applied, so it can be compared with the
            // service's ready state below.
            SipServiceState.ReadyState readyStateBeforeUpdate = GlobalClassAccess.getAccountManager().getReadyState();

            // The first remote call of the method. A RemoteException here or in getSipStatus
            // leaves the method early: bindingIsActive stays true, while the reload, parked calls,
            // call replay, queued callbacks and restart handling are all skipped.
            SipServiceState.ReadyState readyState = serviceBinderInterface.getReadyState();

            if (activitySipStatus != null) {
                // The service's status is merged into the activity's existing SipStatus object,
                // not substituted for it. The call replay below reads the merged object.
                SipStatus sipStatusUpdate = serviceBinderInterface.getSipStatus();
                activitySipStatus.update(sipStatusUpdate);
            }

            // The account manager now holds the service's ready state. The TRYING check further
            // down reads this value.
            GlobalClassAccess.getAccountManager().updateReadyState(readyState);

            if (readyStateBeforeUpdate != readyState) {
                GlobalClassAccess.getAccountManager().updateReadyState(readyState);
            }
        } catch (RemoteException re) {
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, re);
            InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.OS);
            return;
        }

        if (applicationStatus != null) {
            // Runs only after the SIP status and ready state have been synced, so the reload sees
            // the service's current data.
            applicationStatus.reload();
        }

        // The park manager may not exist yet. In that case parked calls are not loaded during this
        // connection, and only a debug line records it.
        ParkManager parkManager = GlobalClassAccess.getParkManager().getParkManager();
        // update parked calls
        if (parkManager != null) {
            // Reads the parked-call data directly through the binder proxy that was just stored.
            parkManager.updateFromService(serviceBinderInterface);
        } else {
            ManagedLog.d(LOG_TAG,"ParkManager is currently not accessible");
        }

        // keep screen lock in sync with call state
        ScreenlockManager.handleCallStateChanged();

        // Reads the ready state that was just synced. Buttons that restart the library are
        // unlocked only when that state is not TRYING and the main activity is still valid.
        if (GlobalClassAccess.getAccountManager().getReadyState() != SipServiceState.ReadyState.TRYING && GlobalClassAccess.getMainActivity().isValid()) {
            // enable buttons that cause library restarts
            SettingsBaseView settingsBaseView = UserInterface.getSettingsView().getSettingsBaseView();
            if (settingsBaseView == null) {
                // A missing settings view is reported as a bug, and the buttons stay locked.
                ErrorManager.handleKnownError(ErrorManager.KnownIssueType.NO_SETTINGS_VIEW, ErrorManager.ErrorEventType.BUG, LOG_TAG, "No settings base view");
            } else {
                settingsBaseView.unlockButtonsThatCauseLibraryRestart();
            }
        }

        // update call states
        int lastActiveCallId = -1;
        GlobalClassAccess.CallManagerInterface callManager = GlobalClassAccess.getCallManager();

        if (activitySipStatus != null) {
            // Covers every call slot in the activity's status. Slots that are not busy are skipped
            // without any call manager event.
            CallData[] pjsipCalls = activitySipStatus.getCallStatus().getData();

            for (CallDataProvider call : pjsipCalls) {
                int currentCallId = call.getCallId();

                // Replays each busy call into the call manager as a new incoming or outgoing call
                // with the flag false. It then adds the established and hold events that match its
                // current state.
                if (call.isBusy()) {
                    if (call.getCallDirection() == CallDataProvider.CallDirection.INCOMING) {
                        callManager.onCallIncoming(currentCallId, false);
                    } else {
                        callManager.onCallOutgoingPlaced(currentCallId, false);
                    }
                    if(call.isTalking()){
                        callManager.onCallEstablished(currentCallId);
                        // A talking call replaces any earlier choice. The latest talking call
                        // therefore wins over both earlier talking calls and the first-busy
                        // fallback.
                        lastActiveCallId = currentCallId;
                    }
                    if (call.isLocalHold()) {
                        callManager.onCallHold(currentCallId, true);
                    }
                    // Only the first busy call is taken as a fallback. Later non-talking calls
                    // leave the choice unchanged.
                    if (lastActiveCallId == -1) {
                        lastActiveCallId = currentCallId;
                    }
                }
            }
        }

        if (lastActiveCallId != -1) {
            // Nothing is activated when no busy call exists or when the chosen call has no
            // conversation data.
            ConversationData conversationData = GlobalClassAccess.getConversationManager().getConversationDataByCallId(lastActiveCallId);
            if (conversationData != null) {
                // Activates that call's conversation with the flag false.
                GlobalClassAccess.getConversationManager().setActivateConversation(conversationData.getConversationId(), false);
            }
        }

        // Runs only after the ready state and calls have been replayed, so the callbacks see
        // synced state. Because bindingIsActive is already true, a callback that registers another
        // callback gets it run at once instead of changing the list during iteration.
        informServiceConnectedCallbacks();

        // Reached after a reconnect that onServiceDisconnected started. Example: if the startup
        // attempts exceeded the limit, a stop command is sent; otherwise a restart with
        // REASON_NOT_SPECIFIED is sent. Both succeed here because the binding is active again.
        if(unexpectedServiceDisconnect) {
            // Cleared first, so that the stop or restart decision is made only once per unexpected
            // disconnect.
            unexpectedServiceDisconnect = false;

            ManagedLog.w(LOG_TAG, "[LIFECYCLE] onServiceConnected() Unexpected service disconnect.");

            // context is still set here, because dispose, the only code that clears it, also
            // clears this flag.
            if(SipService.didStartupAttemptsExceedLimit(context)) {
                ManagedLog.i(LOG_TAG, "[LIFECYCLE] [STARTUP_ATTEMPTS] onServiceConnected() Startup Attempts exeeded limit, will stop SipManager...");
                sendSipManagerCommandStop();
            } else {
                ManagedLog.i(LOG_TAG, "[LIFECYCLE] [STARTUP_ATTEMPTS] onServiceConnected() Startup Attempts did NOT exeed limit, will restart SipManager...");
                sendSipManagerCommandRestart();
            }
        }

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.OS);
    }

    /**
     * Android calls this when the bound service is lost while the binding remains registered.
     * After this method, commands are rejected and the queries return their fallbacks until
     * onServiceConnected runs again.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        // This method is only called when the connection to the service has been disconnected.
        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.OS,"Service disconnected: %s", name);

        ManagedLog.i(LOG_TAG, "[LIFECYCLE] onServiceDisconnected() name = " + name);

        // Uses the SipStatus that the activity last held. Every call that was busy there is
        // reported as disconnected to the call manager, because the service that owned those calls
        // is gone.
        SipStatus activitySipStatus = GlobalClassAccess.getMainActivity().getActivitySipStatus();

        if (activitySipStatus != null) {
            CallData[] pjsipCalls = activitySipStatus.getCallStatus().getData();

            // update calls
            for (CallDataProvider call : pjsipCalls) {
                if(call.isBusy()) {
                    int currentCallId = call.getCallId();
                    GlobalClassAccess.getCallManager().onCallDisconnected(currentCallId);
                }
            }
        }

        // change ready state to NOT_READY
        GlobalClassAccess.getAccountManager().updateReadyState(SipServiceState.ReadyState.NOT_READY);
        // Clearing both makes sendIntent return false and makes the query methods return their
        // fallbacks until the next connection.
        bindingIsActive = false;
        serviceBinderInterface = null;

        // Skipped after dispose, because dispose sets expectServiceDisconnect before unbinding.
        // Only a disconnect that dispose did not announce leads to the notification cleanup and
        // the reconnect or stop below.
        if (!expectServiceDisconnect) {
        	// Recorded so that the next onServiceConnected knows the connection followed a crash
        	// and can send the stop or restart command.
        	unexpectedServiceDisconnect = true;
        	
            ManagedLog.w(LOG_TAG, "[LIFECYCLE] Unexpected service disconnect");

            // Reads the field context. This branch only runs before dispose has cleared it.
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

            // hide the service's notifications
            notificationManager.cancel(3);
            // Removes the notifications with these fixed ids, using the system
            // NotificationManager.
            notificationManager.cancel(1);
            notificationManager.cancel(2);

        	// try to reconnect
            
            if(SipService.didStartupAttemptsExceedLimit(context)) {
                ManagedLog.i(LOG_TAG, "[LIFECYCLE] [STARTUP_ATTEMPTS] onServiceDisconnected() Startup Attempts exeeded limit, will stop SipManager...");
                sendSipManagerCommandStop();
            } else {
                // Starts and binds the service again. The resulting onServiceConnected finds
                // unexpectedServiceDisconnect set and repeats the limit check, this time with an
                // active binding.
                connectToSipService();
            }
            
            // Runs in both branches, so the main activity is told of the library restart whether a
            // reconnect or a stop was chosen.
            GlobalClassAccess.getMainActivity().handleLibraryRestarted();
        }

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.OS);
    }

    /**
     * Sends an intent to the service if binding is active.
     * @param intentToSend intent to send
     * @return true if the intent was sent, false if the binding is inactive
     */
    private boolean sendIntent(ActivityCommandIntent intentToSend) throws NotInitializedException {
        // Without a binding the command is neither offered to handlers nor broadcast. The caller
        // gets false, and the user sees a message naming the intent's action.
        if (!bindingIsActive) {
            // A new Throwable is created only for its stack trace, so the log shows which caller
            // tried to send while unbound.
            ManagedLog.wTagged(LOG_TAG, "SERVICE_CONNECTION LIFECYCLE", Log.getStackTraceString(new Throwable("sendIntent() binding is inactive")));
            UserInterface.messageToUser("ServiceConnector: Cannot send intent because binding is inactive : " + intentToSend.getAction());

            return false; // nothing to send to
        }
        // Distribute broadcast to custom handlers
        if (customIntentHandlerCollection.informListeners(intentToSend)) {
            // The caller still gets true, because a custom handler that consumes the intent counts
            // as a successful send. The action is bracketed in the log or omitted when it is null.
            ManagedLog.w(LOG_TAG, "Intent %s distribution was stopped by custom activity command handler", intentToSend.getAction() != null ? "(" + intentToSend.getAction() + ")" : "");
            return true;
        }

        // Distribute the intent to other system parts
        MessagingSystem.sendBroadcastWithReceiverPermission(intentToSend);
        // True means the intent was handed to MessagingSystem. Whether the service acted on it is
        // not reported back.
        return true;
    }

    /**
     * Sends a command to the SipManager
     * @return true on success, false on fail
     */
    @Override
    public boolean sendSipManagerCommandRestartForWaveRecording() {
        // Passes no overrides and no reference. The null reference is still written as an extra,
        // and neither override map is added.
        return sendSipManagerCommandRestartForWaveRecording(null, null, null);
    }

    @Override
    public boolean sendSipManagerCommandRestartForWaveRecording(HashMap<SettingPaths.GlobalSettingPath, Object> restartGlobalSettingOverrides, HashMap<SettingPaths.ProfileSettingPath, Object> restartProfileSettingOverrides, String referenceIdentifier) {
        // Differs from the plain restart in that its reason is fixed to WAVE_RECORDING, whether or
        // not override maps are given.
        ManagedLog.iTagged(LOG_TAG, "CALL_INTENT", "sendSipManagerCommandRestartForWaveRecording()");

        ActivityCommandIntent intentToSend = new ActivityCommandIntent(MessagingTypes.CommandType.COMMAND_SIP_MANAGER_RESTART);
        // Both flags travel as boolean extras. The same pair is also set by the other two restart
        // variants.
        intentToSend.putExtra("distributeIntentIfLibraryIsOffline", true);
        intentToSend.putExtra("containsInitializationData", true);
        intentToSend.putExtra("restartReason", SipManagerRestartCommandQueue.RestartReason.WAVE_RECORDING.name());
        intentToSend.putExtra("referenceIdentifier", referenceIdentifier);

        // handle restart global setting overrides
        if(restartGlobalSettingOverrides != null) {
            // HashMap is Serializable, so the map of setting paths to values travels as a single
            // serializable extra. Its values must be serializable too for the broadcast to carry
            // it.
            intentToSend.putExtra("globalSettingOverrides", restartGlobalSettingOverrides);
        }

        // handle restart profile setting overrides
        if(restartProfileSettingOverrides != null) {
            intentToSend.putExtra("profileSettingOverrides", restartProfileSettingOverrides);
        }

        return sendIntent(intentToSend);
    }

    /**
     * Sends SipManager restart command
     * @return true on success, false on failure
     */
    @Override
    public boolean sendSipManagerCommandRestart() {
        return sendSipManagerCommandRestart(SipManagerRestartCommandQueue.RestartReason.REASON_NOT_SPECIFIED);
    }

    @Override
    public boolean sendSipManagerCommandRestart(SipManagerRestartCommandQueue.RestartReason restartReason) {
        // The reason travels as the enum constant's name, not as an ordinal or an object.
        ActivityCommandIntent intentToSend = new ActivityCommandIntent(MessagingTypes.CommandType.COMMAND_SIP_MANAGER_RESTART);
        intentToSend.putExtra("distributeIntentIfLibraryIsOffline", true);
        intentToSend.putExtra("containsInitializationData", true);
        intentToSend.putExtra("restartReason", restartReason.name());

        return sendIntent(intentToSend);
    }

    @Override
    public boolean sendSipManagerCommandRestart(HashMap<SettingPaths.GlobalSettingPath, Object> restartGlobalSettingOverrides, HashMap<SettingPaths.ProfileSettingPath, Object> restartProfileSettingOverrides) {
        // The reason is derived from the arguments. Example: (null, null) sends
        // REASON_NOT_SPECIFIED, while a non-null global or profile map, even an empty one, sends
        // SETTINGS_CHANGED.
        ManagedLog.iTagged(LOG_TAG, "CALL_INTENT", "sendSipManagerCommandRestart()");

        SipManagerRestartCommandQueue.RestartReason restartReason = SipManagerRestartCommandQueue.RestartReason.REASON_NOT_SPECIFIED;

        if(restartGlobalSettingOverrides != null || restartProfileSettingOverrides != null) {
            restartReason = SipManagerRestartCommandQueue.RestartReason.SETTINGS_CHANGED;
        }

        ActivityCommandIntent intentToSend = new ActivityCommandIntent(MessagingTypes.CommandType.COMMAND_SIP_MANAGER_RESTART);
        intentToSend.putExtra("distributeIntentIfLibraryIsOffline", true);
        intentToSend.putExtra("containsInitializationData", true);
        intentToSend.putExtra("restartReason", restartReason.name());

        // handle restart global setting overrides
        if(restartGlobalSettingOverrides != null) {
            // Each map is added only when it is non-null, so a missing key distinguishes "no
            // overrides" from an empty map.
            intentToSend.putExtra("globalSettingOverrides", restartGlobalSettingOverrides);
        }

        // handle restart profile setting overrides
        if(restartProfileSettingOverrides != null) {
            intentToSend.putExtra("profileSettingOverrides", restartProfileSettingOverrides);
        }

        return sendIntent(intentToSend);
    }

    /**
     * Sends a command to the SipManager
     * @return true on success, false on fail
     */
    @Override
    public boolean sendSipManagerCommandStop() {
        // Defaults the reference to an empty string rather than null, unlike the sound overloads,
        // which pass null.
        return sendSipManagerCommandStop("");
    }

    @Override
    public boolean sendSipManagerCommandStop(String referenceIdentifier) {
        ManagedLog.iTagged(LOG_TAG, "CALL_INTENT", "sendSipManagerCommandStop()");

        // Besides the flag, only the reference identifier is carried. No restart reason or
        // initialization flag is added for a stop.
        ActivityCommandIntent intentToSend = new ActivityCommandIntent(MessagingTypes.CommandType.COMMAND_SIP_MANAGER_STOP);
        intentToSend.putExtra("distributeIntentIfLibraryIsOffline", true);
        intentToSend.putExtra("referenceIdentifier", referenceIdentifier);

        return sendIntent(intentToSend);
    }

    /**
     * Sends a command to the SipManager
     * @param calledAddress      Phone number we want to call
     * @param calledAddressPrefix Prefix for on the fly dialing (only added if not empty)
     * @param calledName          Name of callee
     * @param skipOutgoingCallingRules
     *                            Skip the outgoing calling rules
     * @param customHeaders       Custom headers (may be null or empty)
     * @param customData          Custom data if necessary (may be empty)
     * @return true on success, false on fail
     */
    @Override
    public boolean sendSipManagerCommandCallDial(String calledAddress, String calledAddressPrefix, String calledName, boolean skipOutgoingCallingRules, HashMap<String, String> customHeaders, String customData) {
        // Forwards with an empty reference identifier. All other dial parameters pass through
        // unchanged.
        return sendSipManagerCommandCallDial(calledAddress, calledAddressPrefix, calledName, skipOutgoingCallingRules, customHeaders, customData, "");
    }

    @Override
    public boolean sendSipManagerCommandCallDial(String calledAddress, String calledAddressPrefix, String calledName, boolean skipOutgoingCallingRules, HashMap<String, String> customHeaders, String customData, String referenceIdentifier) {
        // Each optional part of the log line is added only when present: custom headers when
        // non-null and non-empty, custom data and reference when non-empty, each in parentheses.
        ManagedLog.iTagged(LOG_TAG, "CALL_INTENT", "sendSipManagerCommandCall() Calling %s (calledAddressPrefix = %s, calledName = %s)%s%s%s", calledAddress, calledAddressPrefix, calledName, customHeaders != null && !customHeaders.isEmpty() ? " (customHeaders: " + customHeaders.toString() + ")" : "", TextUtils.isEmpty(customData) ? "" : " (" + customData + ")", !TextUtils.isEmpty(referenceIdentifier) ? " (" + referenceIdentifier + ")" : "");

        ActivityCommandIntent intentToSend = new ActivityCommandIntent(MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_DIAL);
        intentToSend.putExtra("calledAddress", calledAddress);
        // An empty or null prefix adds no extra, so the receiver finds the key absent rather than
        // empty.
        if (!TextUtils.isEmpty(calledAddressPrefix)) {
            intentToSend.putExtra("calledAddressPrefix", calledAddressPrefix);
        }
        intentToSend.putExtra("calledName", calledName);
        // The extra is written only when true. Leaving the rules active therefore means the key is
        // simply absent.
        if (skipOutgoingCallingRules) {
            ManagedLog.dTagged(LOG_TAG, "CALL_INTENT", "Skipping outgoing calling rules");
            intentToSend.putExtra("skipOutgoingCallingRules", true);
        }
        // Headers, custom data and reference are written even when null or empty. Unlike the
        // prefix, these keys are always present in a dial intent.
        intentToSend.putExtra("customHeaders", customHeaders);
        intentToSend.putExtra("customData", customData);
        intentToSend.putExtra("referenceIdentifier", referenceIdentifier);

        return sendIntent(intentToSend);
    }

    @Override
    public boolean sendSipManagerCommandSoundSetAndApplyVolume(float volumeMicrophone, float volumeSpeaker) {
        // Both volumes are floats passed through as they are. No range check happens on this side.
        ManagedLog.i(LOG_TAG, "sendSipManagerCommandSoundSetAndApplyVolume(%f, %f)", volumeMicrophone, volumeSpeaker);

        ActivityCommandIntent intentToSend = new ActivityCommandIntent(MessagingTypes.CommandType.COMMAND_SIP_MANAGER_SOUND_SET_AND_APPLY_VOLUME);
        intentToSend.putExtra("volumeMicrophone", volumeMicrophone);
        intentToSend.putExtra("volumeSpeaker", volumeSpeaker);
        intentToSend.putExtra("distributeIntentIfLibraryIsOffline", true);

        return sendIntent(intentToSend);
    }

    @Override
    public boolean sendSipManagerCommandSoundStartRecordingWaveFile(String fileName) {
        // A null reference here means the referenceIdentifier key is left out of the intent
        // entirely.
        return sendSipManagerCommandSoundStartRecordingWaveFile(fileName, null);
    }

    @Override
    public boolean sendSipManagerCommandSoundStartRecordingWaveFile(String fileName, String referenceIdentifier) {
        // String.valueOf turns a null reference into the text "null" for the log only. The intent
        // itself omits the key.
        ManagedLog.i(LOG_TAG, "sendSipManagerCommandSoundStartRecordingWaveFile() filename: %s, referenceIdentifier: %s", fileName, String.valueOf(referenceIdentifier));

        ActivityCommandIntent intentToSend = new ActivityCommandIntent(MessagingTypes.CommandType.COMMAND_SIP_MANAGER_SOUND_START_RECORDING_WAVE_FILE);
        intentToSend.putExtra("distributeIntentIfLibraryIsOffline", true);
        intentToSend.putExtra("fileName", fileName);
        // In the sound commands the reference is optional. This differs from the call commands,
        // which always write it, possibly as an empty string.
        if(referenceIdentifier != null) {
            intentToSend.putExtra("referenceIdentifier", referenceIdentifier);
        }

        return sendIntent(intentToSend);
    }

    @Override
    public boolean sendSipManagerCommandSoundStopRecordingWaveFile() {
        // Stops recording without a reference. The stop command carries no file name.
        return sendSipManagerCommandSoundStopRecordingWaveFile(null);
    }

    @Override
    public boolean sendSipManagerCommandSoundStopRecordingWaveFile(String referenceIdentifier) {
        ManagedLog.i(LOG_TAG, "sendSipManagerCommandSoundStopRecordingWaveFile() referenceIdentifier: %s", String.valueOf(referenceIdentifier));

        ActivityCommandIntent intentToSend = new ActivityCommandIntent(MessagingTypes.CommandType.COMMAND_SIP_MANAGER_SOUND_STOP_RECORDING_WAVE_FILE);
        intentToSend.putExtra("distributeIntentIfLibraryIsOffline", true);
        if(referenceIdentifier != null) {
            intentToSend.putExtra("referenceIdentifier", referenceIdentifier);
        }

        return sendIntent(intentToSend);
    }

    @Override
    public boolean sendSipManagerCommandSoundStartPlayingWaveFile(String fileName) {
        // Uses a null reference, so the resulting intent has only the flag and the file name.
        return sendSipManagerCommandSoundStartPlayingWaveFile(fileName, null);
    }

    @Override
    public boolean sendSipManagerCommandSoundStartPlayingWaveFile(String fileName, String referenceIdentifier) {
        ManagedLog.i(LOG_TAG, "sendSipManagerCommandSoundStartPlayingWaveFile() filename: %s, referenceIdentifier: %s", fileName, String.valueOf(referenceIdentifier));

        ActivityCommandIntent intentToSend = new ActivityCommandIntent(MessagingTypes.CommandType.COMMAND_SIP_MANAGER_SOUND_START_PLAYING_WAVE_FILE);
        intentToSend.putExtra("distributeIntentIfLibraryIsOffline", true);
        intentToSend.putExtra("fileName", fileName);
        if(referenceIdentifier != null) {
            intentToSend.putExtra("referenceIdentifier", referenceIdentifier);
        }

        return sendIntent(intentToSend);
    }

    @Override
    public boolean sendSipManagerCommandSoundStopPlayingWaveFile() {
        return sendSipManagerCommandSoundStopPlayingWaveFile(null);
    }

    @Override
    public boolean sendSipManagerCommandSoundStopPlayingWaveFile(String referenceIdentifier) {
        ManagedLog.i(LOG_TAG, "sendSipManagerCommandSoundStopPlayingWaveFile() referenceIdentifier: %s", String.valueOf(referenceIdentifier));

        ActivityCommandIntent intentToSend = new ActivityCommandIntent(MessagingTypes.CommandType.COMMAND_SIP_MANAGER_SOUND_STOP_PLAYING_WAVE_FILE);
        intentToSend.putExtra("distributeIntentIfLibraryIsOffline", true);
        if(referenceIdentifier != null) {
            intentToSend.putExtra("referenceIdentifier", referenceIdentifier);
        }

        return sendIntent(intentToSend);
    }

    @Override
    public boolean sendSipManagerCommandSoundStartPlayingRingtone(String fileName) {
        // Same shape as wave playback, but uses the ringtone command type.
        return sendSipManagerCommandSoundStartPlayingRingtone(fileName, null);
    }

    @Override
    public boolean sendSipManagerCommandSoundStartPlayingRingtone(String fileName, String referenceIdentifier) {
        ManagedLog.i(LOG_TAG, "sendSipManagerCommandSoundStartPlayingRingtone() filename: %s, referenceIdentifier: %s", fileName, String.valueOf(referenceIdentifier));

        ActivityCommandIntent intentToSend = new ActivityCommandIntent(MessagingTypes.CommandType.COMMAND_SIP_MANAGER_SOUND_START_PLAYING_RINGTONE);
        intentToSend.putExtra("distributeIntentIfLibraryIsOffline", true);
        intentToSend.putExtra("fileName", fileName);
        if(referenceIdentifier != null) {
            intentToSend.putExtra("referenceIdentifier", referenceIdentifier);
        }

        return sendIntent(intentToSend);
    }

    @Override
    public boolean sendSipManagerCommandSoundStopPlayingRingtone() {
        return sendSipManagerCommandSoundStopPlayingRingtone(null);
    }

    @Override
    public boolean sendSipManagerCommandSoundStopPlayingRingtone(String referenceIdentifier) {
        ManagedLog.i(LOG_TAG, "sendSipManagerCommandSoundStopPlayingRingtone() referenceIdentifier: %s", String.valueOf(referenceIdentifier));

        ActivityCommandIntent intentToSend = new ActivityCommandIntent(MessagingTypes.CommandType.COMMAND_SIP_MANAGER_SOUND_STOP_PLAYING_RINGTONE);
        intentToSend.putExtra("distributeIntentIfLibraryIsOffline", true);
        if(referenceIdentifier != null) {
            intentToSend.putExtra("referenceIdentifier", referenceIdentifier);
        }

        return sendIntent(intentToSend);
    }

    @Override
    public boolean sendSipManagerCommandSoundSetUserPreferredSpeakerRoute(SipTypes.SpeakerRoute speakerRoute) {
        // speakerRoute must not be null. The string concatenation accepts null, but toInt below
        // would throw.
        ManagedLog.i(LOG_TAG, "sendSipManagerCommandSoundSetUserPreferredSpeakerRoute(" + speakerRoute + ")");

        ActivityCommandIntent intentToSend = new ActivityCommandIntent(MessagingTypes.CommandType.COMMAND_SIP_MANAGER_SOUND_SET_USER_PREFERRED_SPEAKER_ROUTE);
        // The route is sent as its integer form from toInt, not as the enum itself.
        intentToSend.putExtra("speakerRoute", speakerRoute.toInt());
        intentToSend.putExtra("distributeIntentIfLibraryIsOffline", true);

        return sendIntent(intentToSend);
    }

    @Override
    public boolean sendSipManagerCommandSoundSetActiveCallForSound(int callId) {
        // Marks which call the sound belongs to. The call id is passed through without validation.
        ManagedLog.i(LOG_TAG, "sendSipManagerCommandSoundSetActiveCallForSound(%d)", callId);

        ActivityCommandIntent intentToSend = new ActivityCommandIntent(MessagingTypes.CommandType.COMMAND_SIP_MANAGER_SOUND_SET_ACTIVE_CALL_FOR_SOUND);
        intentToSend.putExtra("callId", callId);
        intentToSend.putExtra("distributeIntentIfLibraryIsOffline", true);

        return sendIntent(intentToSend);
    }

    /**
     * Hold a call
     * @param callId callId of call which will be held
     */
    @Override
    public boolean sendSipManagerCommandCallHold(int callId) {
        // Forwards with an empty reference identifier. The hold intent always carries callId,
        // referenceIdentifier and the flag.
        return sendSipManagerCommandCallHold(callId, "");
    }

    @Override
    public boolean sendSipManagerCommandCallHold(int callId, String referenceIdentifier) {
        ManagedLog.i(LOG_TAG, "sendSipManagerCommandCallHold() Putting call id %d on hold", callId);

        ActivityCommandIntent intentToSend = new ActivityCommandIntent(MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_HOLD);
        intentToSend.putExtra("callId", callId);
        intentToSend.putExtra("referenceIdentifier", referenceIdentifier);
        intentToSend.putExtra("distributeIntentIfLibraryIsOffline", true);

        return sendIntent(intentToSend);
    }

    /**
     * Unhold a call
     * @param callId callId of call which will be unheld
     */
    @Override
    public boolean sendSipManagerCommandCallUnhold(int callId) {
        // Mirrors the hold shortcut, using the unhold command type.
        return sendSipManagerCommandCallUnhold(callId, "");
    }

    @Override
    public boolean sendSipManagerCommandCallUnhold(int callId, String referenceIdentifier) {
        ManagedLog.i(LOG_TAG, "sendSipManagerCommandCallUnhold() Resuming call id %d from hold", callId);

        ActivityCommandIntent intentToSend = new ActivityCommandIntent(MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_UNHOLD);
        intentToSend.putExtra("callId", callId);
        intentToSend.putExtra("referenceIdentifier", referenceIdentifier);
        intentToSend.putExtra("distributeIntentIfLibraryIsOffline", true);

        return sendIntent(intentToSend);
    }

    @Override
    public boolean sendSipManagerCommandCallHoldAll() {
        // Has no command type of its own. It forwards to the hold-all-except command.
        return sendSipManagerCommandCallHoldAll("");
    }

    @Override
    public boolean sendSipManagerCommandCallHoldAll(String referenceIdentifier) {
        ManagedLog.i(LOG_TAG, "sendSipManagerCommandCallHoldAllExcept() Putting all calls on hold");

        // Passes the fixed id -2 as the excepted call, so both hold-all and hold-all-except reach
        // the receiver as the same command type.
        return sendSipManagerCommandCallHoldAllExcept(-2, referenceIdentifier);
    }

    @Override
    public boolean sendSipManagerCommandCallHoldAllExcept(int callId) {
        // Keeps the given call id out of the hold and defaults the reference to an empty string.
        return sendSipManagerCommandCallHoldAllExcept(callId, "");
    }

    @Override
    public boolean sendSipManagerCommandCallHoldAllExcept(int callId, String referenceIdentifier) {
        ManagedLog.i(LOG_TAG, "sendSipManagerCommandCallHoldAllExcept() Putting all calls on hold except call id %d", callId);

        ActivityCommandIntent intentToSend = new ActivityCommandIntent(MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_HOLD_ALL_EXCEPT);
        intentToSend.putExtra("callId", callId);
        intentToSend.putExtra("referenceIdentifier", referenceIdentifier);
        intentToSend.putExtra("distributeIntentIfLibraryIsOffline", true);

        return sendIntent(intentToSend);
    }

    /**
     * Send a dtmf tone
     * @param callId ID of the call where we send the tones
     * @param digits dtmf tones which will be send
     */
    @Override
    public boolean sendSipManagerCommandCallSendDtmf(int callId, String digits) {
        // The digits string is passed through as it is, so several tones can go in one command.
        return sendSipManagerCommandCallSendDtmf(callId, digits, "");
    }

    @Override
    public boolean sendSipManagerCommandCallSendDtmf(int callId, String digits, String referenceIdentifier) {
        ManagedLog.i(LOG_TAG, "sendSipManagerCommandSendDtmf() Sending DTMF (%s) in call with id %d", digits, callId);

        ActivityCommandIntent intentToSend = new ActivityCommandIntent(MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_SEND_DTMF);
        intentToSend.putExtra("callId", callId);
        intentToSend.putExtra("digits", digits);
        intentToSend.putExtra("referenceIdentifier", referenceIdentifier);
        intentToSend.putExtra("distributeIntentIfLibraryIsOffline", true);

        return sendIntent(intentToSend);
    }

    /**
     * Answers a call.
     * @param callId CallID of call which will be answered
     * @param holdOnConnect Hold all other connections except partner
     * @return true on success, false on fail
     */
    @Override
    public boolean sendSipManagerCommandCallAcceptWithResponseCodeOk(int callId, boolean holdOnConnect) {
        // Forwards with an empty reference identifier.
        return sendSipManagerCommandCallAcceptWithResponseCodeOk(callId, holdOnConnect, "");
    }

    @Override
    public boolean sendSipManagerCommandCallAcceptWithResponseCodeOk(int callId, boolean holdOnConnect, String referenceIdentifier) {
        ManagedLog.i(LOG_TAG, "sendSipManagerCommandAcceptCallWithResponseCodeOk() call id %d", callId);

        // The accept intent carries holdOnConnect but no distributeIntentIfLibraryIsOffline flag,
        // unlike the reject, ignore and hangup commands.
        ActivityCommandIntent intentToSend = new ActivityCommandIntent(MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_ACCEPT_WITH_RESPONSE_CODE_OK);
        intentToSend.putExtra("callId", callId);
        intentToSend.putExtra("holdOnConnect", holdOnConnect);
        intentToSend.putExtra("referenceIdentifier", referenceIdentifier);

        return sendIntent(intentToSend);
    }

    @Override
    public boolean sendSipManagerCommandCallRejectWithResponseCodeBusy(int callId) {
        // Rejects with the busy command type and an empty reference.
        return sendSipManagerCommandCallRejectWithResponseCodeBusy(callId, "");
    }

    @Override
    public boolean sendSipManagerCommandCallRejectWithResponseCodeBusy(int callId, String referenceIdentifier) {
        ManagedLog.i(LOG_TAG, "sendSipManagerCommandRejectCallWithResponseCodeBusy() call id %d", callId);

        ActivityCommandIntent intentToSend = new ActivityCommandIntent(MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_REJECT_WITH_RESPONSE_CODE_BUSY);
        intentToSend.putExtra("callId", callId);
        intentToSend.putExtra("referenceIdentifier", referenceIdentifier);
        intentToSend.putExtra("distributeIntentIfLibraryIsOffline", true);

        return sendIntent(intentToSend);
    }

    @Override
    public boolean sendSipManagerCommandCallRejectWithResponseCodeDecline(int callId) {
        // Same as the busy rejection, but with the decline command type.
        return sendSipManagerCommandCallRejectWithResponseCodeDecline(callId, "");
    }

    @Override
    public boolean sendSipManagerCommandCallRejectWithResponseCodeDecline(int callId, String referenceIdentifier) {
        ManagedLog.i(LOG_TAG, "sendSipManagerCommandRejectCallWithResponseCodeDecline() call id %d", callId);

        ActivityCommandIntent intentToSend = new ActivityCommandIntent(MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_REJECT_WITH_RESPONSE_CODE_DECLINE);
        intentToSend.putExtra("callId", callId);
        intentToSend.putExtra("referenceIdentifier", referenceIdentifier);
        intentToSend.putExtra("distributeIntentIfLibraryIsOffline", true);

        return sendIntent(intentToSend);
    }

    @Override
    public boolean sendSipManagerCommandCallIgnore(int callId) {
        // Ignore takes only the call id. Like reject, it sets the offline-distribution flag.
        return sendSipManagerCommandCallIgnore(callId, "");
    }

    @Override
    public boolean sendSipManagerCommandCallIgnore(int callId, String referenceIdentifier) {
        ManagedLog.i(LOG_TAG, "sendSipManagerCommandCallIgnore() call id %d", callId);

        ActivityCommandIntent intentToSend = new ActivityCommandIntent(MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_IGNORE);
        intentToSend.putExtra("callId", callId);
        intentToSend.putExtra("referenceIdentifier", referenceIdentifier);
        intentToSend.putExtra("distributeIntentIfLibraryIsOffline", true);

        return sendIntent(intentToSend);
    }

    @Override
    public boolean sendSipManagerCommandCallAnswerWithResponseCodeCustom(int callId, int responseCode) {
        // The response code is sent as a plain int. No check of its value happens on this side.
        return sendSipManagerCommandCallAnswerWithResponseCodeCustom(callId, responseCode, "");
    }

    @Override
    public boolean sendSipManagerCommandCallAnswerWithResponseCodeCustom(int callId, int responseCode, String referenceIdentifier) {
        ManagedLog.i(LOG_TAG, "sendSipManagerCommandAnswerCallWithCustomResponseCode() Sending response code %d to call id %d", responseCode, callId);

        ActivityCommandIntent intentToSend = new ActivityCommandIntent(MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_ANSWER_WITH_RESPONSE_CODE_CUSTOM);
        intentToSend.putExtra("callId", callId);
        intentToSend.putExtra("responseCode", responseCode);
        intentToSend.putExtra("referenceIdentifier", referenceIdentifier);
        intentToSend.putExtra("distributeIntentIfLibraryIsOffline", true);

        return sendIntent(intentToSend);
    }

    @Override
    public boolean sendSipManagerCommandCallConnectToAnsweringMachine(int callId) {
        // Forwards with an empty reference. The connect-to commands that follow set no
        // offline-distribution flag.
        return sendSipManagerCommandCallConnectToAnsweringMachine(callId, "");
    }

    @Override
    public boolean sendSipManagerCommandCallConnectToAnsweringMachine(int callId, String referenceIdentifier) {
        ManagedLog.i(LOG_TAG, "sendSipManagerCommandCallConnectToAnsweringMachine() Connecting call %d to answering machine", callId);

        ActivityCommandIntent intentToSend = new ActivityCommandIntent(MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_CONNECT_TO_ANSWERING_MACHINE);
        intentToSend.putExtra("callId", callId);
        intentToSend.putExtra("referenceIdentifier", referenceIdentifier);

        return sendIntent(intentToSend);
    }

    @Override
    public boolean sendSipManagerCommandCallConnectToAnnounce(int callId) {
        // Same shape as the answering-machine command, with the announce command type.
        return sendSipManagerCommandCallConnectToAnnounce(callId, "");
    }

    @Override
    public boolean sendSipManagerCommandCallConnectToAnnounce(int callId, String referenceIdentifier) {
        ManagedLog.i(LOG_TAG, "sendSipManagerCommandCallConnectToAnnounce() Connecting call %d to announce before hangup", callId);

        ActivityCommandIntent intentToSend = new ActivityCommandIntent(MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_CONNECT_TO_ANNOUNCE);
        intentToSend.putExtra("callId", callId);
        intentToSend.putExtra("referenceIdentifier", referenceIdentifier);

        return sendIntent(intentToSend);
    }

    @Override
    public boolean sendSipManagerCommandCallConnectToOperator(int callId) {
        // Same shape again, with the operator command type.
        return sendSipManagerCommandCallConnectToOperator(callId, "");
    }

    @Override
    public boolean sendSipManagerCommandCallConnectToOperator(int callId, String referenceIdentifier) {
        ManagedLog.i(LOG_TAG, "sendSipManagerCommandCallConnectToOperator() Connecting call %d to operator", callId);

        ActivityCommandIntent intentToSend = new ActivityCommandIntent(MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_CONNECT_TO_OPERATOR);
        intentToSend.putExtra("callId", callId);
        intentToSend.putExtra("referenceIdentifier", referenceIdentifier);

        return sendIntent(intentToSend);
    }

    @Override
    public boolean sendSipManagerCommandCallConnectToScript(int callId, String scriptId) {
        // Adds the script id as its own extra. The reference defaults to an empty string.
        return sendSipManagerCommandCallConnectToScript(callId, scriptId, "");
    }

    @Override
    public boolean sendSipManagerCommandCallConnectToScript(int callId, String scriptId, String referenceIdentifier) {
        ManagedLog.i(LOG_TAG, "sendSipManagerCommandCallConnectToScript() Connecting call %d to script %s", callId, scriptId);

        ActivityCommandIntent intentToSend = new ActivityCommandIntent(MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_CONNECT_TO_SCRIPT);
        intentToSend.putExtra("callId", callId);
        intentToSend.putExtra("scriptId", scriptId);
        intentToSend.putExtra("referenceIdentifier", referenceIdentifier);

        return sendIntent(intentToSend);
    }

    /**
     * Hangs up a call.
     * @param callId CallID of call which will be hung up
     * @return true on success, false on fail
     */
    @Override
    public boolean sendSipManagerCommandCallHangup(int callId) {
        // Forwards with an empty reference. The hangup intent carries the offline-distribution
        // flag.
        return sendSipManagerCommandCallHangup(callId, "");
    }

    @Override
    public boolean sendSipManagerCommandCallHangup(int callId, String referenceIdentifier) {
        ManagedLog.i(LOG_TAG, "sendSipManagerCommandHangUp()Hanging up call with id %d", callId);

        ActivityCommandIntent intentToSend = new ActivityCommandIntent(MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_HANGUP);
        intentToSend.putExtra("callId", callId);
        intentToSend.putExtra("referenceIdentifier", referenceIdentifier);
        intentToSend.putExtra("distributeIntentIfLibraryIsOffline", true);

        return sendIntent(intentToSend);
    }

    /**
     * Sends the call id and target address with the redirect command type. No offline-distribution
     * flag is added.
     */
    @Override
    public boolean sendSipManagerCommandCallRedirect(int callId, String calledAddress, String referenceIdentifier) {
        ManagedLog.i(LOG_TAG, "sendSipManagerCommandHangUp()Hanging up call with id %d", callId);

        ActivityCommandIntent intentToSend = new ActivityCommandIntent(MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_REDIRECT);
        intentToSend.putExtra("callId", callId);
        intentToSend.putExtra("calledAddress", calledAddress);
        intentToSend.putExtra("referenceIdentifier", referenceIdentifier);

        return sendIntent(intentToSend);
    }

    /**
     * Transfers a call.
     * @param sourceCallId CallID of call which will be transferred
     * @param targetCallId CallID of call which specifies the target of the transfer
     * @return true on success, false on fail
     */
    @Override
    public boolean sendSipManagerCommandCallTransfer(int sourceCallId, int targetCallId) {
        // Forwards with an empty reference identifier.
        return sendSipManagerCommandCallTransfer(sourceCallId, targetCallId, "");
    }

    @Override
    public boolean sendSipManagerCommandCallTransfer(int sourceCallId, int targetCallId, String referenceIdentifier) {
        ManagedLog.i(LOG_TAG, "sendSipManagerCommandCallTransfer() Transferring call id %d to call id %d", sourceCallId, targetCallId);

        ActivityCommandIntent intentToSend = new ActivityCommandIntent(MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_TRANSFER);
        // Transfer uses the keys callIdSource and callIdTarget instead of callId, so receivers
        // must read these names for both transfer commands.
        intentToSend.putExtra("callIdSource", sourceCallId);
        intentToSend.putExtra("callIdTarget", targetCallId);
        intentToSend.putExtra("referenceIdentifier", referenceIdentifier);
        intentToSend.putExtra("distributeIntentIfLibraryIsOffline", true);

        return sendIntent(intentToSend);
    }

    @Override
    public boolean sendSipManagerCommandCallBlindTransfer(int sourceCallId, String calledAddress) {
        return sendSipManagerCommandCallBlindTransfer(sourceCallId, calledAddress, "");
    }

    @Override
    public boolean sendSipManagerCommandCallBlindTransfer(int sourceCallId, String calledAddress, String referenceIdentifier) {
        // The blind variant names a target address instead of a second call, and it sets no
        // offline-distribution flag.
        ManagedLog.i(LOG_TAG, "sendSipManagerCommandCallTransfer() Transferring call id %d to number %s", sourceCallId, calledAddress);

        ActivityCommandIntent intentToSend = new ActivityCommandIntent(MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_BLIND_TRANSFER);
        intentToSend.putExtra("callIdSource", sourceCallId);
        intentToSend.putExtra("calledAddress", calledAddress);
        intentToSend.putExtra("referenceIdentifier", referenceIdentifier);

        return sendIntent(intentToSend);
    }

    @Override
    public boolean sendSipManagerCommandZrtpVerifyRemoteEndpoint(int callId) {
        // The ZRTP commands carry only ids and a reference, without the offline-distribution flag.
        return sendSipManagerCommandZrtpVerifyRemoteEndpoint(callId, "");
    }

    @Override
    public boolean sendSipManagerCommandZrtpVerifyRemoteEndpoint(int callId, String referenceIdentifier) {
        ManagedLog.i(LOG_TAG, "sendSipManagerCommandZrtpVerifyRemoteEndpoint() call id %d", callId);

        ActivityCommandIntent intentToSend = new ActivityCommandIntent(MessagingTypes.CommandType.COMMAND_SIP_MANAGER_ZRTP_VERIFY_REMOTE_ENDPOINT);
        intentToSend.putExtra("callId", callId);
        intentToSend.putExtra("referenceIdentifier", referenceIdentifier);

        return sendIntent(intentToSend);
    }

    @Override
    public boolean sendSipManagerCommandZrtpUnverifyRemoteEndpoint(int callId) {
        return sendSipManagerCommandZrtpUnverifyRemoteEndpoint(callId, "");
    }

    @Override
    public boolean sendSipManagerCommandZrtpUnverifyRemoteEndpoint(int callId, String referenceIdentifier) {
        ManagedLog.i(LOG_TAG, "sendSipManagerCommandZrtpUnverifyRemoteEndpoint() call id %d", callId);

        ActivityCommandIntent intentToSend = new ActivityCommandIntent(MessagingTypes.CommandType.COMMAND_SIP_MANAGER_ZRTP_UNVERIFY_REMOTE_ENDPOINT);
        intentToSend.putExtra("callId", callId);
        intentToSend.putExtra("referenceIdentifier", referenceIdentifier);

        return sendIntent(intentToSend);
    }

    @Override
    public boolean sendSipManagerCommandZrtpEnrollToPbx(int callId) {
        return sendSipManagerCommandZrtpEnrollToPbx(callId, "");
    }

    @Override
    public boolean sendSipManagerCommandZrtpEnrollToPbx(int callId, String referenceIdentifier) {
        ManagedLog.i(LOG_TAG, "sendSipManagerCommandZrtpEnrollToPbx() call id %d", callId);

        ActivityCommandIntent intentToSend = new ActivityCommandIntent(MessagingTypes.CommandType.COMMAND_SIP_MANAGER_ZRTP_ENROLL_TO_PBX);
        intentToSend.putExtra("callId", callId);
        intentToSend.putExtra("referenceIdentifier", referenceIdentifier);

        return sendIntent(intentToSend);
    }

    @Override
    public boolean sendSipManagerCommandZrtpUnenrollFromPbx(int pbxId) {
        return sendSipManagerCommandZrtpUnenrollFromPbx(pbxId, "");
    }

    @Override
    public boolean sendSipManagerCommandZrtpUnenrollFromPbx(int pbxId, String referenceIdentifier) {
        ManagedLog.i(LOG_TAG, "sendSipManagerCommandZrtpUnenrollFromPbx() PBX id %d", pbxId);

        ActivityCommandIntent intentToSend = new ActivityCommandIntent(MessagingTypes.CommandType.COMMAND_SIP_MANAGER_ZRTP_UNENROLL_FROM_PBX);
        // Stored under zrtpEnrolledPbxId, not callId, so it cannot be confused with the call-based
        // ZRTP commands.
        intentToSend.putExtra("zrtpEnrolledPbxId", pbxId);
        intentToSend.putExtra("referenceIdentifier", referenceIdentifier);

        return sendIntent(intentToSend);
    }

    @Override
    public boolean sendSipManagerCommandZrtpGetlistofEnrolledPbxs() {
        // Carries only a reference identifier. The list itself comes back through whatever answers
        // the broadcast, not through this return value.
        return sendSipManagerCommandZrtpGetlistofEnrolledPbxs("");
    }

    @Override
    public boolean sendSipManagerCommandZrtpGetlistofEnrolledPbxs(String referenceIdentifier) {
        ManagedLog.i(LOG_TAG, "sendSipManagerCommandZrtpGetlistofEnrolledPbxs()");

        ActivityCommandIntent intentToSend = new ActivityCommandIntent(MessagingTypes.CommandType.COMMAND_SIP_MANAGER_ZRTP_GET_LIST_OF_ENROLLED_PBXS);
        intentToSend.putExtra("referenceIdentifier", referenceIdentifier);

        return sendIntent(intentToSend);
    }

    @Override
    public boolean sendSipManagerCommandConferenceMute(int conferenceId, boolean mute) {
        // Defaults the reference. The mute state travels as a boolean extra next to the conference
        // id.
        return sendSipManagerCommandConferenceMute(conferenceId, mute, "");
    }

    @Override
    public boolean sendSipManagerCommandConferenceMute(int conferenceId, boolean mute, String referenceIdentifier) {
        ManagedLog.i(LOG_TAG, "sendSipManagerCommandConferenceMute() conference id %d", conferenceId);

        ActivityCommandIntent intentToSend = new ActivityCommandIntent(MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CONFERENCE_MUTE);
        intentToSend.putExtra("conferenceId", conferenceId);
        intentToSend.putExtra("mute", mute);
        intentToSend.putExtra("referenceIdentifier", referenceIdentifier);

        return sendIntent(intentToSend);
    }

    @Override
    public boolean sendSipManagerCommandConferenceRecordingStart(int conferenceId) {
        // The conference recording commands share one shape: conference id plus reference.
        return sendSipManagerCommandConferenceRecordingStart(conferenceId, "");
    }

    @Override
    public boolean sendSipManagerCommandConferenceRecordingStart(int conferenceId, String referenceIdentifier) {
        ManagedLog.i(LOG_TAG, "sendSipManagerCommandConferenceRecordingStart() conference id %d", conferenceId);

        ActivityCommandIntent intentToSend = new ActivityCommandIntent(MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CONFERENCE_RECORDING_START);
        intentToSend.putExtra("conferenceId", conferenceId);
        intentToSend.putExtra("referenceIdentifier", referenceIdentifier);

        return sendIntent(intentToSend);
    }

    @Override
    public boolean sendSipManagerCommandConferenceRecordingPause(int conferenceId) {
        return sendSipManagerCommandConferenceRecordingPause(conferenceId, "");
    }

    @Override
    public boolean sendSipManagerCommandConferenceRecordingPause(int conferenceId, String referenceIdentifier) {
        ManagedLog.i(LOG_TAG, "sendSipManagerCommandConferenceRecordingPause() conference id %d", conferenceId);

        ActivityCommandIntent intentToSend = new ActivityCommandIntent(MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CONFERENCE_RECORDING_PAUSE);
        intentToSend.putExtra("conferenceId", conferenceId);
        intentToSend.putExtra("referenceIdentifier", referenceIdentifier);

        return sendIntent(intentToSend);
    }

    @Override
    public boolean sendSipManagerCommandParkSlotPark(int callId) {
        // The park overloads fill the missing arguments with empty strings and end in the
        // four-argument version.
        return sendSipManagerCommandParkSlotPark(callId, "");
    }

    @Override
    public boolean sendSipManagerCommandParkSlotPark(int callId, String slotIdentifier) {
        return sendSipManagerCommandParkSlotPark(callId, slotIdentifier, "");
    }

    @Override
    public boolean sendSipManagerCommandParkSlotPark(int callId, String slotIdentifier, String parkSpecialNumber) {
        return sendSipManagerCommandParkSlotPark(callId, slotIdentifier, parkSpecialNumber, "");
    }

    @Override
    public boolean sendSipManagerCommandParkSlotPark(int callId, String slotIdentifier, String parkSpecialNumber, String referenceIdentifier) {
        ManagedLog.i(LOG_TAG, "sendSipManagerCommandParkSlotPark() call id: %d, slotIdentifier: %s, referenceIdentifier: %s", callId, slotIdentifier, referenceIdentifier);

        ActivityCommandIntent intentToSend = new ActivityCommandIntent(MessagingTypes.CommandType.COMMAND_SIP_MANAGER_PARK_SLOT_PARK);
        intentToSend.putExtra("callId", callId);
        // The slot and special number travel under parkSlotId and parkParkSpecialNumber, the keys
        // a receiver has to read.
        intentToSend.putExtra("parkSlotId", slotIdentifier);
        intentToSend.putExtra("parkParkSpecialNumber", parkSpecialNumber);
        intentToSend.putExtra("referenceIdentifier", referenceIdentifier);

        return sendIntent(intentToSend);
    }

    @Override
    public boolean sendSipManagerCommandParkSlotUnpark(String slotIdentifier, String unparkSpecialNumber) {
        // Forwards with an empty reference. Unpark needs no call id, only the slot and special
        // number.
        return sendSipManagerCommandParkSlotUnpark(slotIdentifier, unparkSpecialNumber, "");
    }

    @Override
    public boolean sendSipManagerCommandParkSlotUnpark(String slotIdentifier, String unparkSpecialNumber, String referenceIdentifier) {
        ManagedLog.i(LOG_TAG, "sendSipManagerCommandParkSlotUnpark() slotIdentifier: %s, unparkSpecialNumber: %s, referenceIdentifier: %s", slotIdentifier, unparkSpecialNumber, referenceIdentifier);

        ActivityCommandIntent intentToSend = new ActivityCommandIntent(MessagingTypes.CommandType.COMMAND_SIP_MANAGER_PARK_SLOT_UNPARK);
        intentToSend.putExtra("parkSlotId", slotIdentifier);
        // The unpark number travels under its own key, parkUnparkSpecialNumber, separate from the
        // park number key.
        intentToSend.putExtra("parkUnparkSpecialNumber", unparkSpecialNumber);
        intentToSend.putExtra("referenceIdentifier", referenceIdentifier);

        return sendIntent(intentToSend);
    }

    @Override
    public boolean sendSipManagerCommandRtpStreamStart(String localAddress, String remoteAddress, boolean record, boolean loopback) {
        // Addresses are passed as strings without parsing. The record and loopback booleans travel
        // as extras.
        ManagedLog.i(LOG_TAG, "sendSipManagerCommandRtpStreamStart() localAddress: %s, remoteAddress: %s, record: %s, loopback: %s", localAddress, remoteAddress, record, loopback);

        ActivityCommandIntent intentToSend = new ActivityCommandIntent(MessagingTypes.CommandType.COMMAND_SIP_MANAGER_RTP_STREAM_START);
        intentToSend.putExtra("localAddress", localAddress);
        intentToSend.putExtra("remoteAddress", remoteAddress);
        intentToSend.putExtra("record", record);
        intentToSend.putExtra("loopback", loopback);

        return sendIntent(intentToSend);
    }

    @Override
    public boolean sendSipManagerCommandRtpStreamStop() {
        ManagedLog.i(LOG_TAG, "sendSipManagerCommandRtpStreamStop()");

        // The stop command carries no extras at all.
        ActivityCommandIntent intentToSend = new ActivityCommandIntent(MessagingTypes.CommandType.COMMAND_SIP_MANAGER_RTP_STREAM_STOP);

        return sendIntent(intentToSend);
    }

    /**
     * Returns true unconditionally for this connector.
     */
    @Override
    public boolean isValid() {
        return true;
    }

    /**
     * Identifies this element as SERVICE_CONNECTOR to InitializationManager.
     */
    @Override
    public InitializationManager.InitializationElementType getInitializationElementType() {
        return InitializationManager.InitializationElementType.SERVICE_CONNECTOR;
    }

    /**
     * Initialization and working state both depend only on the user interface element.
     */
    @Override
    public InitializationManager.InitializationElementType[] getInitializationDependencies() {
        return new InitializationManager.InitializationElementType[]{InitializationManager.InitializationElementType.USER_INTERFACE};
    }

    @Override
    public InitializationManager.InitializationElementType[] getWorkingDependencies() {
        return new InitializationManager.InitializationElementType[]{InitializationManager.InitializationElementType.USER_INTERFACE};
    }

    @Override
    public void rollbackInitialization() {
        // If this instance is the registered global connector, it is only unset from
        // GlobalClassAccess. Otherwise dispose is called directly.
        if (GlobalClassAccess.getServiceConnector() == this) {
            GlobalClassAccess.unsetServiceConnector();
        } else {
            dispose();
        }
    }

    /**
     * Example: with a binding active, the callback runs synchronously inside this call. While
     * unbound, it is queued and runs once, during the next onServiceConnected.
     */
    @Override
    public void addServiceConnectedCallback(ServiceConnectedCallback serviceConnectedCallback) {
        if (bindingIsActive) {
            serviceConnectedCallback.handleServiceConnected();
        } else {
            serviceConnectedCallbacks.add(serviceConnectedCallback);
        }
    }

    /**
     * Runs every queued callback in registration order and then clears the list. Callbacks are
     * therefore never repeated on a later connection.
     */
    private void informServiceConnectedCallbacks() {
        ManagedLog.i(LOG_TAG, "[LIFECYCLE] informServiceConnectedCallbacks()");
        for (ServiceConnectedCallback currentServiceConnectedCallback : serviceConnectedCallbacks) {
            currentServiceConnectedCallback.handleServiceConnected();
        }

        serviceConnectedCallbacks.clear();
    }

    /**
     * The null check runs only in debug profiles. A release build hands a null handler to the
     * collection as it is.
     */
    @Override
    public void addCustomIntentHandler(CustomActivityCommandHandler customIntentHandler) {
        if (AGEphoneProfile.isDebug()) {
            Objects.requireNonNull(customIntentHandler);
        }

        customIntentHandlerCollection.addListener(customIntentHandler);
    }

    @Override
    public void removeCustomIntentHandler(CustomActivityCommandHandler customIntentHandler) {
        if (AGEphoneProfile.isDebug()) {
            Objects.requireNonNull(customIntentHandler);
        }

        // Uses the same debug-only null check as addCustomIntentHandler.
        customIntentHandlerCollection.removeListener(customIntentHandler);
    }

    /**
     * Handlers still present at dispose produce a warning. Debug builds also log each one before
     * the collection is emptied.
     */
    private void resetCustomIntentHandlers() {
        if (!customIntentHandlerCollection.isEmpty()) {
            ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "There are still custom intent handlers registered");
            if (AGEphoneProfile.isDebug()) {
                Iterator<CustomActivityCommandHandler> customIntentHandlerIterator = customIntentHandlerCollection.iterator();
                while (customIntentHandlerIterator.hasNext()) {
                    ManagedLog.wTagged(LOG_TAG, "LIFECYCLE", "event handler still registered : %s", customIntentHandlerIterator.next().toString());
                }
            }
            customIntentHandlerCollection.clear();
        }
    }

    /**
     * Reports the same flag that gates sendIntent, so true here means commands are currently
     * accepted.
     */
    @Override
    public boolean isServiceConnected() {
        return bindingIsActive;
    }

    /**
     * The binder query methods follow one pattern: call the proxy only while bound, and report a
     * warning when unbound or on RemoteException. Here both failure cases return false.
     */
    @Override
    public boolean isPlayingRingtone() {
        if (isServiceConnected()) {
            try {
                return serviceBinderInterface.isPlayingRingtone();
            } catch (RemoteException exception) {
                ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "isPlayingRingtone() Failed to call for service method(" + exception.getMessage() + ")");
            }
        } else {
            ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "isPlayingRingtone() Failed to call for service method(Not connected to service yet)");
        }

        return false;
    }

    /**
     * Both failure cases return PushStatus.OFF, so callers cannot tell a failed query apart from
     * push being off.
     */
    @Override
    public PushStatus getPushStatus() {
        if (isServiceConnected()) {
            try {
                return serviceBinderInterface.getPushStatus();
            } catch (RemoteException exception) {
                ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "getPushStatus() Failed to call for service method(" + exception.getMessage() + ")");
            }
        } else {
            ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "getPushStatus() Failed to call for service method(Not connected to service yet)");
        }

        return PushStatus.OFF;
    }

    /**
     * A fire-and-forget request. Failures only produce a warning, and nothing is returned.
     */
    @Override
    public void requestCallMediaDumpData(int callId) {
        if (isServiceConnected()) {
            try {
                serviceBinderInterface.requestCallMediaDumpData(callId);
            } catch (RemoteException exception) {
                ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "requestCallMediaDumpData() Failed to call for service method(" + exception.getMessage() + ")");
            }
        } else {
            ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "requestCallMediaDumpData() Failed to call for service method(Not connected to service yet)");
        }
    }

    /**
     * Asks the service to register for push. Failures only produce a warning.
     */
    @Override
    public void triggerPushRegister() {
        if (isServiceConnected()) {
            try {
                serviceBinderInterface.triggerPushRegister();
            } catch (RemoteException exception) {
                ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "triggerPushRegister() Failed to call for service method(" + exception.getMessage() + ")");
            }
        } else {
            ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "triggerPushRegister() Failed to call for service method(Not connected to service yet)");
        }
    }

    /**
     * Both failure cases return 0, which looks the same to callers as having no missed calls.
     */
    @Override
    public int getMissedCallCount() {
        if (isServiceConnected()) {
            try {
                return serviceBinderInterface.getMissedCallCount();
            } catch (RemoteException exception) {
                ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "getMissedCallCount() Failed to call for service method(" + exception.getMessage() + ")");
            }
        } else {
            ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "getMissedCallCount() Failed to call for service method(Not connected to service yet)");
        }

        return 0;
    }

    /**
     * The count is cleared in the service. Failures only produce a warning.
     */
    @Override
    public void clearMissedCallCount() {
        if (isServiceConnected()) {
            try {
                serviceBinderInterface.clearMissedCallCount();
            } catch (RemoteException exception) {
                ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "clearMissedCallCount() Failed to call for service method(" + exception.getMessage() + ")");
            }
        } else {
            ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "clearMissedCallCount() Failed to call for service method(Not connected to service yet)");
        }
    }

    /**
     * Both failure cases return false, as if no restart command were pending.
     */
    @Override
    public boolean hasRestartCommand() {
        if (isServiceConnected()) {
            try {
                return serviceBinderInterface.hasRestartCommand();
            } catch (RemoteException exception) {
                ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "hasRestartCommand() Failed to call for service method(" + exception.getMessage() + ")");
            }
        } else {
            ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "hasRestartCommand() Failed to call for service method(Not connected to service yet)");
        }

        return false;
    }

    /**
     * Replays recorded calls by method name, casting the first argument to the type that method
     * expects. "isValid" is accepted without doing anything, and any other name is reported as a
     * bug.
     */
    @Override
    public void handleMockFunctionData(List<Pair<String, Object[]>> mockFunctionData) {
        for (Pair<String, Object[]> currentMockFunctionData : mockFunctionData) {
            String currentFunction = currentMockFunctionData.first;
            Object[] currentFunctionArgumentArray = currentMockFunctionData.second;

            switch (currentFunction) {
                case "addServiceConnectedCallback":
                    addServiceConnectedCallback((ServiceConnectedCallback)currentFunctionArgumentArray[0]);
                    break;
                case "addCustomIntentHandler":
                    addCustomIntentHandler((CustomActivityCommandHandler)currentFunctionArgumentArray[0]);
                    break;
                case "isValid":
                    // nothing to do
                    break;
                case "removeCustomIntentHandler":
                    removeCustomIntentHandler((CustomActivityCommandHandler)currentFunctionArgumentArray[0]);
                    break;
                default:
                    ErrorManager.handleError(ErrorManager.ErrorEventType.BUG, LOG_TAG, "Unhandled mock function data (%s)", currentFunction);
                    break;
            }
        }
    }

    /**
     * Returns true unconditionally.
     */
    @Override
    public boolean isInitialized() {
        return true;
    }

    /**
     * Handler that gets informed about activity commands before they are broadcast
     */
    public interface CustomActivityCommandHandler {
        /**
         * Handles an activity command
         * @param activityCommandIntent ActivityCommandIntent to handle
         */
        boolean handleActivityCommand(ActivityCommandIntent activityCommandIntent);
    }

    /**
     * Callback run once when a binding is or becomes active, either at once from
     * addServiceConnectedCallback or later from informServiceConnectedCallbacks.
     */
    public interface ServiceConnectedCallback {
        void handleServiceConnected();
    }
}
