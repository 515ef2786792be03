/*
 * Requests a Google push registration token when Brekeke is the selected push type and saves any
 * non-empty token. triggerRegister compares PushType.readCurrent() with this registrar's pushType
 * and, on a match, asks GooglePushUtils for a token. The base class receives an intent filter for
 * the stop-result service event. It also gets empty settings-path lists and a no-op settings
 * callback, and onReceivedTriggerIntent routes that event back into triggerRegister.
 */
package com.allaza.AGEphone.Push.Brekeke

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils

import com.allaza.AGEphone.ApplicationBase
import com.allaza.AGEphone.Helper.ManagedLog
import com.allaza.AGEphone.Messaging.MessagingTypes
import com.allaza.AGEphone.Messaging.ServiceEventIntent
import com.allaza.AGEphone.Push.GooglePushUtils
import com.allaza.AGEphone.Push.PushRegistrar
import com.allaza.AGEphone.Push.PushType
import com.allaza.AGEphone.Settings.Path.IndexedPath
import com.allaza.AGEphone.Settings.SettingsAccessor

class BrekekePushRegistrar() : PushRegistrar(PushType.Builtin.BREKEKE) {
    companion object {
        private const val LOG_TAG: String = "BrekekePushRegistrar"
    }

    /**
     * Called directly and from onServiceEvent; does nothing when another push type is selected.
     */
    override fun triggerRegister() {
        val shouldPostPushNotificationToken: Boolean = shouldPostPushNotificationToken()
        ManagedLog.dTagged(LOG_TAG, "PUSH_NOTIFICATION",
            "triggerRegister() shouldPostPushNotificationToken = $shouldPostPushNotificationToken"
        )

        if (shouldPostPushNotificationToken) {
            registerInBackground()
        }
    }

    private fun registerInBackground() {
        // The callback skips an empty token, so a previously stored registration id is not
        // overwritten.
        GooglePushUtils.registerDeviceAsync { token ->
            if (!TextUtils.isEmpty(token)) {
                val settingsAccessor: SettingsAccessor = ApplicationBase.getSettingsAccessor()
                GooglePushUtils.saveRegistrationId(settingsAccessor, token)
            }
        }
    }

    /**
     * The action string is derived from the stop-result event type, the same event onServiceEvent
     * acts on.
     */
    override val registerTriggerIntentFilter: IntentFilter = IntentFilter().apply {
        addAction(
            MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_CMD_ON_STOP_RESULT)
        )
    }

    /**
     * Empty lists, so no setting path is given to the base class as a register trigger.
     */
    override val registerTriggerGlobalSettingsPaths: List<IndexedPath> = emptyList()
    override val registerTriggerProfileSettingsPaths: List<IndexedPath> = emptyList()

    override fun onChangedTriggerSettings() = Unit

    override fun onReceivedTriggerIntent(context: Context, intent: Intent) {
        // Intents that isServiceEventIntent does not recognise are logged and dropped.
        if (ServiceEventIntent.isServiceEventIntent(intent)) {
            onServiceEvent(ServiceEventIntent(intent))
        } else {
            ManagedLog.wTagged(LOG_TAG, "PUSH_NOTIFICATION", "Received unknown intent")
        }
    }

    private fun onServiceEvent(intent: ServiceEventIntent) {
        ManagedLog.vTagged(LOG_TAG, "PUSH_NOTIFICATION",
            "Received service event intent(${intent.eventType})"
        )

        when (intent.eventType) {
            // A stop-result event re-runs the push-type check and, if it passes, the token
            // request.
            MessagingTypes.EventType.EVENT_CMD_ON_STOP_RESULT -> triggerRegister()
            else -> ManagedLog.wTagged(LOG_TAG, "PUSH_NOTIFICATION", "Unhandled event type")
        }
    }

    private fun shouldPostPushNotificationToken(): Boolean {
        // pushType is the value passed to the superclass constructor, PushType.Builtin.BREKEKE.
        return PushType.readCurrent() == pushType
    }
}
