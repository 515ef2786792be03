/*
 * Watches the device's network connections and turns address changes into SIP handovers, restarts
 * or profile switches. ConnectivityMonitor reports changes to connectivityMonitorCallback, which
 * debounces them on a main-looper Handler and then runs updateIpAddresses followed by
 * onConnectivityChanged. Those two methods share paired last/current snapshots of all addresses
 * and of the preferred-network addresses, kept as localized text, and onConnectivityChanged sorts
 * the difference into changed, recovered, lost or non-preferred. While calls are busy, the restart
 * waits: a call-disconnected handler is registered and acts once the busy call count reaches zero.
 * Binding to a cellular network narrows which addresses count as preferred, and initialize and
 * dispose start and stop the monitoring.
 */
package com.allaza.AGEphone.Service

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.os.Handler
import android.os.Looper

import com.allaza.AGEphone.Activity.ActivityBroadcastReceiver
import com.allaza.AGEphone.Activity.PermissionHelper
import com.allaza.AGEphone.Activity.SipSettings.CurrentNetworkSettings
import com.allaza.AGEphone.Activity.SipSettings.CurrentNetworkSettings.PreferredNetworkDescription
import com.allaza.AGEphone.Activity.SipStatus.CallStatus
import com.allaza.AGEphone.ApplicationBase
import com.allaza.AGEphone.Helper.ConcurrentModificationCollections
import com.allaza.AGEphone.Helper.ErrorManager
import com.allaza.AGEphone.Helper.GlobalClassAccess
import com.allaza.AGEphone.Helper.ManagedLog
import com.allaza.AGEphone.Helper.NetworkConnection
import com.allaza.AGEphone.Helper.NetworkProfileInteraction
import com.allaza.AGEphone.Messaging.ErrorIntent
import com.allaza.AGEphone.Messaging.MessagingSystem
import com.allaza.AGEphone.Messaging.MessagingTypes
import com.allaza.AGEphone.Messaging.ServiceEventIntent
import com.allaza.agephonelibrary.network.ConnectivityMonitor
import com.allaza.agephonelibrary.network.NetworkUtils

class ServiceConnectivityManager {
    /**
     * Coarse state sent to listeners: CONNECTED whenever the system reports an active network,
     * without checking whether that network reaches anything.
     */
    enum class ConnectivityStatus {
        NOT_CONNECTED,
        CONNECTED
    }

    /**
     * Receives the new ConnectivityStatus only when updateConnectivityStatus sees it differ from
     * the previous one.
     */
    fun interface ConnectivityChangeListener {
        fun onConnectivityChanged(connectivityStatus: ConnectivityStatus)
    }

    companion object {
        private const val LOG_TAG = "ServiceConnectivityManager"

        /**
         * Debounce delays for connectivityMonitorCallback: a shorter wait while a call is in
         * progress, so a handover starts sooner.
         */
        private const val DELAY_IN_MILLIS_FOR_BUSY = 1 * 1000L
        private const val DELAY_IN_MILLIS_FOR_IDLE = 3 * 1000L
    }

    /**
     * The cellular connection this manager bound to, or null when nothing is bound. While it is
     * set, availableAddresses narrows the preferred-network check to this one connection.
     */
    private var boundAddress: NetworkConnection? = null

    /**
     * Enumerated once at construction and replaced only by updateIpAddresses, which moves the old
     * value into lastAddresses first.
     */
    var currentAddresses: List<NetworkConnection> = NetworkConnection.enumerateNetworkConnections()
        private set
    private var lastAddresses: List<NetworkConnection> = currentAddresses
    /**
     * The text forms are what onConnectivityChanged compares, so a change that does not alter the
     * localized address string counts as no change.
     */
    private var currentAddressesText: String = NetworkConnection.getIpAddressesOfAllConnectionsAsLocalizedString(currentAddresses)
    private var lastAddressesText: String = currentAddressesText

    /**
     * Assigned in init, because computing them needs availableAddresses and
     * preferredNetworkDescription.
     */
    private var currentPreferredNetworkAddressesText: String
    private var lastPreferredNetworkAddressesText: String

    /**
     * Computed during construction. gatherCurrentConnectivityStatus reads no instance fields, so
     * calling it before later fields are set is harmless.
     */
    var currentConnectivityStatus : ConnectivityStatus = gatherCurrentConnectivityStatus()
        private set

    private val connectivityStatusListeners = ConcurrentModificationCollections.ConcurrentModificationUniqueListNotAllowingIntermediaryInsertion<ConnectivityChangeListener>()

    /**
     * Starts as a default description. updatePreferredNetworkDescription replaces it and
     * recomputes the preferred-address text from it.
     */
    private var preferredNetworkDescription = PreferredNetworkDescription()

    // Declared before init, which can register it when the manager starts without an address.
    private val callDisconnectedEventHandler = ActivityBroadcastReceiver.CustomServiceEventHandler { serviceEvent ->
        if (serviceEvent.eventType == MessagingTypes.EventType.EVENT_ON_CALL_DISCONNECTED) {
            // Read after the disconnect event, so the count already leaves out the call that
            // ended; zero means no busy calls remain.
            val remainActiveCallCount = GlobalClassAccess.getSipService().currentSipStatus.callStatus.totalBusyCallCount

            if (remainActiveCallCount == 0) {
                ManagedLog.iTagged(LOG_TAG, "NETWORK", "Last call disconnected.")

                // Unregistered before the restart so the handler fires only once per deferred
                // handover. The next deferral registers it again.
                unregisterCallDisconnectedEventHandler()

                runSwitchProfileOrSipRestart()
            }
        }
        // Returns false for every event, including the one it acts on.
        return@CustomServiceEventHandler false
    }

    /**
     * Kotlin runs initializers and init blocks in textual order. Everything reached from here must
     * therefore be declared above, whereas handler and connectivityMonitorCallback below are still
     * unset while this block runs.
     */
    init {
        val preferredNetworkAddresses = availableAddresses
        currentPreferredNetworkAddressesText = NetworkConnection.getIpAddressesOfAllConnectionsOfPreferredNetworksAsLocalizedString(preferredNetworkAddresses, preferredNetworkDescription)
        lastPreferredNetworkAddressesText = currentPreferredNetworkAddressesText

        // Reaching onIpAddressForDesiredNetworkTypeLost from here needs the SIP service from
        // GlobalClassAccess to exist already, and it can lead to a SIP restart during
        // construction.
        if (currentAddresses.isEmpty()) {
            // Treat a startup without any address as network lost
            onIpAddressForDesiredNetworkTypeLost()
        }

        // Applies the saved bind-mobile-network setting once at startup. Afterwards binding is
        // refreshed only on explicit calls, or from updateIpAddresses while a call is active.
        updateNetworkBinding()
    }

    /**
     * When a cellular connection is bound, only that connection is treated as the candidate for
     * preferred-network addresses. Otherwise every current connection is.
     */
    private val availableAddresses: List<NetworkConnection>
        get()  = boundAddress?.let { listOf(it) } ?: currentAddresses

    /**
     * Used only for the debounce below, which is why clearing every callback and message on it
     * affects nothing else.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    /**
     * Debounces bursts of monitor events. Each event cancels the pending run and schedules a new
     * one, so only the last event in a burst is handled. Example while idle: events at 0 ms, 1000
     * ms and 2000 ms produce a single run at 5000 ms.
     */
    private val connectivityMonitorCallback = ConnectivityMonitor.Callback {
        ManagedLog.vTagged(LOG_TAG, "NETWORK", "onConnectivityChanged() Detect connectivity changed")

        // Remove all pending
        handler.removeCallbacksAndMessages(null)

        // Sampled when the event arrives, not when the delayed run executes.
        val delayInMillis = if (overallCallState == CallStatus.OverallCallState.OVERALL_CALL_STATE_IDLE) {
            DELAY_IN_MILLIS_FOR_IDLE
        } else {
            DELAY_IN_MILLIS_FOR_BUSY
        }

        handler.postDelayed(
            {
                ManagedLog.vTagged(LOG_TAG, "NETWORK", "onConnectivityChanged() Handle connectivity changed")
                // Must come before onConnectivityChanged, which compares the last/current texts
                // that updateIpAddresses has just shifted.
                updateIpAddresses()
                onConnectivityChanged()
            },
            delayInMillis
        )
    }

    /**
     * Falls back to IDLE when the SIP status or its call status is null, which selects the longer
     * debounce and skips rebinding in updateIpAddresses.
     */
    private val overallCallState: CallStatus.OverallCallState
        get() = GlobalClassAccess.getSipService().currentSipStatus?.callStatus?.overallCallState ?: CallStatus.OverallCallState.OVERALL_CALL_STATE_IDLE

    fun updateNetworkBinding() {
        updateNetworkBinding(CurrentNetworkSettings(ApplicationBase.getSettingsAccessor()))
    }

    fun updateNetworkBinding(currentNetworkSettings: CurrentNetworkSettings) {
        // Unbinds when the setting is off or the binding attempt fails. Thanks to short-circuit
        // evaluation, bindMobileNetwork is attempted only when the setting is on.
        if (!currentNetworkSettings.bindMobileNetwork || !bindMobileNetwork()) {
            unbindNetworkIfNeeded()
        }
    }

    /**
     * Returns true when some cellular connection ends up as the process's bound network. It fails
     * without the CHANGE_NETWORK_STATE permission, when no current connection has a cellular
     * transport, or when every bind attempt fails.
     */
    private fun bindMobileNetwork(): Boolean {
        if (!PermissionHelper.hasPermission(Manifest.permission.CHANGE_NETWORK_STATE)) {
            ManagedLog.wTagged(LOG_TAG, "NETWORK", "bindMobileNetwork() Failed bind to mobile network(no permission)")
            return false
        }

        val cellularAddresses = currentAddresses.filter { it.transports.hasCellular }
        if (cellularAddresses.isEmpty()) {
            ManagedLog.wTagged(LOG_TAG, "NETWORK", "bindMobileNetwork() Failed bind to mobile network(no cellular network)")
            return false
        }

        val currentBoundNetwork = NetworkUtils.getBoundNetwork()
        // If any cellular connection is already the bound network, this reports success and
        // refreshes boundAddress from that connection.
        val alreadyConnectedToMobileNetwork = cellularAddresses.any { it.network == currentBoundNetwork }

        if (alreadyConnectedToMobileNetwork) {
            boundAddress = cellularAddresses.first { it.network == currentBoundNetwork }
            ManagedLog.vTagged(LOG_TAG, "NETWORK", "bindMobileNetwork() Already bound to mobile network(${currentBoundNetwork?.let { NetworkUtils.getInterfaceName(it) }})")
            return true
        }

        // Tries the cellular connections in enumeration order and keeps the first one that binds
        // successfully.
        for (connection in cellularAddresses) {
            val hasBoundToNetwork = NetworkUtils.bindNetwork(connection.network)
            if (hasBoundToNetwork) {
                // Remember the bound connection
                boundAddress = connection
                ManagedLog.vTagged(LOG_TAG, "NETWORK", "bindMobileNetwork() Successful bind to mobile network(${boundAddress?.interfaceName})")
                return true
            } else {
                ManagedLog.wTagged(LOG_TAG, "NETWORK", "bindMobileNetwork() Failed bind to mobile network(${boundAddress?.interfaceName})")
            }
        }
        return false
    }

    /**
     * Does nothing when no network is bound. boundAddress is cleared only after a successful
     * unbind, so after a failure it still names the old connection.
     */
    private fun unbindNetworkIfNeeded() {
        if (NetworkUtils.getBoundNetwork() == null) {
            return
        }

        if (!PermissionHelper.hasPermission(Manifest.permission.CHANGE_NETWORK_STATE)) {
            ManagedLog.wTagged(LOG_TAG, "NETWORK", "unbindNetworkIfNeeded() Failed unbind to mobile network(no permission)")
            return
        }

        val hasUnboundNetwork = NetworkUtils.unbindNetwork()

        if (hasUnboundNetwork) {
            ManagedLog.vTagged(LOG_TAG, "NETWORK", "unbindNetworkIfNeeded() Successful unbind to mobile network(${boundAddress?.interfaceName})")
            boundAddress = null
        } else {
            ManagedLog.wTagged(LOG_TAG, "NETWORK", "unbindNetworkIfNeeded() Failed unbind to mobile network(${boundAddress?.interfaceName})")
        }
    }

    /**
     * Registers the callback with ConnectivityMonitor. Construction alone already takes the
     * startup snapshot, but events arrive only after this call.
     */
    fun initialize() {
        ManagedLog.vTagged(LOG_TAG, "NETWORK", "initialize()")
        ConnectivityMonitor.start(ApplicationBase.getContext(), connectivityMonitorCallback)
    }

    /**
     * Stops the monitor, drops any pending debounced run and removes the call-disconnected
     * handler, so no handover runs after disposal.
     */
    fun dispose() {
        ManagedLog.vTagged(LOG_TAG, "NETWORK", "dispose()")
        ConnectivityMonitor.stop(ApplicationBase.getContext(), connectivityMonitorCallback)
        handler.removeCallbacksAndMessages(null)
        unregisterCallDisconnectedEventHandler()
    }

    /**
     * Does nothing for a description equal to the current one. Otherwise it shifts the
     * preferred-address text and recomputes it under the new description. With preventRestart true
     * the texts are still updated, but onConnectivityChanged is not run.
     */
    fun updatePreferredNetworkDescription(preferredNetworkDescription: PreferredNetworkDescription, preventRestart: Boolean) {
        if (this.preferredNetworkDescription != preferredNetworkDescription) {
            this.preferredNetworkDescription = preferredNetworkDescription
            lastPreferredNetworkAddressesText = currentPreferredNetworkAddressesText
            currentPreferredNetworkAddressesText = NetworkConnection.getIpAddressesOfAllConnectionsOfPreferredNetworksAsLocalizedString(availableAddresses, this.preferredNetworkDescription)

            ManagedLog.vTagged(LOG_TAG, "NETWORK", "updatePreferredNetworkDescription() preferredNetworkDescription: ${this.preferredNetworkDescription}")
            ManagedLog.vTagged(LOG_TAG, "NETWORK", "updatePreferredNetworkDescription() preventRestart = $preventRestart")
            ManagedLog.vTagged(LOG_TAG, "NETWORK", "updatePreferredNetworkDescription() lastPreferredNetworkAddresses = $lastPreferredNetworkAddressesText")
            ManagedLog.vTagged(LOG_TAG, "NETWORK", "updatePreferredNetworkDescription() currentPreferredNetworkAddresses = $currentPreferredNetworkAddressesText")

            if (!preventRestart) {
                onConnectivityChanged()
            }
        }
    }

    /**
     * Example: a last preferred text that is blank and a current one that is not leads to the
     * recovered path. A non-blank last text and a blank current text lead to the lost path. Only
     * when the preferred text is unchanged is the all-addresses text compared.
     */
    private fun onConnectivityChanged() {
        updateConnectivityStatus()

        // Always check the IP Address change first
        val hasPreferredNetworkAddressesChanged = lastPreferredNetworkAddressesText != currentPreferredNetworkAddressesText
        if (hasPreferredNetworkAddressesChanged) {
            if (currentPreferredNetworkAddressesText.isNotBlank()) {
                if (lastPreferredNetworkAddressesText.isNotBlank()) {
                    ManagedLog.iTagged(LOG_TAG, "NETWORK", "onConnectivityChanged() IP address among preferred network connections changed. (network changed)")
                    onIpAddressForDesiredNetworkTypeChanged()
                } else {
                    ManagedLog.iTagged(LOG_TAG, "NETWORK", "onConnectivityChanged() IP address among preferred network connections changed. (network recovered)")
                    onIpAddressForDesiredNetworkTypeRecovered()
                }
            } else {
                ManagedLog.iTagged(LOG_TAG, "NETWORK", "onConnectivityChanged() IP address among preferred network connections changed. (network lost)")
                onIpAddressForDesiredNetworkTypeLost()
            }
        } else {
            val hasAllNetworkAddressesChanged = lastAddressesText != currentAddressesText
            if (hasAllNetworkAddressesChanged) {
                ManagedLog.iTagged(LOG_TAG, "NETWORK", "onConnectivityChanged() IP address for non preferred network connection changed.")
                onIpAddressForNotDesiredNetworkTypeChanged()
            } else {
                ManagedLog.vTagged(LOG_TAG, "NETWORK", "onConnectivityChanged() No IP address change since last time.")
            }
        }
    }

    fun addConnectivityChangeListener(listener: ConnectivityChangeListener): Boolean {
        return connectivityStatusListeners.add(listener)
    }

    fun removeConnectivityChangeListener(listener: ConnectivityChangeListener): Boolean {
        return connectivityStatusListeners.remove(listener)
    }

    /**
     * Listeners are called synchronously, on the thread running this update, and only when the
     * status actually changes.
     */
    private fun updateConnectivityStatus() {
        val newConnectivityStatus = gatherCurrentConnectivityStatus()
        val lastConnectivityStatus = currentConnectivityStatus
        if (lastConnectivityStatus != newConnectivityStatus) {
            ManagedLog.vTagged(
                LOG_TAG, "NETWORK", "General connectivity changed: %s -> %s",
                currentConnectivityStatus,
                newConnectivityStatus
            )
            currentConnectivityStatus = newConnectivityStatus

            for (connectivityStatusListener in connectivityStatusListeners) {
                connectivityStatusListener.onConnectivityChanged(currentConnectivityStatus)
            }
        }
    }

    /**
     * The binding is refreshed after enumeration and before the preferred text is computed. That
     * order matters because availableAddresses depends on boundAddress.
     */
    private fun updateIpAddresses() {
        lastAddresses = currentAddresses
        currentAddresses = NetworkConnection.enumerateNetworkConnections()

        // Update binding when the call is alive to ensure we are bound to mobile network.
        if (overallCallState != CallStatus.OverallCallState.OVERALL_CALL_STATE_IDLE) {
            updateNetworkBinding()
        }

        lastAddressesText = currentAddressesText
        currentAddressesText = NetworkConnection.getIpAddressesOfAllConnectionsAsLocalizedString(currentAddresses)

        lastPreferredNetworkAddressesText = currentPreferredNetworkAddressesText
        // Uses availableAddresses rather than currentAddresses, so while bound only the bound
        // connection's addresses feed the preferred comparison.
        currentPreferredNetworkAddressesText = NetworkConnection.getIpAddressesOfAllConnectionsOfPreferredNetworksAsLocalizedString(availableAddresses, preferredNetworkDescription)

        ManagedLog.vTagged(
            LOG_TAG, "NETWORK",
            "updateIpAddresses()\nlastAddresses = %s\ncurrentAddresses = %s\nlastPreferredNetworkAddresses = %s\ncurrentPreferredNetworkAddresses = %s",
            lastAddressesText,
            currentAddressesText,
            lastPreferredNetworkAddressesText,
            currentPreferredNetworkAddressesText
        )
    }

    /**
     * With busy calls, the SIP service is told about the lost or updated address and the full
     * restart is deferred until the last call disconnects. Without calls, the restart or profile
     * switch happens at once.
     */
    private fun onIpAddressChangedForDesiredNetworkType(lostIpAddress: Boolean) {
        if (GlobalClassAccess.getSipService().currentSipStatus.callStatus.totalBusyCallCount > 0) {
            // Handover with call
            ManagedLog.iTagged(LOG_TAG, "NETWORK", "onIpAddressChangedForDesiredNetworkType() [HANDOVER] Has active call(lostIpAddress = %s)", lostIpAddress)
            if (lostIpAddress) {
                GlobalClassAccess.getSipService().sipManagerLostIpAddress()
            } else {
                GlobalClassAccess.getSipService().sipManagerUpdateIpAddress()
            }
            registerCallDisconnectedEventHandler()
        } else {
            // Handover without call
            ManagedLog.iTagged(LOG_TAG, "NETWORK", "onIpAddressChangedForDesiredNetworkType() [HANDOVER] No active call. Restarting...")
            runSwitchProfileOrSipRestart()
        }
    }

    private fun onIpAddressForDesiredNetworkTypeChanged() {
        MessagingSystem.sendBroadcastWithReceiverPermission(
            ServiceEventIntent(MessagingTypes.EventType.EVENT_ON_IP_ADDRESS_CHANGED)
        )
        onIpAddressChangedForDesiredNetworkType(false)
    }

    /**
     * A profile switch, when possible and triggered, replaces the explicit restart. If the switch
     * does not trigger, the SIP restart runs with reason NETWORK_STATE_CHANGED.
     */
    private fun runSwitchProfileOrSipRestart() {
        var triggeredProfileSwitch = false
        if (NetworkProfileInteraction.canSwitchToProfileWithMatchingPreferredNetwork()) {
            // Logged whenever a matching profile exists, even when the switch that follows reports
            // it did not trigger.
            ManagedLog.iTagged(LOG_TAG, "NETWORK", "Will switch to different profile after the call")
            triggeredProfileSwitch = NetworkProfileInteraction.switchProfileToMatchingPreferredNetworkIfApplicable()
        }

        if (triggeredProfileSwitch) {
            // Do nothing here, we will SIP restart automatically after the profile change
            ManagedLog.iTagged(LOG_TAG, "NETWORK", "runSwitchProfileOrSipRestart() Profile changed, restart will happen as part of the profile switch")
        } else {
            ManagedLog.iTagged(LOG_TAG, "NETWORK", "runSwitchProfileOrSipRestart() Profile does not change, manually restarting...")
            GlobalClassAccess.getSipService().sipManagerRestart(
                "runSwitchProfileOrSipRestart",
                SipManagerRestartCommandQueue.RestartReason.NETWORK_STATE_CHANGED
            )
        }
    }

    private fun registerCallDisconnectedEventHandler() {
        GlobalClassAccess.getSipService().addCustomEventHandler(callDisconnectedEventHandler)
    }

    private fun unregisterCallDisconnectedEventHandler() {
        GlobalClassAccess.getSipService().removeCustomEventHandler(callDisconnectedEventHandler)
    }

    /**
     * Reached from init for a startup without addresses and from onConnectivityChanged when the
     * preferred text turns blank. The error goes to the SIP service before the handover logic
     * runs.
     */
    private fun onIpAddressForDesiredNetworkTypeLost() {
        val errorIntent = ErrorIntent(
            ErrorManager.ErrorTypeDetail.IP_ADDRESS_FOR_DESIRED_NETWORK_TYPE_LOST,
            0,
            ManagedLog.LogLevel.ERROR.toInt(),
            ErrorManager.ErrorType.LOG_TYPE_NETWORK
        )

        // Tell the SIP service about the lost IP address
        GlobalClassAccess.getSipService().handleEvent(errorIntent)

        onIpAddressChangedForDesiredNetworkType(true)
    }

    private fun onIpAddressForDesiredNetworkTypeRecovered() {
        MessagingSystem.sendBroadcastWithReceiverPermission(
            ServiceEventIntent(MessagingTypes.EventType.EVENT_ON_IP_ADDRESS_CHANGED)
        )

        onIpAddressChangedForDesiredNetworkType(false)
    }

    /**
     * Unlike the preferred-network paths, nothing is sent to the SIP service while calls are busy.
     * Only the restart is deferred to the last call's disconnect.
     */
    private fun onIpAddressForNotDesiredNetworkTypeChanged() {
        if (GlobalClassAccess.getSipService().currentSipStatus.callStatus.totalBusyCallCount > 0) {
            // Handover with call
            registerCallDisconnectedEventHandler()
        } else {
            // Handover without call
            runSwitchProfileOrSipRestart()
        }
    }

    private fun gatherCurrentConnectivityStatus(): ConnectivityStatus {
        val connectivityManager = ApplicationBase.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // getActiveNetwork exists from API level 23. Earlier versions fall back to the deprecated
        // activeNetworkInfo, and in both cases only null versus non-null matters.
        val activeNetworkOrNull = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            connectivityManager.getActiveNetwork()
        } else {
            @Suppress("DEPRECATION")
            connectivityManager.activeNetworkInfo
        }
        return if (activeNetworkOrNull != null) ConnectivityStatus.CONNECTED else ConnectivityStatus.NOT_CONNECTED
    }
}
