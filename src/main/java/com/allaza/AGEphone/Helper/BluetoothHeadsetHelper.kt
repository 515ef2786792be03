package com.allaza.AGEphone.Helper

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Holds the headset profile proxy and one connected device, and starts or stops voice recognition
 * on that device to match the last requested state.
 */
@SuppressLint("MissingPermission")
class BluetoothHeadsetHelper private constructor(
	val context: Context)
	: BluetoothProfile.ServiceListener {

	companion object {
		private const val TAG = "BluetoothHeadsetHelper"

		@JvmStatic
		fun open(context: Context) =
			BluetoothHeadsetHelper(context).apply {
				prepare()
			}
	}

	private var bluetoothAdapter: BluetoothAdapter? = null
	private var bluetoothHeadset: BluetoothHeadset? = null

	private var bluetoothDevice: BluetoothDevice? = null
	/**
	 * Kept even when no proxy or device is available, so it can be applied later when a device
	 * connects or the proxy arrives.
	 */
	private var requestedEnableState: Boolean = false
	private var headsetStateReceiver: HeadsetStateReceiver? = null

	private fun onAudioStateChanged(event: HeadsetStateEvent) {
		ManagedLog.d(TAG, "[BLUETOOTH] onAudioStateChanged() event = $event")
		// we are not interested in the audio state
	}

	private fun onConnectionStateChanged(event: HeadsetStateEvent) {
		ManagedLog.d(TAG, "[BLUETOOTH] onConnectionStateChanged() event = $event")

		when (event.state) {
			BluetoothProfile.STATE_CONNECTED -> {
				// test if we already have the bluetooth device
				val bluetoothDevice = this.bluetoothDevice

				// if we don't have it, take the one from the event
				if (bluetoothDevice == null) {
					// Only the first connected device is tracked; later connections are ignored
					// until this one disconnects.
					this.bluetoothDevice = event.device

					// apply the requested state after a short delay
					GlobalScope.launch {
						// The request is applied one second after the connection. If the headset
						// or device has been cleared by then, setEnabledInternal only logs a
						// warning.
						delay(1000)
						setEnabledInternal(requestedEnableState)
					}
				}
			}
			BluetoothProfile.STATE_DISCONNECTED -> {
				// compare event device instance with ours and reset everything if it belongs to us
				if (this.bluetoothDevice == event.device) {
					// A null device in the event also matches when no device is tracked, so that
					// case resets as well. Reset drops the proxy and receiver and requests them
					// again.
					reset()
				}
			}
		}
	}

	/**
	 * Nothing happens when the value equals the last request, even if the earlier attempt had no
	 * device. That request is applied again on the next connection.
	 */
	fun setEnabled(enabled: Boolean) {
		// check if we already are enabled
		if (requestedEnableState != enabled) {
			// probably not, update state ...
			requestedEnableState = enabled

			setEnabledInternal(enabled)
		}
	}

	private fun setEnabledInternal(enabled: Boolean) {
		ManagedLog.d(TAG, "[BLUETOOTH] setEnabled(%s)", enabled)

		val bluetoothHeadset = this.bluetoothHeadset
		val bluetoothDevice = this.bluetoothDevice

		// Without a proxy or device, the request survives only in requestedEnableState.
		if (bluetoothHeadset == null || bluetoothDevice == null) {
			ManagedLog.w(TAG, "[BLUETOOTH] Could not set to %b (bluetoothHeadset = %s, bluetoothDevice = %s)",
				enabled, bluetoothHeadset, bluetoothDevice)
			return
		}

		try {
			if (enabled) {
				bluetoothHeadset.startVoiceRecognition(bluetoothDevice)
			}
			else {
				bluetoothHeadset.stopVoiceRecognition(bluetoothDevice)
			}
		}
		catch (e: Exception) {
			// Failures are reported, not rethrown, so callers never see an exception from here.
			ErrorManager.handleException(ErrorManager.ErrorEventType.BUG, TAG, e,
				"[BLUETOOTH] Could not set to %b (bluetoothHeadset = %s, bluetoothDevice = %s)",
				enabled, bluetoothHeadset, bluetoothDevice)
		}
	}

	private fun reset() {
		dispose()
		prepare()
	}

	fun close() {
		dispose()
	}

	private fun prepare() {
		// get bluetooth adapter
		val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

		// check for valid bluetooth adapter
		if (bluetoothAdapter == null) {
			ManagedLog.w(TAG, "[BLUETOOTH] Bluetooth is not supported on this hardware platform")
			return
		}

		this.bluetoothAdapter = bluetoothAdapter

		// try to get bluetooth headset
		// will return immediately,
		// the actual operation happens async and is dispatched to the callback receiver
		if (bluetoothAdapter.getProfileProxy(context, this, BluetoothProfile.HEADSET)) {
			// register callback
			val receiver = HeadsetStateReceiver()
			// The receiver is registered only when the proxy request was accepted, and dispose
			// unregisters it.
			headsetStateReceiver = receiver
			context.registerReceiver(receiver, IntentFilter().apply{
				addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
				addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED)
			})
		}
		else {
			ManagedLog.w(TAG, "[BLUETOOTH] Failed get headset profile proxy")
		}
	}

	/**
	 * A second call finds everything null and only logs a warning.
	 */
	fun dispose() {
		// get bluetooth adapter
		val bluetoothAdapter = this.bluetoothAdapter
		val bluetoothHeadset = this.bluetoothHeadset

		// unregister callback
		headsetStateReceiver?.let {
			context.unregisterReceiver(it)
		}
		headsetStateReceiver = null

		// check for valid bluetooth adapter and headset
		if (bluetoothAdapter != null && bluetoothHeadset != null) {
			bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, bluetoothHeadset)
		}
		else {
			ManagedLog.w(TAG, "[BLUETOOTH] Could not close profile proxy")
		}

		bluetoothDevice = null
		this.bluetoothHeadset = null
		this.bluetoothAdapter = null
	}

	private fun firstConnectedDeviceOrNull(): BluetoothDevice? {
		// All connected devices are logged, but only the first in list order is returned.
		return bluetoothHeadset?.connectedDevices?.onEach {
			ManagedLog.d(TAG, "[BLUETOOTH] firstConnectedDeviceOrNull() device = %s", it)
		}?.firstOrNull()
	}

	override fun onServiceConnected(profile: Int, proxy: BluetoothProfile) {
		ManagedLog.d(TAG, "[BLUETOOTH] onServiceConnected() profile = %d, proxy = %s", profile, proxy)

		// check if service is the headset
		if (profile == BluetoothProfile.HEADSET) {
			// a proxy arriving after dispose, or beyond the one already held, is closed right away
			val bluetoothAdapter = this.bluetoothAdapter
			if (bluetoothAdapter == null || bluetoothHeadset != null) {
				(bluetoothAdapter ?: BluetoothAdapter.getDefaultAdapter())?.closeProfileProxy(profile, proxy)
				return
			}

			// assign headset
			bluetoothHeadset = proxy as BluetoothHeadset

			// assign first connected device, or null
			bluetoothDevice = firstConnectedDeviceOrNull()

			// check if a device was found
			if (bluetoothDevice != null) {
				// we already have a device,
				// the headset was probably already connected before we assigned our callback
				setEnabledInternal(requestedEnableState)
			}
		}
	}

	override fun onServiceDisconnected(profile: Int) {
		ManagedLog.d(TAG, "[BLUETOOTH] onServiceDisconnected() profile = %d", profile)

		if (profile == BluetoothProfile.HEADSET) {
			// Losing the headset service rebuilds the proxy and receiver from scratch.
			reset()
		}
	}

	data class HeadsetStateEvent(
		val state: Int,
		val previousState: Int,
		val device: BluetoothDevice?)
	{
		/**
		 * Missing state extras default to STATE_DISCONNECTED, and the device may be null.
		 */
		constructor(intent: Intent) : this(
			intent.getIntExtra(BluetoothProfile.EXTRA_STATE,
				BluetoothProfile.STATE_DISCONNECTED),

			intent.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE,
				BluetoothProfile.STATE_DISCONNECTED),

			@Suppress("DEPRECATION")
			intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE))
	}

	private inner class HeadsetStateReceiver : BroadcastReceiver() {

		override fun onReceive(context: Context, intent: Intent) {
			when (intent.action) {
				BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED ->
					onAudioStateChanged(HeadsetStateEvent(intent))

				BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED ->
					onConnectionStateChanged(HeadsetStateEvent(intent))
			}
		}
	}
}
