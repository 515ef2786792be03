/*
 * Posts an incoming-call notification while a call is ringing and the app's activity process is in
 * the background, and withdraws it when the app comes back. start() registers one receiver for
 * foreground/background changes, screen-on and user-present, seeds the foreground flag, then tries
 * to show the first ringing call; stop() unregisters the receiver and cancels the notification.
 * The flags started and isActivityProcessOnForeground are shared by every path, and
 * showNotificationByConditions is the only place that posts. When the caller's display name or
 * contact picture is still pending, callbacks post the notification again once they finish.
 */
package com.allaza.AGEphone.Service

import android.app.KeyguardManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.PowerManager

import com.allaza.AGEphone.Activity.AGEphoneProfile
import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider
import com.allaza.AGEphone.Activity.SipStatus.CallStatus
import com.allaza.AGEphone.Activity.UserInterface.TopAnimator.MockCallDataProvider
import com.allaza.AGEphone.ApplicationBase
import com.allaza.AGEphone.Helper.GlobalClassAccess
import com.allaza.AGEphone.Helper.ManagedLog
import com.allaza.AGEphone.Helper.PendingOperation
import com.allaza.AGEphone.Messaging.MessagingTypes

object IncomingCallNotifier {
    private val LOG_TAG = "IncomingCallNotification"

    /**
     * Keeps start() from registering the receiver twice and stop() from unregistering one that was
     * never registered.
     */
    private var started = false

    /**
     * Set from ApplicationBase in start() and afterwards only by the foreground enter/leave
     * broadcasts; while it is true nothing is posted.
     */
    private var isActivityProcessOnForeground = false

    /**
     * Actions the receiver is registered for; onReceive matches the same values, and any other
     * action falls into the empty branch.
     */
    private val handleActions = setOf(
            MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_APPLICATION_ENTERING_FOREGROUND),
            MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_APPLICATION_LEAVING_FOREGROUND),
            Intent.ACTION_USER_PRESENT,
            Intent.ACTION_SCREEN_ON
    )

    private val serviceEventHandler = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent == null) {
                ManagedLog.w(LOG_TAG, "Received unknown intent($intent)")
                return
            }

            ManagedLog.d(LOG_TAG, "Received intent(${intent.action})")

            when (intent.action) {
                MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_APPLICATION_ENTERING_FOREGROUND) -> {
                    isActivityProcessOnForeground = true
                    // Once the app is in front, any posted incoming-call notification is
                    // cancelled.
                    NotificationManager.cancelIncomingCallNotification()
                }

                MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_APPLICATION_LEAVING_FOREGROUND) -> {
                    isActivityProcessOnForeground = false

                    ManagedLog.d(LOG_TAG, "isInteractive() = ${isInteractive()}")
                    ManagedLog.d(LOG_TAG, "isKeyguardLocked() = ${isKeyguardLocked()}")
                    // With the screen off or the keyguard locked nothing is posted here; a later
                    // ACTION_SCREEN_ON or ACTION_USER_PRESENT broadcast retries.
                    if (!isInteractive() || isKeyguardLocked()) {
                        return
                    }

                    // Only the first ringing call is used; with no ringing call the handler
                    // returns without posting.
                    val targetCallData = currentCallStatus.data.firstOrNull { it.isRinging } ?: return

                    showNotification(targetCallData)
                }

                // Both screen events retry for the first ringing call, and the foreground check
                // inside showNotificationByConditions still applies.
                Intent.ACTION_USER_PRESENT,
                Intent.ACTION_SCREEN_ON -> {
                    val targetCallData = currentCallStatus.data.firstOrNull { it.isRinging } ?: return
                    showNotification(targetCallData)
                }
                else -> {
                }
            }
        }
    }

    private val currentCallStatus: CallStatus
        get() {
            // Without a current SIP status a default-constructed CallStatus is returned instead of
            // null.
            return GlobalClassAccess.getSipService().currentSipStatus?.callStatus ?: CallStatus()
        }

    /**
     * Looked up on every access, while keyguardManager is fetched once when the object is
     * initialised.
     */
    private val powerManager
        get() = ApplicationBase.getContext().getSystemService(Context.POWER_SERVICE) as PowerManager

    private val keyguardManager = ApplicationBase.getContext().getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager

    @JvmStatic
    fun start() {
        // Does nothing when the profile disables the feature or the notifier is already started.
        if (!AGEphoneProfile.useIncomingCallNotification() || started) {
            return
        }

        ManagedLog.d(LOG_TAG, "Start IncomingCallNotifier")

        started = true

        // ブロードキャストレシーバー登録
        ApplicationBase.getContext().registerReceiver(serviceEventHandler, IntentFilter().also {
            for (action in handleActions) {
                it.addAction(action)
            }
        })

        // Broadcasts only report later transitions, so the current state is read once here.
        isActivityProcessOnForeground = ApplicationBase.isActivityProcessOnForeground()

        // With no ringing call a MockCallDataProvider is passed; showNotification then still stops
        // early unless currentCallStatus reports ringing.
        val targetCallData: CallDataProvider = currentCallStatus.data.firstOrNull { it.isRinging } ?: MockCallDataProvider()

        // 着信通知を表示
        showNotification(targetCallData)
    }

    @JvmStatic
    fun stop() {
        if (!AGEphoneProfile.useIncomingCallNotification() || !started) {
            return
        }

        ManagedLog.d(LOG_TAG, "Stop IncomingCallNotifier")

        started = false

        // ブロードキャストレシーバー登録解除
        ApplicationBase.getContext().unregisterReceiver(serviceEventHandler)

        hideNotification()
    }

    /**
     * Posts at once if the conditions hold; if they fail it returns without adding callbacks. For
     * example, with the name done but the picture not loaded, only the contactData callback is
     * added, because takeIf drops the name branch.
     */
    private fun showNotification(callData: CallDataProvider) {
        val mainRemoteInfo = callData.mainRemoteInfo
        val isDisplayNameSpecified = mainRemoteInfo.isDone
        val pictureBitmapLookupMaybe = callData.contactData.currentValue?.loadContactPictureOrNull()
        val isContactPictureLoaded = pictureBitmapLookupMaybe?.isDone ?: false

        if (!showNotificationByConditions(callData, mainRemoteInfo)) {
            return
        }

        if (!isDisplayNameSpecified || !isContactPictureLoaded) {
            mainRemoteInfo.takeIf { !isDisplayNameSpecified }?.addCallbackTriggeredOnMainThread { _, _ ->
                showNotificationByConditions(callData, mainRemoteInfo)
            }

            // The callback checks that a call still rings, starts a picture load on the new
            // contact data, and posts again only if that lookup succeeded.
            callData.contactData.takeIf { !isContactPictureLoaded }?.addCallback { _, contactData ->
                if (!currentCallStatus.isRinging()) {
                    return@addCallback
                }

                contactData.loadContactPictureOrNull()?.addCallbackTriggeredOnMainThread { _, result ->
                    if (result.lookupSucceeded) {
                        showNotificationByConditions(callData, mainRemoteInfo)
                    }
                }
            }
        }
    }

    /**
     * Returns true only when the notification was posted; false when no call rings or the activity
     * process is in front.
     */
    private fun showNotificationByConditions(callData: CallDataProvider, mainRemoteInfo: PendingOperation<String>): Boolean {
        if (!currentCallStatus.isRinging() || isActivityProcessOnForeground) {
            return false
        }

        NotificationManager.showIncomingCallNotification(callData, mainRemoteInfo)
        return true
    }

    private fun hideNotification() {
        NotificationManager.cancelIncomingCallNotification()
    }

    private fun isKeyguardLocked(): Boolean {
        return keyguardManager.isKeyguardLocked
    }

    private fun isInteractive(): Boolean {
        return powerManager.isInteractive
    }
}
