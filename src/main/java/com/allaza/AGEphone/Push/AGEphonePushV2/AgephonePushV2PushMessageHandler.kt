/*
 * Reacts to push messages whose "push_data" entry holds a JSON payload by making sure the SIP
 * stack is running when the payload announces a call. onMessageReceived logs the message and hands
 * the map to handleReceivePushData. That method parses the JSON and dispatches on its
 * message_type, and only "push_call" leads on to handleReceivePushCall. That method either
 * restarts the SIP manager inside an existing SipService or starts the service as a foreground
 * service when none is available.
 */
package com.allaza.AGEphone.Push.AGEphonePushV2

import android.content.Context
import android.content.Intent

import androidx.core.content.ContextCompat

import com.allaza.AGEphone.Activity.AGEphoneProfile
import com.allaza.AGEphone.ApplicationBase
import com.allaza.AGEphone.Helper.ErrorManager
import com.allaza.AGEphone.Helper.ErrorManager.ErrorEventType
import com.allaza.AGEphone.Helper.GlobalClassAccess
import com.allaza.AGEphone.Helper.ManagedLog
import com.allaza.AGEphone.Push.PushMessageHandler
import com.allaza.AGEphone.Service.SipManagerRestartCommandQueue
import com.allaza.AGEphone.Service.SipService
import com.allaza.AGEphone.Service.SipServiceState.ReadyState

import org.json.JSONException
import org.json.JSONObject

class AgephonePushV2PushMessageHandler : PushMessageHandler() {
	companion object {
		private const val LOG_TAG = "AgephonePushV2PushMessageHandler"

		// MessageDataParam Key
		private const val MESSAGE_PARAM_KEY_PUSH_DATA = "push_data"

		// PushData Values
		private const val MESSAGE_TYPE_VALUE_PUSH_CALL = "push_call"
	}

	/**
	 * Always returns true, even when the payload is missing, cannot be parsed or has an unknown
	 * type.
	 */
	override fun onMessageReceived(context: Context, data: Map<String, String>): Boolean {
		ManagedLog.dTagged(LOG_TAG, "PUSH_NOTIFICATION", "onMessageReceived()")
		// The full data map is only logged when AGEphoneProfile.isDebug() holds.
		if (AGEphoneProfile.isDebug())
			ManagedLog.dTagged(LOG_TAG, "PUSH_NOTIFICATION", "data: $data")

		handleReceivePushData(data)

		return true
	}

	/**
	 * Replaced on each successful parse; if the JSONObject constructor throws, the previous
	 * payload stays here.
	 */
	private var pushDataJson: JSONObject? = null

	enum class PushData(val type: String) {
		/**
		 * Type of message
		 */
		MESSAGE_TYPE("message_type")
	}

	private fun handleReceivePushData(data: Map<String, String>) {
		val jsonStr = data[MESSAGE_PARAM_KEY_PUSH_DATA] ?: ""
		// A missing key and a blank value are treated alike, and the message is dropped without
		// reporting an error.
		if (jsonStr.isBlank())
			return

		try {
			pushDataJson = JSONObject(jsonStr)

			if (pushDataJson?.has(PushData.MESSAGE_TYPE.type) == true) {
				// Any message_type other than "push_call" reaches the empty branch and is ignored.
				when (pushDataJson?.getString(PushData.MESSAGE_TYPE.type)) {
					MESSAGE_TYPE_VALUE_PUSH_CALL -> {
						handleReceivePushCall()
					}
					else -> {
					}
				}
			}
		} catch (e: JSONException) {
			ErrorManager.handleException(ErrorEventType.ERROR, LOG_TAG, e)
			e.printStackTrace()
		}
	}

	private fun handleReceivePushCall() {
		ManagedLog.dTagged(LOG_TAG, "PUSH_NOTIFICATION", "handleReceivePushCall()")

		val service = GlobalClassAccess.getSipService()

		if (service is SipService) {
			// Check if the service is already running or restarting before instructing a restart.
			val runningReadyStates = setOf(ReadyState.READY, ReadyState.TRYING)
			// For example, a ready state of READY or TRYING counts as running, and every other
			// state counts as stopped.
			val isSipManagerRunning = runningReadyStates.contains(service.sipServiceState.readyState)

			// A restart is only requested when the manager is stopped and no restart command is
			// already queued, so repeated call pushes do not stack restarts.
			if (!isSipManagerRunning && !service.serviceBinder.hasRestartCommand()) {
				ManagedLog.dTagged(LOG_TAG, "PUSH_NOTIFICATION", "Restarting SipManager...")

				// Restart the SipManager
				service.sipManagerRestart("onPushCall", SipManagerRestartCommandQueue.RestartReason.ON_PUSH_CALL_NOTIFICATION)
			} else {
				ManagedLog.dTagged(LOG_TAG, "PUSH_NOTIFICATION", "Service is already running or restarting")
			}
		} else {
			ManagedLog.dTagged(LOG_TAG, "PUSH_NOTIFICATION", "Starting service...")

			// Start the service when it is not running.
			val context = ApplicationBase.getContext()
			// The service class is resolved by name through ApplicationBase, and the extra tells
			// the new service that a push launched it.
			val intent = Intent().setClassName(
				context,
				ApplicationBase.getServiceClassName()
			)
			intent.putExtra("serviceWasStartedByPush", true)
			ContextCompat.startForegroundService(context, intent)
		}
	}
}
