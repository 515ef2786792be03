/*
 * Handles third-version push messages by parsing a JSON payload from the push_data entry and, when
 * its message type is push_call, making sure the SIP service can take the call. onMessageReceived
 * passes the raw map to parsePushMessage, which stores the parsed object in pushData and calls
 * handleReceivePushCall. That method reads the account register type only to log a warning, then
 * calls ensureServiceRunning. Depending on the service state, ensureServiceRunning sends a
 * re-register, dispatches a SIP manager restart, starts the service, or does nothing.
 */
package com.allaza.AGEphone.Push.PushV3;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Activity.SipStatus.CallStatus;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Messaging.BroadcastDispatcher;
import com.allaza.AGEphone.Messaging.CommandIntent;
import com.allaza.AGEphone.Messaging.MessagingTypes;
import com.allaza.AGEphone.Push.AGEphonePushV2.AgephonePushV2PushMessageHandler;
import com.allaza.AGEphone.Push.PushMessageHandler;
import com.allaza.AGEphone.Service.SipServiceState;
import com.allaza.AGEphone.Settings.Path.SettingPaths;

import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONException;
import org.json.JSONObject;

public final class PushV3PushMessagehandler extends PushMessageHandler {
    public static final Companion COMPANION = new Companion(null);
    private JSONObject pushData;

    /**
     * Returns true only when the payload parses and carries the push_call message type. A missing
     * or blank push_data entry, any other message type, or a JSON parse error all yield false.
     */
    private final boolean parsePushMessage(Map map) {
        String str = (String) map.get("push_data");
        if (str == null) {
            str = "";
        }
        if (StringsKt.isBlank(str)) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(str);
            // The parsed object is stored before the type check, so pushData stays set even when
            // the message is not a call.
            this.pushData = json;
            Boolean hasMessageType = Boolean.valueOf(json.has(AgephonePushV2PushMessageHandler.PushData.MESSAGE_TYPE.getKey()));
            Intrinsics.checkNotNull(hasMessageType);
            if (hasMessageType.booleanValue()) {
                JSONObject current = this.pushData;
                if (Intrinsics.areEqual(current != null ? current.getString(AgephonePushV2PushMessageHandler.PushData.MESSAGE_TYPE.getKey()) : null, "push_call")) {
                    return handleReceivePushCall();
                }
            }
        } catch (JSONException e) {
            // Malformed JSON is reported through the error manager and then falls through to
            // return false.
            ErrorManager.reportException(ErrorManager.ErrorEventType.ERROR, "PushV3PushMessagehandler", e);
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onMessageReceived(Context context, Map data) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(data, "data");
        ManagedLog.debug("PushV3PushMessagehandler", "PUSH_NOTIFICATION", "onMessageReceived()");
        if (AGEphoneProfile.isDebugProfile()) {
            ManagedLog.debug("PushV3PushMessagehandler", "PUSH_NOTIFICATION", "data: " + data);
        }
        return parsePushMessage(data);
    }

    public final boolean handleReceivePushCall() {
        ManagedLog.debug("PushV3PushMessagehandler", "PUSH_NOTIFICATION", "handleReceivePushCall()");
        // The same user interface is registered while the setting is read and removed afterwards
        ApplicationBase.ApplicationUserInterface applicationUserInterface = new ApplicationBase.ApplicationUserInterface() {
        };
        ApplicationBase.addApplicationUserInterface(applicationUserInterface);
        String registerType = ApplicationBase.getSettingsAccessor().getSettingValue(SettingPaths.ProfileSettingPath.ACCOUNT_REGISTER_TYPE);
        ApplicationBase.removeApplicationUserInterface(applicationUserInterface);
        // A register type of NEVER only logs a warning; the service is still ensured running
        // below, and true is returned.
        if (Intrinsics.areEqual(registerType, "NEVER")) {
            ManagedLog.warning("PushV3PushMessagehandler", "V3 push type only supported CONTINUOUS of the register type");
        }
        ensureServiceRunning();
        return true;
    }

    /**
     * Has four outcomes. A running service with no state yet is left alone. A service that is
     * busy, or ready in any sense, gets a re-register. An idle service that is NOT_READY or
     * DISABLED gets a restart. A stopped service is started.
     */
    public final void ensureServiceRunning() {
        GlobalClassAccess.SipServiceAccess serviceAccess = GlobalClassAccess.getSipServiceAccess();
        if (serviceAccess.isServiceRunning()) {
            if (serviceAccess.getServiceState() == null) {
                ManagedLog.warning("PushV3PushMessagehandler", "PUSH_NOTIFICATION", "Service is already running, but not initialized yet");
                return;
            }
            // Re-registers when any call is in progress or when the ready state is anything other
            // than NOT_READY or DISABLED. For example, an idle service in NOT_READY skips this
            // branch and is restarted below.
            if (serviceAccess.getServiceState().getOverallCallState() != CallStatus.OverallCallState.OVERALL_CALL_STATE_IDLE || (serviceAccess.getServiceState().getReadyState() != SipServiceState.ReadyState.NOT_READY && serviceAccess.getServiceState().getReadyState() != SipServiceState.ReadyState.DISABLED)) {
                ManagedLog.info("PushV3PushMessagehandler", "PUSH_NOTIFICATION", "onMessageReceived() Send Re-REGISTER");
                serviceAccess.sendReRegister(0, true);
                return;
            }
            ManagedLog.info("PushV3PushMessagehandler", "PUSH_NOTIFICATION", "onMessageReceived() Restart sip manager");
            CommandIntent commandIntent = new CommandIntent(MessagingTypes.CommandType.COMMAND_SIP_MANAGER_RESTART);
            // The extras ask for the restart to be delivered even when the library is offline, and
            // they tag the command with a restart reason and a reference identifier.
            commandIntent.putExtra("distributeIntentIfLibraryIsOffline", true);
            commandIntent.putExtra("restartReason", "ON_PUSH_CALL_NOTIFICATION");
            commandIntent.putExtra("referenceIdentifier", "PushV2PushReceived");
            BroadcastDispatcher.dispatch(commandIntent);
            return;
        }
        ManagedLog.info("PushV3PushMessagehandler", "PUSH_NOTIFICATION", "onMessageReceived() Start sip service");
        Intent className = new Intent().setClassName(ApplicationBase.getContext(), ApplicationBase.getSipServiceClassName());
        Intrinsics.checkNotNullExpressionValue(className, "setClassName(...)");
        // The extra marks the start as triggered by push. ContextCompat chooses between
        // startForegroundService and startService according to the platform level.
        className.putExtra("serviceWasStartedByPush", true);
        ContextCompat.startForegroundService(ApplicationBase.getContext(), className);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
