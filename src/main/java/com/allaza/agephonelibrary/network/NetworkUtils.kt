/*
 * Stateless helpers over the system connectivity service, fetched on each call from
 * ApplicationBase's context. They read a network's interface name and transport types, and they
 * read or change the network the whole process is bound to, choosing the API by SDK level.
 */
package com.allaza.agephonelibrary.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import com.allaza.AGEphone.ApplicationBase

object NetworkUtils {
    /**
     * Queries every time with no caching, and falls back to "NW-" plus the network's string form.
     */
    fun getInterfaceName(network: Network): String {
        val linkProperties = getConnectivityManager().getLinkProperties(network)
        return linkProperties?.interfaceName?:"NW-${network}"
    }

    /**
     * Returns false whenever no capabilities come back for the network.
     */
    fun hasTransport(network: Network?, transportType: Int): Boolean {
        val networkCapabilities = getConnectivityManager().getNetworkCapabilities(network)
        return networkCapabilities?.hasTransport(transportType) == true
    }

    val Network?.hasWifiTransport: Boolean
        get() = hasTransport(this, NetworkCapabilities.TRANSPORT_WIFI)

    val Network?.hasCellularTransport: Boolean
        get() = hasTransport(this, NetworkCapabilities.TRANSPORT_CELLULAR)

    val Network?.hasVpnTransport: Boolean
        get() = hasTransport(this, NetworkCapabilities.TRANSPORT_VPN)

    private fun getConnectivityManager(): ConnectivityManager {
        val context = ApplicationBase.getContext()
        return context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    /**
     * API 23 and later use the instance method; older releases use the deprecated static one.
     */
    fun getBoundNetwork(): Network? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getConnectivityManager().boundNetworkForProcess
            } else {
                @Suppress("DEPRECATION")
                ConnectivityManager.getProcessDefaultNetwork()
            }

    /**
     * Routes this process's network traffic through the given network, and null clears the
     * binding; returns the platform's success flag.
     */
    fun bindNetwork(network: Network?): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getConnectivityManager().bindProcessToNetwork(network)
        } else {
            @Suppress("DEPRECATION")
            ConnectivityManager.setProcessDefaultNetwork(network)
        }
    }

    fun unbindNetwork() = bindNetwork(null)


}
