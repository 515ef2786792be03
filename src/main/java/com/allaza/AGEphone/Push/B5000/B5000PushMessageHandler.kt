/*
 * Reacts to a B5000 push by waking or nudging the SIP stack. First it reads the current push type
 * while the app is marked as in use; any other type makes it return false. Next it reads an
 * optional server index from the payload. A running service that is idle and NOT_READY or DISABLED
 * gets a restart broadcast. A running service in any other state gets a server switch and a
 * re-register. If the service is not running, it is started in the foreground with the same server
 * index extras.
 */
package com.allaza.AGEphone.Push.B5000

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.allaza.AGEphone.Activity.SipStatus.CallStatus
import com.allaza.AGEphone.ApplicationBase
import com.allaza.AGEphone.Helper.GlobalClassAccess
import com.allaza.AGEphone.Helper.ManagedLog
import com.allaza.AGEphone.Messaging.ActivityCommandIntent
import com.allaza.AGEphone.Messaging.MessagingSystem
import com.allaza.AGEphone.Messaging.MessagingTypes
import com.allaza.AGEphone.Push.PushMessageHandler
import com.allaza.AGEphone.Push.PushType
import com.allaza.AGEphone.Service.SipManagerRestartCommandQueue
import com.allaza.AGEphone.Service.SipServiceState

class B5000PushMessageHandler : PushMessageHandler() {
    override fun onMessageReceived(
        context: Context,
        data: Map<String, String>
    ): Boolean {
        ManagedLog.iTagged(LOG_TAG, "PUSH_NOTIFICATION", "onMessageReceived() data = $data")

        // mark the application as in use while the push type is read
        val applicationUserInterface = object : ApplicationBase.ApplicationUserInterface {}
        ApplicationBase.applicationUserGotActivated(applicationUserInterface)
        val currentPushType = PushType.readCurrent()
        // Deactivates the same anonymous instance that was activated above, so the two calls stay
        // paired around the read.
        ApplicationBase.applicationUserGotDeactivated(applicationUserInterface)

        if (currentPushType == PushType.Builtin.B5000) {
            // Accepts server_index only when it parses as an integer from 0 to 1. For example, "1"
            // gives 1, while "2", "abc" or a missing key give NO_SERVER_INDEX (-1).
            val serverIndex = data["server_index"]?.toIntOrNull()
                ?.takeIf { it in (0..1) } ?: NO_SERVER_INDEX

            val sipService = GlobalClassAccess.getSipService()
            if (sipService.isValid()) {
                // A restart is chosen only when no call is in progress and the stack is NOT_READY
                // or DISABLED. When a call is active or the stack is ready, the else branch
                // re-registers instead, so a restart never happens mid-call.
                if (sipService.getSipServiceState().getOverallCallState() == CallStatus.OverallCallState.OVERALL_CALL_STATE_IDLE &&
                    (sipService.getSipServiceState().getReadyState() == SipServiceState.ReadyState.NOT_READY ||
                            sipService.getSipServiceState().getReadyState() == SipServiceState.ReadyState.DISABLED)
                ) {
                    ManagedLog.vTagged(LOG_TAG, "PUSH_NOTIFICATION", "onMessageReceived() Restart sip manager")
                    MessagingSystem.sendBroadcastWithReceiverPermission(
                        ActivityCommandIntent(MessagingTypes.CommandType.COMMAND_SIP_MANAGER_RESTART).apply {
                            putExtra("distributeIntentIfLibraryIsOffline", true)
                            putExtra("restartReason", SipManagerRestartCommandQueue.RestartReason.ON_PUSH_CALL_NOTIFICATION.name)
                            putExtra(
                                "referenceIdentifier",
                                "B5000PushReceived",
                            )
                            // The bundle carries serverIndex only for a valid index, so the
                            // receiver sees no key at all rather than -1.
                            putExtra(
                                "additionalParams",
                                restartParamsForServerIndex(serverIndex),
                            )
                        })
                } else {
                    ManagedLog.vTagged(LOG_TAG, "PUSH_NOTIFICATION", "onMessageReceived() Send Re-REGISTER")
                    // The working server set is switched only when the payload gave a valid index.
                    // The re-register below runs in both cases.
                    if (serverIndex != NO_SERVER_INDEX) {
                        sipService.sipManagerAccountSwitchToWorkingServerSet(serverIndex)
                    }
                    sipService.sipManagerAccountReregisterAllAccountsIfTimeout(0, true)
                }
            } else {
                ManagedLog.vTagged(LOG_TAG, "PUSH_NOTIFICATION", "onMessageReceived() Start sip service")

                val serviceIntent = Intent().apply {
                    setClassName(context, ApplicationBase.getServiceClassName())
                    putExtra("serviceWasStartedByPush", true)
                    putExtra("additionalParams", restartParamsForServerIndex(serverIndex))
                }

                // ContextCompat uses startForegroundService on API 26 and later, and startService
                // on earlier versions.
                ContextCompat.startForegroundService(context, serviceIntent)
            }
            // Returns true for every B5000 push, whichever of the three paths was taken. Returns
            // false only when the push type does not match.
            return true
        } else {
            ManagedLog.vTagged(LOG_TAG, "PUSH_NOTIFICATION", "onMessageReceived() Ignore push message, because disabled push.")
        }
        return false
    }

    /**
     * Always returns a new Bundle. An index of 1 yields {serverIndex=1}, and NO_SERVER_INDEX
     * yields an empty bundle.
     */
    private fun restartParamsForServerIndex(serverIndex: Int): Bundle {
        val addParams = Bundle()
        if (serverIndex != NO_SERVER_INDEX) {
            addParams.putInt("serverIndex", serverIndex)
        }
        return addParams
    }

    companion object {
        private const val LOG_TAG = "B5000PushMessageHandler"

        /**
         * A sentinel for "no usable index". It lies outside the accepted range 0..1, so it cannot
         * be mistaken for a real index.
         */
        private const val NO_SERVER_INDEX = -1
    }
}
