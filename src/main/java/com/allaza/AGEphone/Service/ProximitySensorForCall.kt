/*
 * Holds a proximity screen-off wake lock during calls so the screen can switch off while something
 * is near the sensor. initialize() registers a receiver for call and speaker-routing events, but
 * only when the profile enables the feature and the device supports that wake lock level. Each
 * handled event re-reads the overall call state in updateByCondition: idle releases the lock,
 * ringing follows the ringing-specific profile setting, and other states hold it unless audio goes
 * to the external speaker. dispose() releases the lock and unregisters; the nullable wake lock
 * field is the only record of whether a lock exists.
 */
package com.allaza.AGEphone.Service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.PowerManager

import com.allaza.AGEphone.Activity.AGEphoneProfile
import com.allaza.AGEphone.Activity.SipStatus.CallStatus
import com.allaza.AGEphone.Activity.SipStatus.SipTypes
import com.allaza.AGEphone.ApplicationBase
import com.allaza.AGEphone.Helper.GlobalClassAccess
import com.allaza.AGEphone.Helper.ManagedLog
import com.allaza.AGEphone.Messaging.MessagingTypes
import com.allaza.AGEphone.Messaging.ServiceEventIntent

object ProximitySensorForCall {
    private val LOG_TAG = "ProximitySensorForCall"

    private val LOG_TAG_PROXIMITY = "PROXIMITY"

    /**
     * Non-null from enable() until disable(); enable() checks it so a second lock is never created
     * while one exists.
     */
    private var wakeLockForProximityScreenOff: PowerManager.WakeLock? = null

    /**
     * Lets dispose() skip cleanly when initialize() returned early without registering.
     */
    private var isReceiverRegistered = false

    /**
     * Built on first use, combining the application name and LOG_TAG separated by a colon.
     */
    private val WAKE_LOCK_TAG: String by lazy { "${ApplicationBase.getApplicationName()}:${LOG_TAG}" }

    /**
     * Events that trigger a re-evaluation; the intent filter is built from this set and onReceive
     * rejects any other event type.
     */
    private val handleEvents = setOf(
            MessagingTypes.EventType.EVENT_ON_CALL_ESTABLISHED,
            MessagingTypes.EventType.EVENT_ON_CALL_OUTGOING_PLACED,
            MessagingTypes.EventType.EVENT_ON_CALL_INCOMING,
            MessagingTypes.EventType.EVENT_ON_CALL_DISCONNECTED,
            MessagingTypes.EventType.EVENT_SOUND_SPEAKER_ROUTING_CHANGED,
            MessagingTypes.EventType.EVENT_ON_CALL_WAS_CONNECTED_TO_ANSWERING_MACHINE,
            MessagingTypes.EventType.EVENT_ON_CALL_WAS_CONNECTED_TO_ANNOUNCE
    )

    private val currentOverallCallState: CallStatus.OverallCallState
        get() {
            // A missing SIP status or call status counts as idle, which makes updateByCondition
            // release the lock.
            return GlobalClassAccess.getSipService().currentSipStatus?.callStatus?.overallCallState
                    ?: CallStatus.OverallCallState.OVERALL_CALL_STATE_IDLE
        }

    private val powerManager get() = ApplicationBase.getContext().getSystemService(Context.POWER_SERVICE) as PowerManager

    private val serviceEventHandler = object: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Covers a null intent as well as intents that are not service events.
            if (!ServiceEventIntent.isServiceEventIntent(intent)) {
                ManagedLog.wTagged(LOG_TAG, LOG_TAG_PROXIMITY, "Received unknown intent($intent)")
                return
            }

            val messageData = ServiceEventIntent(intent)
            val eventType = messageData.eventType
            if (!handleEvents.contains(eventType)) {
                ManagedLog.wTagged(LOG_TAG, LOG_TAG_PROXIMITY, "Received unexpected service event(eventType = $eventType)")
                return
            }

            ManagedLog.dTagged(LOG_TAG, LOG_TAG_PROXIMITY, "Received service event(eventType = $eventType)")

            // The event type only serves as a filter; the decision comes from the current call
            // state and speaker route.
            updateByCondition()
        }
    }

    /**
     * Both checks run on every access, so a profile change is seen by the next initialize() call.
     */
    private val useProximitySensor: Boolean
        get() {
            if (!AGEphoneProfile.enableProximityScreenOffForCall()) {
                return false
            }

            if (!powerManager.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) {
                return false
            }

            return true
        }

    @JvmStatic
    fun initialize() {
        // When the sensor is not used no receiver is registered, and dispose() later returns early
        // through isReceiverRegistered.
        if (!useProximitySensor) {
            return
        }

        // 近接センサーの初期化
        ManagedLog.dTagged(LOG_TAG, LOG_TAG_PROXIMITY, "Initialize proximity sensor for call")

        // サービスイベントのインテントを受信
        ApplicationBase.getContext().registerReceiver(serviceEventHandler, IntentFilter().apply {
            handleEvents.forEach {
                addAction(MessagingTypes.eventTypeToActionString(it))
            }
        })
        isReceiverRegistered = true
    }

    @JvmStatic
    fun dispose() {
        // Calling dispose() without a successful initialize(), or twice, does nothing.
        if (!isReceiverRegistered) {
            return
        }

        // 近接センサーを解放
        ManagedLog.dTagged(LOG_TAG, LOG_TAG_PROXIMITY, "Dispose proximity sensor for call")

        // 近接センサーを無効化
        disable()

        // サービスイベントのインテントの受信を停止
        ApplicationBase.getContext().unregisterReceiver(serviceEventHandler)
        isReceiverRegistered = false
    }

    /**
     * Example: during an active call, a routing event with the speaker route EXTERNAL calls
     * updateTo(false) and releases the lock; a later routing event back to another route acquires
     * a new one.
     */
    private fun updateByCondition() {
        when (currentOverallCallState) {
            CallStatus.OverallCallState.OVERALL_CALL_STATE_IDLE -> {
                disable()
            }
            CallStatus.OverallCallState.OVERALL_CALL_STATE_RINGING -> {
                updateTo(AGEphoneProfile.enableProximityScreenOffForRinging())
            }
            else -> {
                val isExternalSpeakerRoute = ServiceAudioManager.getCurrentSpeakerRoute() == SipTypes.SpeakerRoute.EXTERNAL
                updateTo(!isExternalSpeakerRoute)
            }
        }
    }

    private fun updateTo(enable: Boolean) {
        if (enable) {
            enable()
        }
        else {
            disable()
        }
    }

    private fun enable() {
        if (wakeLockForProximityScreenOff == null) {
            ManagedLog.dTagged(LOG_TAG, LOG_TAG_PROXIMITY, "enable() Acquiring Wakelock for Proximity...")
            wakeLockForProximityScreenOff = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, WAKE_LOCK_TAG)
            // Acquired without a timeout, so it stays held until disable() runs.
            wakeLockForProximityScreenOff?.acquire()
        }
    }

    /**
     * The lock is released with RELEASE_FLAG_WAIT_FOR_NO_PROXIMITY, so the screen stays off until
     * nothing is near the sensor. The field is cleared even when the lock was not held, so the
     * next enable() creates a fresh lock.
     */
    private fun disable() {
        if (wakeLockForProximityScreenOff != null) {
            if (wakeLockForProximityScreenOff!!.isHeld) {
                ManagedLog.dTagged(LOG_TAG, LOG_TAG_PROXIMITY, "disable() Releasing Wakelock for Proximity...")
                wakeLockForProximityScreenOff!!.release(PowerManager.RELEASE_FLAG_WAIT_FOR_NO_PROXIMITY)
            }
            else {
                ManagedLog.dTagged(LOG_TAG, LOG_TAG_PROXIMITY, "disable() Wakelock for Proximity was not acquired.")
            }
            wakeLockForProximityScreenOff = null
        }
    }
}
