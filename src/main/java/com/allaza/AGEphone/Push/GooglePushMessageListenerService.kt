/*
 * Receives Firebase messaging callbacks. Incoming messages have their null data values removed and
 * are passed to the shared push dispatcher. A refreshed token replaces the stored registration ID,
 * and this replacement runs between an activate call and a deactivate call on ApplicationBase that
 * share an anonymous user interface object.
 */
package com.allaza.AGEphone.Push

import com.allaza.AGEphone.ApplicationBase
import com.allaza.AGEphone.Helper.ManagedLog
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class GooglePushMessageListenerService : FirebaseMessagingService() {
    companion object {
        private const val LOG_TAG = "GooglePushMessageListenerService"
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)

        val from: String = message.from ?: ""
        val data: Map<String, String?> = message.data
        // PushMessageHandler takes only non-null values, so entries whose value is null are
        // dropped; for example {a=1, b=null} becomes {a=1}.
        val dataExcludedNullValues: MutableMap<String, String> = mutableMapOf()
        data.forEach {
            if (it.value != null) {
                dataExcludedNullValues[it.key] = it.value.toString()
            }
        }

        ManagedLog.dTagged(
            LOG_TAG,
            "PUSH_NOTIFICATION",
            "onMessageReceived() from: %s, data: %s",
            from,
            message.toIntent().extras
        )

        PushMessageHandler.handlePushMessage(this, dataExcludedNullValues)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)

        ManagedLog.dTagged(
            LOG_TAG,
            "PUSH_NOTIFICATION",
            "onNewToken() token = $token"
        )

        // The same instance is passed to the activate call here and to the matching deactivate
        // call below.
        val userInterface = object : ApplicationBase.ApplicationUserInterface {}
        ApplicationBase.applicationUserGotActivated(userInterface)

        // The stored ID is cleared first and then written with the new token. Both writes go
        // through saveRegistrationId, which performs them on the main thread.
        GooglePushUtils.clearRegistrationId(ApplicationBase.getSettingsAccessor())
        GooglePushUtils.saveRegistrationId(ApplicationBase.getSettingsAccessor(), token)

        ApplicationBase.applicationUserGotDeactivated(userInterface)
    }
}
