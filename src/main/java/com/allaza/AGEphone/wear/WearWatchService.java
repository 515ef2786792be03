/*
 * Receives messages and data-item changes from a paired wearable through the Play Services
 * Wearable listener. A message on one fixed path carries a serialized DataMap whose action names a
 * call operation. Accept and denial each turn into a SIP command intent for the given call id,
 * broadcast through MessagingSystem. A changed data item carries an auto-answer mode and a ringing
 * wait time, which are written together into global settings as one asynchronous update. Peer
 * connect and disconnect are only logged.
 */
package com.allaza.agephone.wear;

import android.content.Intent;

import com.allaza.AGEphone.Activity.SipStatus.SipTypes;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Messaging.ActivityCommandIntent;
import com.allaza.AGEphone.Messaging.MessagingSystem;
import com.allaza.AGEphone.Messaging.MessagingTypes;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.GlobalSettings;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.AGEphone.Settings.SettingsAccessor;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.WearableListenerService;

public class WearWatchService extends WearableListenerService {

    private static final String LOG_TAG = "WearWatchService";

    /**
     * Only messages whose path equals this string are decoded; any other path is logged on receipt
     * and then ignored.
     */
    private static final String AGEPHONE_EVENT_RECEIVE_PATH = "/agephone/ageet/com/agephonewear/event";

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        ManagedLog.iTagged(LOG_TAG, "WEAR", "onMessageReceived() received");
        final String path = messageEvent.getPath();
        if (path.equals(AGEPHONE_EVENT_RECEIVE_PATH)) {
            byte[] rawData = messageEvent.getData();
            // The payload is a serialized DataMap; the ACTION key holds the action as a string,
            // which safeValueOf turns into a RemoteActions value.
            final DataMap dataMap = DataMap.fromByteArray(rawData);
            final Keys.RemoteActions action = Keys.RemoteActions.safeValueOf(dataMap.getString(Keys.ACTION));
            ManagedLog.iTagged(LOG_TAG, "WEAR", "received message. ACTION: %s", action);
            switch (action) {
                case CALL_ACCEPT:
                    onCallAccept(dataMap);
                    break;
                case DENIAL:
                    onDenial(dataMap);
                    break;
                // Any action other than accept or denial is only logged at verbose level, so the
                // watch gets no reply either way.
                default:
                    ManagedLog.v(LOG_TAG, "onMessageReceived() " +
                            "nothing to do for this action");
                    break;
            }
        }
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        super.onDataChanged(dataEvents);
        // Each item of type TYPE_CHANGED triggers its own settings write; deleted items are
        // skipped.
        for (DataEvent event : dataEvents) {
            if (event.getType() == DataEvent.TYPE_CHANGED) {
                final DataMap data = DataMap.fromByteArray(event.getDataItem().getData());
                // A missing MODE falls back to the DEFAULT_VALUE name and a missing WAIT_TIME to
                // 0. For example, a map holding only MODE still writes a ringing timeout of 0.
                final String autoAnswerModeName = data.getString(
                        Keys.SettingKey.MODE.name(), SipTypes.AutoAnswerMode.DEFAULT_VALUE.name());
                final int ringingTimer = data.getInt(Keys.SettingKey.WAIT_TIME.name(), 0);
                onUpdateSettings(autoAnswerModeName, ringingTimer);
            }
        }
    }

    /**
     * Both values go into one update collection, so they are sent in a single asynchronous write.
     * If a SettingBaseException is thrown before that write, nothing is written; the exception is
     * reported as a warning and is not rethrown.
     */
    private void onUpdateSettings(String autoAnswerModeName, int ringingTimer) {
        ManagedLog.iTagged(LOG_TAG, "WEAR", "onUpdateSettings()");
        // The mode name from the watch is passed through safeValueOf before it is stored.
        final SipTypes.AutoAnswerMode autoAnswerMode = SipTypes.AutoAnswerMode.safeValueOf(autoAnswerModeName);
        final SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();
        final GlobalSettings.GlobalSettingsUpdateCollection collection =
                new GlobalSettings.GlobalSettingsUpdateCollection();
        try {
            final IndexedPath indexedGeneralRingingTimeoutPath = settingsAccessor.getIndexedPath(
                    SettingPaths.GlobalSettingPath.GENERAL_RINGING_TIMEOUT_IN_SECONDS);
            collection.addOrReplaceGlobalSettingUpdate(indexedGeneralRingingTimeoutPath, ringingTimer);
            final IndexedPath indexedAutoAnswerModePath = settingsAccessor.getIndexedPath(
                    SettingPaths.GlobalSettingPath.READY_MODE);
            // The mode is stored in its string form, while the timer is stored as an int.
            collection.addOrReplaceGlobalSettingUpdate(indexedAutoAnswerModePath, autoAnswerMode.toString());

            settingsAccessor.writeSettingRegularValuesAsynchronous(collection);
        } catch (Exceptions.SettingBaseException e) {
            ErrorManager.handleException(ErrorManager.ErrorEventType.WARNING, LOG_TAG, e);
        }
    }

    /**
     * Reads the call id from the accept payload and sends a command to accept that call with
     * response code OK.
     */
    private void onCallAccept(DataMap dataMap) {
        ManagedLog.iTagged(LOG_TAG, "WEAR", "onCallAccept()");
        final int callId = dataMap.getInt(Keys.CallAcceptKey.CALL_ID.name());
        final Intent callAcceptIntent =
                new ActivityCommandIntent(MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_ACCEPT_WITH_RESPONSE_CODE_OK);
        // The call id goes under the extra key "callId", the same key onDenial uses.
        callAcceptIntent.putExtra("callId", callId);
        MessagingSystem.sendBroadcastWithReceiverPermission(callAcceptIntent);
    }

    /**
     * A denial from the watch is carried out as a hang-up command for the given call id.
     */
    private void onDenial(DataMap dataMap) {
        ManagedLog.iTagged(LOG_TAG, "WEAR", "onDenial()");
        final int callId = dataMap.getInt(Keys.DenialKey.CALL_ID.name());
        final Intent callHangupIntent = new ActivityCommandIntent(
                MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_HANGUP);
        callHangupIntent.putExtra("callId", callId);
        MessagingSystem.sendBroadcastWithReceiverPermission(callHangupIntent);
    }

    /**
     * Only calls through to the superclass and logs; no state is kept per peer.
     */
    @Override
    public void onPeerConnected(Node peer) {
        super.onPeerConnected(peer);
        ManagedLog.iTagged(LOG_TAG, "WEAR", "onPeerConnected");
    }

    @Override
    public void onPeerDisconnected(Node peer) {
        super.onPeerDisconnected(peer);
        ManagedLog.iTagged(LOG_TAG, "WEAR", "onPeerDisconnected");
    }
}
