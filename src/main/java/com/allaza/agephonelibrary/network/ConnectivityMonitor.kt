/*
 * Tracks the networks the system reports as available, with their interface names, and passes each
 * change to registered listeners. start adds a listener and registers one system network callback
 * when the first listener arrives. stop removes a listener, and when the last one leaves it clears
 * the tracked networks and unregisters. System events update interfaceNameMap under the object's
 * lock, then post copies of the listener set and network set to the main thread. Every change to
 * callbacks and the map is synchronized on the object itself.
 */
package com.allaza.agephonelibrary.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import com.allaza.AGEphone.Helper.ManagedLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@Suppress("BlockingMethodInNonBlockingContext")
object ConnectivityMonitor {
    /**
     * Receives the whole set of networks currently known, not only the one that changed.
     */
    fun interface Callback {
        fun onConnectivityChanged(availableNetworks: Set<Network>)
    }
    private const val LOG_TAG = "ConnectivityMonitor"

    /**
     * Set by the first start call and kept after that; used only to resolve interface names.
     */
    private var applicationContext: Context? = null
    /**
     * Replaced as a whole rather than mutated; being a set, adding the same callback twice counts
     * once.
     */
    private var callbacks: Set<Callback> = emptySet()

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            synchronized(this@ConnectivityMonitor) {
                // Drops events that arrive after the last stop, when nobody is listening.
                if (callbacks.isEmpty()) {
                    return
                } else {
                    // A network already in the map keeps its cached name.
                    val interfaceName = getInterfaceName(network)
                    ManagedLog.d(LOG_TAG, "onAvailable() $interfaceName")
                    interfaceNameMap[network] = interfaceName
                    informCallbacks()
                }
            }
        }

        override fun onLost(network: Network) {
            synchronized(this@ConnectivityMonitor) {
                if (callbacks.isEmpty()) {
                    return
                } else {
                    // The name is read before removal, so the log shows the cached name.
                    ManagedLog.d(LOG_TAG, "onLost() ${getInterfaceName(network)}")
                    interfaceNameMap.remove(network)
                    informCallbacks()
                }
            }
        }
    }

    private fun getConnectivityManager(context: Context): ConnectivityManager {
        return context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    /**
     * Also serves as the set of available networks: a key stays present from onAvailable until
     * onLost or stop.
     */
    private val interfaceNameMap = mutableMapOf<Network, String>()
    /**
     * Tries the cached name, then the link properties' interface name, then "NW-" plus the
     * network's string form when there is no context or no link properties.
     */
    private fun getInterfaceName(network: Network): String {
        val interfaceName = interfaceNameMap[network]
        return if (interfaceName != null) {
            interfaceName
        } else {
            val connectivityManager = applicationContext?.let { getConnectivityManager(it) }
            val linkProperties = connectivityManager?.getLinkProperties(network)
            linkProperties?.interfaceName ?: "NW-${network}"
        }
    }

    /**
     * Returns a live key view; informCallbacks copies it before handing it off.
     */
    private fun getAvailableNetworks(): Set<Network> = interfaceNameMap.keys

    fun start(context: Context, callback: Callback) {
        synchronized(this@ConnectivityMonitor) {
            if (applicationContext == null) {
                applicationContext = context.applicationContext
            }

            callbacks = callbacks + callback

            // Only the change from zero listeners to one registers the system callback; later
            // starts share it.
            if (callbacks.size == 1) {
                ManagedLog.d(LOG_TAG, "start() Start connectivity monitoring")
                // Removing NOT_VPN from the default request lets VPN networks match along with the
                // others.
                val request = NetworkRequest.Builder()
                    .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
                    .build()
                getConnectivityManager(context).registerNetworkCallback(request, networkCallback)
            }
        }
    }

    fun stop(context: Context, callback: Callback) {
        synchronized(this@ConnectivityMonitor) {
            if (callbacks.isEmpty()) {
                ManagedLog.w(LOG_TAG, "stop() Already stopped")
                return
            }

            // Removing a callback that was never added leaves the set unchanged.
            callbacks = callbacks - callback
            if (callbacks.isEmpty()) {
                ManagedLog.d(LOG_TAG, "stop() Stop connectivity monitoring")
                // Clearing the map means a later start begins with no stale networks.
                interfaceNameMap.clear()
                getConnectivityManager(context).unregisterNetworkCallback(networkCallback)
            }
        }
    }

    private fun informCallbacks() {
        // The copies are taken while the caller holds the lock, so the main-thread loop sees a
        // consistent pair even if later events change the state.
        val callbacksSnapshot = callbacks.toSet()
        val networksSnapshot = getAvailableNetworks().toSet()
        // Delivery is asynchronous, so callbacks run after the lock has been released.
        GlobalScope.launch(Dispatchers.Main) {
            for (callback in callbacksSnapshot) {
                callback.onConnectivityChanged(networksSnapshot)
            }
        }
    }
}
