/*
 * Handles an incoming push payload by parsing its "push_data" JSON string and, when that JSON
 * names a push_call whose behavior is register, starting the app's service in the foreground.
 * Control runs onMessageReceived → handleReceivePushData → handleReceivePushCall →
 * handleReceiveBehaviorTypeRegister, which loads a profile setting and then starts the service.
 * The steps share the fields pushDataJson, gcmNotificationText and denyDisplayUserId rather than
 * passing values, so each step must run after the one that assigns what it reads. JSON and
 * settings errors are reported to ErrorManager and stop the chain without reaching the caller.
 */
package com.allaza.AGEphone.Push.Brekeke

import android.content.ComponentName
import android.content.Context
import android.content.Intent

import androidx.core.content.ContextCompat

import com.allaza.AGEphone.ApplicationBase
import com.allaza.AGEphone.Helper.ErrorManager
import com.allaza.AGEphone.Helper.ManagedLog
import com.allaza.AGEphone.Push.PushMessageHandler
import com.allaza.AGEphone.Settings.Exceptions
import com.allaza.AGEphone.Settings.Path.SettingPaths
import com.allaza.AGEphone.Settings.SettingsAccessor

import org.json.JSONException
import org.json.JSONObject

class BrekekePushMessageHandler() : PushMessageHandler() {

    /**
     * Key names looked up inside the push_data JSON object; this handler reads MESSAGE_TYPE and
     * BEHAVIOR_TYPE.
     */
    enum class PushData(val type: String) {
        MESSAGE_TYPE("message_type"),
        BEHAVIOR_TYPE("behavior_type"),
        TO_USER("to_user"),
        FROM_USER("from_user"),
    }

    companion object {
        private const val LOG_TAG = "BrekekePushMessageHandler"

        private const val BEHAVIOR_TYPE_REGISTER: String = "register"

        private const val MESSAGE_PARAM_KEY_PUSH_DATA: String = "push_data"
        private const val MESSAGE_TYPE_VALUE_PUSH_CALL: String = "push_call"
        private const val MESSAGE_PARAM_KEY_BREKEKE_GCM_NOTIFICATION_TEXT: String =
            "gcm.notification.text"
    }

    /**
     * handleReceivePushCall reads this field instead of taking a parameter, so
     * handleReceivePushData must assign it first.
     */
    private var pushDataJson: JSONObject? = null
    private var gcmNotificationText: String = ""
    /**
     * Filled by loadFromStorage from the current profile; stays at its previous value when reading
     * the setting throws.
     */
    private var denyDisplayUserId: Boolean = false

    override fun onMessageReceived(context: Context, data: Map<String, String>): Boolean {
        ManagedLog.dTagged(LOG_TAG, "PUSH_NOTIFICATION", "onMessageReceived()")

        // Returns true even when the payload was ignored or malformed, because every failure is
        // caught inside the handling chain.
        handleReceivePushData(data)
        return true
    }

    private fun handleReceivePushData(data: Map<String, String>) {
        // A missing key is treated like a blank value, so a payload such as push_data = "  "
        // returns without touching any field.
        val pushDataString: String = data[MESSAGE_PARAM_KEY_PUSH_DATA] ?: ""
        if (pushDataString.isBlank()) {
            return
        }

        try {
            // Malformed text such as "{" throws here, before either field is assigned, so both
            // keep their previous values.
            pushDataJson = JSONObject(pushDataString)
            gcmNotificationText = data[MESSAGE_PARAM_KEY_BREKEKE_GCM_NOTIFICATION_TEXT] ?: ""

            pushDataJson?.let {
                // The has() check keeps getString from throwing on an absent key; the comparison
                // is exact and case-sensitive, so "PUSH_CALL" is ignored.
                if (it.has(PushData.MESSAGE_TYPE.type)
                    && it.getString(PushData.MESSAGE_TYPE.type) == MESSAGE_TYPE_VALUE_PUSH_CALL
                ) {
                    handleReceivePushCall()
                }
            }
        } catch (e: JSONException) {
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e)
            e.printStackTrace()
        }
    }

    private fun handleReceivePushCall() {
        try {
            // getString throws JSONException when behavior_type is missing, which the catch below
            // handles; the ?: "" only covers a null pushDataJson.
            val behaviorType = pushDataJson?.getString(PushData.BEHAVIOR_TYPE.type) ?: ""

            ManagedLog.dTagged(LOG_TAG, "PUSH_NOTIFICATION", "behaviorType = %s", behaviorType)
            if (behaviorType.isBlank()) {
                return
            }
            // Only the value "register" leads to an action; any other non-blank value is only
            // logged.
            if (behaviorType == BEHAVIOR_TYPE_REGISTER) {
                handleReceiveBehaviorTypeRegister()
            } else {
                ManagedLog.dTagged(LOG_TAG, "PUSH_NOTIFICATION", "Received invalid behaviorType")
            }
        } catch (e: JSONException) {
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e)
            e.printStackTrace()
        }
    }

    private fun loadFromStorage() {
        val settings: SettingsAccessor = ApplicationBase.getSettingsAccessor()
        try {
            denyDisplayUserId =
                settings.readCurrentProfileBooleanValue(SettingPaths.ProfileSettingPath.GENERAL_DENY_DISPLAY_USER_ID)
        } catch (e: Exceptions.SettingBaseException) {
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e)
        }
    }

    private fun handleReceiveBehaviorTypeRegister() {
        ManagedLog.dTagged(LOG_TAG, "PUSH_NOTIFICATION", "handleReceiveBehaviorTypeRegister()")
        // The profile setting is read before the service is started.
        loadFromStorage()

        ManagedLog.dTagged(LOG_TAG, "PUSH_NOTIFICATION", "start ativity...")
        // Builds an explicit component from the app's package and the service class name from
        // ApplicationBase; the intent carries no action or extras.
        val serviceName = ComponentName(ApplicationBase.getContext().packageName,
            ApplicationBase.getServiceClassName())
        // On API 26 and later this uses startForegroundService, and the started service must then
        // call startForeground promptly.
        ContextCompat.startForegroundService(
            ApplicationBase.getContext(),
            Intent().apply {
                component = serviceName
            }
        )
    }

}
