/*
 * Passes the phone's call events and auto-answer settings to a connected wearable through Google
 * Play services. connect() starts the executor, registers setting listeners in the service
 * process, connects the GoogleApiClient and registers CallEventReceiver; onConnected then pushes
 * the current settings. Call broadcasts become CALL or HANGUP messages that sendDataMap sends to
 * each connected node, while settings go out as a data item at dataMapPath. All blocking Play
 * services calls run on one single-thread executor, so sends happen one at a time in submission
 * order, and disconnect() undoes the registrations and shuts that executor down.
 */
package com.allaza.agephone.wear;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider;
import com.allaza.AGEphone.Activity.SipStatus.CallStatus;
import com.allaza.AGEphone.Activity.SipStatus.SipTypes;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.ReturnParameters;
import com.allaza.AGEphone.Messaging.MessagingSystem;
import com.allaza.AGEphone.Messaging.MessagingTypes;
import com.allaza.AGEphone.Messaging.ServiceEventIntent;
import com.allaza.AGEphone.Settings.Database.Entries.GlobalSettingsDatabaseEntry;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.AGEphone.Settings.SettingsAccessor;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * This class implements a connection to the Wear platform.
 * It is used to exchange data between the app and a
 * connected wrist wearable device.
 */
class WearConnectionImpl implements WearConnection, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, SettingsAccessor.SettingChangesFinishedListener, SettingsAccessor.GlobalSettingChangeListener {
    /**
     * Upper bound in seconds for waiting on the settings data item to be stored; after it the
     * await returns a non-success status, which is only logged.
     */
    private static final int UPDATE_SETTINGS_WAIT_TIME_SEC = 10;
    /**
     * Upper bound in seconds that checkWearConnection blocks while asking for the connected nodes.
     */
    private static final int CHECK_CONNECTION_WAIT_TIME_SEC = 3;

    private static final String LOG_TAG = "WearConnection";
    /**
     * One receiver instance for the object's lifetime, so disconnect() unregisters the same object
     * that connect() registered.
     */
    private CallEventReceiver callEventReceiver = new CallEventReceiver();
    /**
     * Created in connect() before client.connect(), so by the time a send passes its isConnected
     * check the executor exists.
     */
    private ExecutorService executor;
    /**
     * Path of the settings data item; every settings push writes to this same path.
     */
    private static final String dataMapPath = "/SyncDataMapPath";
    private GoogleApiClient client;
    /**
     * Created once and reused by every settings push, so each push overwrites the MODE and
     * WAIT_TIME entries of the same map instead of building a new one.
     */
    private PutDataMapRequest putDataMapRequest;

    /**
     * Only builds the client with the Wearable API and this object as its listener; nothing
     * connects until connect().
     */
    public WearConnectionImpl(Context context) {
        client = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Wearable.API)
                .build();
        putDataMapRequest = PutDataMapRequest.create(dataMapPath);
    }

    @Override
    public void connect() {
        ManagedLog.i(LOG_TAG, "connect()");
        // A shut-down executor takes no tasks, so after disconnect() a new one is built here,
        // which lets the same object connect again.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }

        // register setting change listeners, to get informed if the auto-answer settings change in the phone
        if (ApplicationBase.getProcessType() == ApplicationBase.ProcessType.SERVICE) {
            // Only the service process listens for setting changes, matching WearManager, which
            // creates connections only in that process.
            registerSettingListeners();
        }

        // connect to wear device
        client.connect();

        // register receiver to get informed about call-changes to send to wear
        IntentFilter eventIntentFilter = new IntentFilter();
        eventIntentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_ON_CALL_INCOMING));
        eventIntentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_ON_CALL_ESTABLISHED));
        eventIntentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_ON_CALL_DISCONNECTED));

        // Registered on the application context for the three call actions above; each matching
        // broadcast goes to CallEventReceiver.onReceive.
        ApplicationBase.getContext().registerReceiver(callEventReceiver, eventIntentFilter);
    }

    /**
     * Called by GoogleApiClient once the connection succeeds; this is the first point where
     * isConnected() is true, so the initial settings push happens here rather than in connect().
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        ManagedLog.dTagged(LOG_TAG, WearManager.LOG_FUNCTIONALITY_TAG, "onConnected");

        // send the current settings to the connected wear device
        updateSettingsData();
    }

    /**
     * Only logs; nothing here reconnects or clears state.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        ManagedLog.dTagged(LOG_TAG, WearManager.LOG_FUNCTIONALITY_TAG, "onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        ManagedLog.dTagged(LOG_TAG, WearManager.LOG_FUNCTIONALITY_TAG, "onConnectionFailed");

        // API_UNAVAILABLE gets its own log line because it means the Wearable API is not available
        // on this device; every other failure is only logged by the line above.
        if(result.getErrorCode() == ConnectionResult.API_UNAVAILABLE){
            ManagedLog.d(LOG_TAG,"Wear api is not available");
        }
    }

    @Override
    public void disconnect() {

        // Must follow a connect(), because unregisterReceiver throws IllegalArgumentException for
        // a receiver that is not registered.
        ApplicationBase.getContext().unregisterReceiver(callEventReceiver);

        if (ApplicationBase.getProcessType() == ApplicationBase.ProcessType.SERVICE) {
            unregisterSettingListeners();
        }

        // shutdown() still runs tasks already queued but rejects new ones; the next connect()
        // replaces the executor.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
        // Once the client is disconnected, isConnected() is false, so later send calls return at
        // their first check and never reach the shut-down executor.
        client.disconnect();
    }

    /**
     * Sends the data map as message to the remote device
     * which the app is connected to.
     *
     * @param dataMap The contents of the message to send.
     */
    private void sendDataMap(final DataMap dataMap) {
        ManagedLog.i(LOG_TAG, "sendDataMap()");

        ManagedLog.dTagged(LOG_TAG, WearManager.LOG_FUNCTIONALITY_TAG, "sendDataMap(%s, %s)", dataMap.getString(Keys.ACTION), WearManager.WEAR_EVENT_PATH);
        // Checked on the caller's thread so nothing is queued while the client is down; the
        // message is dropped, not kept for later.
        if (!client.isConnected()) {
            ManagedLog.iTagged(LOG_TAG, WearManager.LOG_FUNCTIONALITY_TAG, "Cannot send data, client is not connected!");
            return;
        }

        final DataMap data = dataMap;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Blocks up to CHECK_CONNECTION_WAIT_TIME_SEC on the executor thread; with no
                // connected node the message is dropped.
                if (!checkWearConnection()) {
                    ManagedLog.iTagged(LOG_TAG, WearManager.LOG_FUNCTIONALITY_TAG, "Wear connection is not found");

                    return;
                }
                ManagedLog.dTagged(LOG_TAG, WearManager.LOG_FUNCTIONALITY_TAG, "Conducting sendDataMap request (%s, %s)", data.getString(Keys.ACTION), WearManager.WEAR_EVENT_PATH);

                // Waits with no time limit; since the executor has one thread, later sends stay
                // queued until this answer and each send below complete.
                NodeApi.GetConnectedNodesResult result =
                        Wearable.NodeApi.getConnectedNodes(client)
                                .await();
                // The same serialized bytes go to each node in turn; a failure on one node is
                // logged and the loop moves on, so one unreachable node does not stop the others.
                for (Node node : result.getNodes()) {
                    MessageApi.SendMessageResult messageResult = Wearable.MessageApi.sendMessage(
                            client, node.getId(), WearManager.WEAR_EVENT_PATH, data.toByteArray()).await();

                    //If some message is unsuccessful or connection is not established
                    if(!messageResult.getStatus().isSuccess()){
                        ManagedLog.wTagged(LOG_TAG, WearManager.LOG_FUNCTIONALITY_TAG, "sendDataMap request failed(%s, %s)", data.getString(Keys.ACTION), WearManager.WEAR_EVENT_PATH);
                    }else{
                        ManagedLog.dTagged(LOG_TAG, WearManager.LOG_FUNCTIONALITY_TAG, "succeeded");
                        StringBuilder sb = new StringBuilder();
                        sb.append("sent data: ");
                        for (String key : data.keySet()) {
                            // data and dataMap are the same object; the Object cast fixes which
                            // append overload receives the value of the generic DataMap.get.
                            sb.append("\n").append(key).append(": ").append((Object) dataMap.get(key));
                        }
                        ManagedLog.dTagged(LOG_TAG, WearManager.LOG_FUNCTIONALITY_TAG, sb.toString());

                        continue;
                    }
                }
            }
        };

        // The single-thread executor keeps messages in call order, e.g. a CALL queued before a
        // HANGUP for the same call is sent first.
        executor.execute(runnable);
    }

    @Override
    public void updateSettingsData() {
        // Reads both values fresh from the settings, so callers need not pass the new values after
        // a change.
        SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();

        try {
            // READY_MODE is stored as a string and turned into an AutoAnswerMode by safeValueOf.
            SipTypes.AutoAnswerMode mode = SipTypes.AutoAnswerMode.safeValueOf(settingsAccessor.readGlobalStringValue(SettingPaths.GlobalSettingPath.READY_MODE));
            int waitTime = settingsAccessor.readGlobalIntValue(SettingPaths.GlobalSettingPath.GENERAL_RINGING_TIMEOUT_IN_SECONDS);
            updateSettingsData(mode, waitTime);
        } catch (Exceptions.SettingBaseException settingBaseException) {
            // A failed read sends nothing; the exception is only reported as a warning.
            ErrorManager.handleException(ErrorManager.ErrorEventType.WARNING, LOG_TAG, settingBaseException);
        }
    }

    @Override
    public void updateSettingsData(final SipTypes.AutoAnswerMode mode, final int waitTime) {
        ManagedLog.dTagged(LOG_TAG, WearManager.LOG_FUNCTIONALITY_TAG, "updateSettingsData(%s, %d)", mode, waitTime);
        // While disconnected the settings are not sent; onConnected pushes them once the client
        // connects.
        if (!client.isConnected()) {
            ManagedLog.iTagged(LOG_TAG, WearManager.LOG_FUNCTIONALITY_TAG, "Cannot update settings, client is not connected!");
            return;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (!checkWearConnection()) {
                    ManagedLog.iTagged(LOG_TAG, WearManager.LOG_FUNCTIONALITY_TAG, "Wear connection is not found");

                    return;
                }

                if (putDataMapRequest == null) {
                    ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "putDataMapRequest is null.");
                    return;
                }

                // getDataMap returns the map held by the reused request, so the values put below
                // become part of the next asPutDataRequest.
                DataMap dataMap = putDataMapRequest.getDataMap();
                if (dataMap == null) {
                    ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "updateSettingsData() DataMap is null.");
                    return;
                }

                dataMap.putString(Keys.SettingKey.MODE.name(), mode.name());
                dataMap.putInt(Keys.SettingKey.WAIT_TIME.name(), waitTime);
                // Settings travel as a data item at dataMapPath, unlike call events, which are
                // messages on WEAR_EVENT_PATH.
                PutDataRequest request = putDataMapRequest.asPutDataRequest();
                // Waits at most UPDATE_SETTINGS_WAIT_TIME_SEC; success and timeout alike end only
                // in the log line below, with no retry.
                DataApi.DataItemResult result = Wearable.DataApi.putDataItem(client, request).await(UPDATE_SETTINGS_WAIT_TIME_SEC, TimeUnit.SECONDS);
                ManagedLog.iTagged(LOG_TAG, WearManager.LOG_FUNCTIONALITY_TAG, result.getStatus().toString() + ": " + result.getStatus().getStatusMessage());
            }
        };
        executor.execute(runnable);
    }

    @Override
    public void onCallEstablished(String remoteName, int callId, final Bitmap contactPicture) {
        ManagedLog.i(LOG_TAG, "onCallEstablished(%s, %d, %s)", remoteName, callId, contactPicture);
        // The CALL message carries the remote name and call ID under CallKey names; the picture
        // key is added only when a picture is given.
        WearDataBuilder<Keys.CallKey> dataBuilder =
                new WearDataBuilder<Keys.CallKey>(Keys.RemoteActions.CALL)
                        .putString(Keys.CallKey.NAME, remoteName)
                        .putInt(Keys.CallKey.CALL_ID, callId);

        if (contactPicture != null) {
            /*
             Converts from the bitmap to a byte array to be able to
             add the contact picture to the DataMap, which is
             used to send the message to the listening wear device
             */
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 100 has no effect; the whole encoded image
            // goes into the message bytes.
            contactPicture.compress(Bitmap.CompressFormat.PNG, 100, baos);
            dataBuilder.putByteArray(Keys.CallKey.PICTURE, baos.toByteArray());
        }

        sendDataMap(dataBuilder.build());
    }

    @Override
    public void onCallDisconnected(final int callId) {
        ManagedLog.i(LOG_TAG, String.format("onCallDisconnected(%d)", callId));

        // A HANGUP carries only CALL_ID, the same key name the CALL message of that call used.
        WearDataBuilder<Keys.HangupKey> dataBuilder =
                new WearDataBuilder<Keys.HangupKey>(Keys.RemoteActions.HANGUP)
                        .putInt(Keys.HangupKey.CALL_ID, callId);

        sendDataMap(dataBuilder.build());
    }

    /**
     * This method registers listeners for changes of the
     * auto-answer settings inside of the SettingsAccessor.
     */
    private void registerSettingListeners() {
        ManagedLog.i(LOG_TAG, "registerSettingListeners()");

        try {
            SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();
            // Listens only to the two values updateSettingsData sends; a settings exception is
            // reported as a warning and connect() goes on.
            settingsAccessor.registerSpecificGlobalSettingChangeListener(SettingPaths.GlobalSettingPath.READY_MODE, this);
            settingsAccessor.registerSpecificGlobalSettingChangeListener(SettingPaths.GlobalSettingPath.GENERAL_RINGING_TIMEOUT_IN_SECONDS, this);

        } catch (Exceptions.SettingBaseException e) {
            ErrorManager.handleException(ErrorManager.ErrorEventType.WARNING, LOG_TAG, e);
        }
    }

    /**
     * This removes the listeners that are registered
     * to get informed about setting changes.
     */
    private void unregisterSettingListeners() {
        ManagedLog.i(LOG_TAG, "unregisterSettingListeners()");

        SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();
        // Removes this object both as change listener and from any pending end-of-changes
        // registration made by onSettingChanged.
        settingsAccessor.unregisterGlobalSettingChangeListener(this);
        settingsAccessor.unregisterSettingChangesFinishedListener(this);
    }

    @Override
    public void onSettingChanged(SettingsAccessor.SettingChangeType settingChangeType, GlobalSettingsDatabaseEntry oldValue, GlobalSettingsDatabaseEntry newValue, int changesetId) {
        // A change to READY_MODE or the ringing timeout only registers for the end of the change
        // set; the push happens in onSettingChangesFinished, which rereads both values.
        ApplicationBase.getSettingsAccessor().registerSettingChangesFinishedListener(this);
    }

    @Override
    public void onSettingChangesFinished(ReturnParameters.BooleanReturnParameter removeListenerAfterCallback) {
        // Rereads both settings and sends them to the wearable.
        updateSettingsData();
        // Sets the flag that SettingsAccessor passes in for this callback to false.
        removeListenerAfterCallback.setToFalse();
    }

    /**
     * Turns the call broadcasts filtered in connect() into wear messages through the outer
     * object's send methods.
     */
    public class CallEventReceiver extends BroadcastReceiver {
        private static final String LOG_TAG = "CallEventReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents that are not service events are logged and ignored.
            if (!ServiceEventIntent.isServiceEventIntent(intent)) {
                ManagedLog.w(LOG_TAG, "Received unknown intent");
                return;
            }

            final ServiceEventIntent eventIntent = new ServiceEventIntent(intent);
            MessagingTypes.EventType eventType = eventIntent.getEventType();

            switch (eventType) {
                case EVENT_ON_CALL_INCOMING:
                    sendCallDataToWearDevice(eventIntent);
                    break;
                // Both an answered and an ended call hide the incoming-call notification, so each
                // sends a HANGUP; a missing callId extra gives MessagingTypes.INVALID_INT.
                case EVENT_ON_CALL_ESTABLISHED:
                case EVENT_ON_CALL_DISCONNECTED:
                    sendHideIncomingCallNotification(eventIntent.getIntExtra("callId", MessagingTypes.INVALID_INT));
                    break;
                default:
                    break;
            }
        }

        private void sendHideIncomingCallNotification(int callId) {
            onCallDisconnected(callId);
        }

        private void sendCallDataToWearDevice(Intent intent) {
            // Reads the call ID and call status from the intent, then looks up that call's data.
            int callId = MessagingSystem.getCallId(intent);
            CallStatus callStatus = CallStatus.readFromIntent(intent);
            final CallDataProvider call = callStatus.getData(callId);

            // Two chained asynchronous loads, contact data and then its picture; onCallEstablished
            // sends the CALL message only when the picture callback fires, so it goes out after
            // both loads finish, not when the broadcast arrives.
            call.getContactData().addCallback((contactOperation, contactData) -> contactData.loadContactPictureOrDefault().addCallback((pictureOperation, picture) -> {
                ManagedLog.d(LOG_TAG, "Contact and image retrieved for wear update");
                onCallEstablished(call.getMainRemoteInfo().getCurrentValue(), call.getCallId(), picture);
            }));
        }
    }

    /**
     * Checks if a wear device is connected.
     */
    private boolean checkWearConnection() {
        // Blocks the calling thread for up to CHECK_CONNECTION_WAIT_TIME_SEC, so it is called only
        // from executor tasks.
        PendingResult<NodeApi.GetConnectedNodesResult> pendingResult = Wearable.NodeApi.getConnectedNodes(client);
        if (pendingResult == null) {
            return false;
        }
        List<Node> nodes = pendingResult
                .await(CHECK_CONNECTION_WAIT_TIME_SEC, TimeUnit.SECONDS)
                .getNodes();

        // A null or empty node list gives false; at least one node counts as connected.
        return nodes != null && !nodes.isEmpty();
    }
}
