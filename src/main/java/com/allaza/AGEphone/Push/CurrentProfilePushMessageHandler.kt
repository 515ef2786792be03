/*
 * Acts as the fallback push handler. It reads the current profile's configured push type and
 * passes the message to that type's handler. Its priority of -1 is below the base default of 0, so
 * the dispatcher tries profile-supplied handlers that keep the default priority before this one.
 */
package com.allaza.AGEphone.Push

import android.content.Context

import com.allaza.AGEphone.ApplicationBase
import com.allaza.AGEphone.Helper.ManagedLog
import com.allaza.AGEphone.Settings.Path.SettingPaths
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier

object CurrentProfilePushMessageHandler : PushMessageHandler() {
    private const val LOG_TAG = "CurrentProfilePushMessageHandler"

    override val priority: Int
        get() = -1

    override fun onMessageReceived(context: Context, data: Map<String, String>): Boolean {
        val profileUniqueId = ApplicationBase.getSettingsAccessor().readCurrentProfileUniqueId()

        // With no current profile there is no push type to resolve, so the message is reported as
        // unhandled and the dispatch loop moves on to any remaining handler.
        if (profileUniqueId == ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID) {
            ManagedLog.wTagged(
                LOG_TAG, "PUSH_NOTIFICATION",
                "onMessageReceived() Not exists current profile."
            )
            return false
        }

        val pushTypeString: String = ApplicationBase.getSettingsAccessor().readProfileStringValue(
            profileUniqueId, SettingPaths.ProfileSettingPath.PUSH_TYPE
        )
        val pushType = PushType.find(pushTypeString)
        ManagedLog.dTagged(
            LOG_TAG, "PUSH_NOTIFICATION",
            "onMessageReceived() pushType = ${pushType.id}"
        )

        // The delegate's result is returned unchanged, so the resolved type's handler decides
        // whether dispatch stops.
        return pushType.messageHandler.onMessageReceived(context, data)
    }
}
