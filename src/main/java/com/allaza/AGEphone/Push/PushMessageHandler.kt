/*
 * Base type for push message handlers, plus a static dispatcher. The dispatcher offers each
 * message to CurrentProfilePushMessageHandler and to any profile-supplied handlers in descending
 * priority, stopping at the first handler that returns true. The whole dispatch runs between an
 * activate call and a deactivate call that use a fresh anonymous user interface object.
 */
package com.allaza.AGEphone.Push

import android.content.Context

import com.allaza.AGEphone.Activity.AGEphoneProfile
import com.allaza.AGEphone.ApplicationBase
import com.allaza.AGEphone.Helper.ManagedLog

abstract class PushMessageHandler {
    companion object {
        private const val LOG_TAG = "PushMessageHandler"

        // 何も処理しないハンドラ
        val NONE = object : PushMessageHandler() {
            override fun onMessageReceived(context: Context, data: Map<String, String>): Boolean {
                return false
            }
        }

        fun handlePushMessage(context: Context, data: Map<String, String>) {
            val userInterface = object : ApplicationBase.ApplicationUserInterface {}
            ApplicationBase.applicationUserGotActivated(userInterface)

            // Building a set drops a handler listed twice, and handlers with equal priority keep
            // their set order because sortedByDescending is stable. For example, handlers with
            // priorities 0, 5 and -1 run in the order 5, 0, -1.
            for (handler in setOf(CurrentProfilePushMessageHandler, *AGEphoneProfile.additionalPushMessageHandlers())
                .sortedByDescending { it.priority }
                .asSequence()) {
                ManagedLog.dTagged(LOG_TAG, "PUSH_NOTIFICATION", "Handle message by $handler")
                if (handler.onMessageReceived(context, data)) {
                    // 処理済みになったので他のプッシュメッセージハンドラは実行しない
                    break
                }
            }

            ApplicationBase.applicationUserGotDeactivated(userInterface)
        }
    }

    open val priority: Int = 0

    /**
     * プッシュメッセージを処理する
     * @param context メッセージ受信元のコンテキスト
     * @param data 受信したメッセージ
     * @return true: 処理済み／該当なし false: 未処理
     */
    abstract fun onMessageReceived(context: Context, data: Map<String, String>): Boolean
}
