/*
 * Describes each IP address of the device's networks along with its interface, Wi-Fi SSID and
 * transport types, and answers whether traffic currently goes over Wi-Fi or mobile data.
 * enumerateNetworkConnections walks every network the ConnectivityManager reports. It drops
 * loopback, link-local and wildcard addresses, and addresses of the wrong IP family for the
 * current setting, then emits one NetworkConnection per remaining address. usesWifiNetwork and
 * usesMobileNetwork first ask NetworkUtils about the bound network, then fall back to checks
 * chosen by API level; their VPN branches run the enumeration again to see which networks lie
 * beneath. The string helpers filter connections against preferred-network settings and print one
 * "address transports" line per entry.
 */
package com.allaza.AGEphone.Helper

import android.content.Context.CONNECTIVITY_SERVICE
import android.content.Context.WIFI_SERVICE
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Build

import com.allaza.AGEphone.Activity.SipSettings.CurrentNetworkSettings
import com.allaza.AGEphone.Activity.SipStatus.SipTypes
import com.allaza.AGEphone.ApplicationBase
import com.allaza.agephonelibrary.network.NetworkUtils
import com.allaza.agephonelibrary.network.NetworkUtils.hasCellularTransport
import com.allaza.agephonelibrary.network.NetworkUtils.hasVpnTransport
import com.allaza.agephonelibrary.network.NetworkUtils.hasWifiTransport

import java.net.Inet4Address
import java.net.Inet6Address

/**
 * One instance per kept address, so a network with an IPv4 and an IPv6 address yields two entries
 * sharing network, interfaceName, ssid and transports.
 */
data class NetworkConnection(
    val network: Network,
    val interfaceName: String,
    val ipAddress: String,
    val ssid: String,
    val transports: TransportSet
) {
    /**
     * Set calls go to the wrapped set, and the has* flags are computed once at construction from
     * it. toString prints only the wrapped set, e.g. "[WIFI, VPN]", in the declaration order of
     * Transport because from() filters values() into a set.
     */
    data class TransportSet(private val transports: Set<Transport>) : Set<Transport> by transports {
        val hasCellular: Boolean = contains(Transport.CELLULAR)
        val hasWifi: Boolean = contains(Transport.WIFI)
        val hasBluetooth: Boolean = contains(Transport.BLUETOOTH)
        val hasEthernet: Boolean = contains(Transport.ETHERNET)
        val hasVpn: Boolean = contains(Transport.VPN)

        override fun toString(): String = transports.toString()

        companion object {
            // Null capabilities, for example for a network that has already gone away, give an
            // empty set, so every has* flag is false.
            fun from(networkCapabilities: NetworkCapabilities?): TransportSet {
                return TransportSet(networkCapabilities?.let { capabilities ->
                    Transport.values().filter { capabilities.hasTransport(it.intValue) }.toSet()
                } ?: emptySet())
            }
        }
    }

    /**
     * intValue is the platform TRANSPORT_* constant that from() passes to
     * NetworkCapabilities.hasTransport.
     */
    enum class Transport(val intValue: Int) {
        CELLULAR(NetworkCapabilities.TRANSPORT_CELLULAR),
        WIFI(NetworkCapabilities.TRANSPORT_WIFI),
        BLUETOOTH(NetworkCapabilities.TRANSPORT_BLUETOOTH),
        ETHERNET(NetworkCapabilities.TRANSPORT_ETHERNET),
        VPN(NetworkCapabilities.TRANSPORT_VPN)
    }

    companion object {
        private const val LOG_TAG = "NetworkConnection"
        const val LOG_TAG_NETWORK = "NETWORK"

        /**
         * A getter, so the system service is looked up again on each access rather than held in a
         * field.
         */
        private val connectivityManager get() = ApplicationBase.getContext().getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager

        @JvmStatic
        val wifiSsid: String
            get() {
                val wifiManager = ApplicationBase.getContext().applicationContext.getSystemService(WIFI_SERVICE) as WifiManager
                // WifiInfo reports a UTF-8 SSID wrapped in double quotes; removeSurrounding strips
                // one pair, so "\"Lab\"" becomes Lab. A missing connection info or SSID gives "".
                return wifiManager.connectionInfo?.ssid?.removeSurrounding("\"") ?: ""
            }

        @JvmStatic
        fun enumerateNetworkConnections(): List<NetworkConnection> {
            val context = ApplicationBase.getContext()
            val networkConnections = ArrayList<NetworkConnection>()
            try {
                val connectivityManager = context.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
                // Each network is read independently. Missing link properties leave the interface
                // name empty and no addresses, so that network adds no entries.
                connectivityManager.allNetworks.forEach { network ->
                    val networkCapabilities = connectivityManager.getNetworkCapabilities(network)
                    val linkProperties = connectivityManager.getLinkProperties(network)
                    val interfaceName = linkProperties?.interfaceName ?: ""
                    // mapNotNull drops link addresses without an InetAddress.
                    val inetAddresses = linkProperties?.linkAddresses?.mapNotNull { it.address } ?: emptyList()
                    val transportSet = TransportSet.from(networkCapabilities)
                    val networkInfo = connectivityManager.getNetworkInfo(network)
                    ManagedLog.vTagged(LOG_TAG, LOG_TAG_NETWORK, "enumerateNetworkConnections() %s", "name = $interfaceName, type = ${networkInfo?.typeName}[${networkInfo?.subtypeName}], state = ${networkInfo?.state}/${networkInfo?.detailedState}, linkAddresses = ${linkProperties?.linkAddresses}, transports = $transportSet")
                    inetAddresses.forEach { inetAddress ->
                        val ipAddress = inetAddress.hostAddress
                        if (inetAddress.isLoopbackAddress) {
                            ManagedLog.vTagged(LOG_TAG, LOG_TAG_NETWORK, "enumerateNetworkConnections() Skipped address %s because it is LoopbackAddress", ipAddress)
                            return@forEach
                        }
                        if (inetAddress.isLinkLocalAddress) {
                            ManagedLog.vTagged(LOG_TAG, LOG_TAG_NETWORK, "enumerateNetworkConnections() Skipped address %s because it is LinkLocalAddress", ipAddress)
                            return@forEach
                        }
                        if (inetAddress.isAnyLocalAddress) {
                            ManagedLog.vTagged(LOG_TAG, LOG_TAG_NETWORK, "enumerateNetworkConnections() Skipped address %s because it is AnyLocalAddress", ipAddress)
                            return@forEach
                        }
                        // The settings are read again for each address that passes the locality
                        // checks above.
                        val currentNetworkSettings = CurrentNetworkSettings(ApplicationBase.getSettingsAccessor())
                        // With IPV4_ONLY only Inet4Address entries survive, and with IPV6_ONLY
                        // only Inet6Address entries; any other setting keeps both families.
                        if ((currentNetworkSettings.internetProtocol == SipTypes.InternetProtocol.IPV4_ONLY) && (inetAddress !is Inet4Address)) {
                            ManagedLog.vTagged(LOG_TAG, LOG_TAG_NETWORK, "enumerateNetworkConnections() Skipped address %s because it is not Inet4Address", ipAddress)
                            return@forEach
                        }
                        if ((currentNetworkSettings.internetProtocol == SipTypes.InternetProtocol.IPV6_ONLY) && (inetAddress !is Inet6Address)) {
                            ManagedLog.vTagged(LOG_TAG, LOG_TAG_NETWORK, "enumerateNetworkConnections() Skipped address %s because it is not Inet6Address", ipAddress)
                            return@forEach
                        }
                        // The SSID comes from the WifiManager's current connection, not from this
                        // particular network, so every entry with Wi-Fi transport gets the same
                        // SSID.
                        val ssid = if (transportSet.hasWifi) wifiSsid else ""
                        ManagedLog.vTagged(LOG_TAG, LOG_TAG_NETWORK, "enumerateNetworkConnections() ipAddress = %s, ssid = %s", ipAddress, ssid)
                        networkConnections.add(NetworkConnection(network = network, interfaceName = interfaceName, ipAddress = inetAddress.hostAddress, ssid = ssid, transports = transportSet))
                    }
                }
            } catch (exception: Exception) {
                // Any exception is logged as a warning, and the list built so far is returned, so
                // callers may get only the networks processed before the failure.
                ErrorManager.handleException(ErrorManager.ErrorEventType.WARNING, LOG_TAG, exception)
            }
            return networkConnections
        }

        @JvmStatic
        fun usesWifiNetwork(): Boolean {
            ManagedLog.vTagged(LOG_TAG, LOG_TAG_NETWORK, "usesWifiNetwork() Check wifi connection...")
            // A non-null bound network decides the result by itself; only when getBoundNetwork
            // returns null do the API-level branches below run.
            val networkUtilsResult = NetworkUtils.getBoundNetwork()?.let { it.hasWifiTransport }
            // Q is tested before M because every Q device also satisfies the M check.
            val result = networkUtilsResult ?: if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                usesWifiNetworkInternalForQ()
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                usesWifiNetworkInternalForM()
            } else {
                usesWifiNetworkInternal()
            }

            ManagedLog.vTagged(LOG_TAG, LOG_TAG_NETWORK, "usesWifiNetwork() result: $result")
            return result
        }

        /**
         * On Q and newer only the active network's own transports count; a VPN running over Wi-Fi
         * is not looked through here.
         */
        private fun usesWifiNetworkInternalForQ(): Boolean {
            return connectivityManager.activeNetwork.hasWifiTransport
        }

        private fun usesWifiNetworkInternalForM(): Boolean {
            val activeNetwork = connectivityManager.activeNetwork
            // && binds tighter than ||, so this reads wifi || (vpn && isOnWifiNetwork()), and only
            // the VPN case pays for a full enumeration.
            return activeNetwork.hasWifiTransport || activeNetwork.hasVpnTransport && isOnWifiNetwork()
        }

        private fun usesWifiNetworkInternal(): Boolean {
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            // Below M the legacy NetworkInfo type constants are compared instead of transport
            // capabilities.
            val isVpnConnection = (activeNetworkInfo != null) && (activeNetworkInfo.type == ConnectivityManager.TYPE_VPN)

            // Check whether we are directly using Wi-Fi
            if (activeNetworkInfo != null) {
                val type = activeNetworkInfo.type
                if (type == ConnectivityManager.TYPE_WIFI) {
                    return true
                }
            }

            // Check whether we are using a VPN on top of the Wi-Fi connection
            return isVpnConnection && isOnWifiNetwork()
        }

        @JvmStatic
        fun usesMobileNetwork(): Boolean {
            ManagedLog.vTagged(LOG_TAG, LOG_TAG_NETWORK, "usesMobileNetwork() Check mobile connection...")
            val networkUtilsResult = NetworkUtils.getBoundNetwork()?.let { it.hasCellularTransport }
            val result = networkUtilsResult ?: if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                usesMobileNetworkInternalForQ()
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                usesMobileNetworkInternalForM()
            } else {
                usesMobileNetworkInternal()
            }

            ManagedLog.vTagged(LOG_TAG, LOG_TAG_NETWORK, "usesMobileNetwork() result: $result")
            return result
        }

        private fun usesMobileNetworkInternalForQ(): Boolean {
            // As with Wi-Fi on Q, a VPN on top of a mobile connection is not examined here.
            return connectivityManager.activeNetwork.hasCellularTransport
        }

        private fun usesMobileNetworkInternalForM(): Boolean {
            val activeNetwork = connectivityManager.activeNetwork
            return activeNetwork.hasCellularTransport || activeNetwork.hasVpnTransport && isOnMobileNetwork() // Only use VPN if we are also connected to a mobile connection
        }

        private fun usesMobileNetworkInternal(): Boolean {
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            // Mirrors usesWifiNetworkInternal, with TYPE_MOBILE in place of TYPE_WIFI.
            val isVpnConnection = (activeNetworkInfo != null) && (activeNetworkInfo.type == ConnectivityManager.TYPE_VPN)

            // Check whether we are directly using a mobile connection
            if (activeNetworkInfo != null) {
                val type = activeNetworkInfo.type
                if (type == ConnectivityManager.TYPE_MOBILE) {
                    return true
                }
            }

            // Check whether we are using a VPN on top of a mobile connection
            return isVpnConnection && isOnMobileNetwork()
        }

        private fun isOnWifiNetwork(): Boolean {
            // True when any enumerated entry has Wi-Fi transport. Networks whose addresses were
            // all filtered out do not appear in the enumeration, so they cannot count.
            return enumerateNetworkConnections().map { it.transports }.any { it.hasWifi }
        }

        private fun isOnMobileNetwork(): Boolean {
            val transports = enumerateNetworkConnections().map { it.transports }
            // Worked cases: entries [CELLULAR] and [VPN] give true; [CELLULAR] and [WIFI] give
            // false because the Wi-Fi entry fails the all() check; an empty enumeration gives
            // false.
            val hasCellular = transports.any { it.hasCellular }
            return hasCellular && transports.all { it.hasCellular || it.hasVpn } // NOTE: Ignore VPN here, because the VPN rule will be applied depending on this method's result, and else it would have no chance to become true
        }

        @JvmStatic
        fun getIpAddressesOfAllConnectionsAsLocalizedString(connections: List<NetworkConnection>): String {
            // No filtering is done. An empty list still yields "\n" because the postfix is always
            // appended.
            return connections.ipAddressesWithTransports()
        }

        @JvmStatic
        fun getIpAddressesOfAllConnectionsOfPreferredNetworksAsLocalizedString(connections: List<NetworkConnection>, preferredNetworkDescription: CurrentNetworkSettings.PreferredNetworkDescription): String {
            val preferredNetworkIncludesMobileConnection = preferredNetworkDescription.preferredNetworkIncludesMobileConnection
            val preferredNetworkIncludesWifiConnection = preferredNetworkDescription.preferredNetworkIncludesWifiConnection
            val preferredNetworkIsLimitedToSpecificWifiAccessPoints = preferredNetworkDescription.preferredNetworkIsLimitedToSpecificWifiAccessPoints
            val preferredNetworkWifiAccessPointsOrNull = preferredNetworkDescription.preferredNetworkWifiAccessPointsOrNull

            // A null access point list becomes empty, so when the Wi-Fi limit is on, no Wi-Fi
            // entry passes.
            return getIpAddressesOfAllConnectionsOfPreferredNetworksAsLocalizedString(connections, preferredNetworkIncludesMobileConnection, preferredNetworkIncludesWifiConnection, preferredNetworkIsLimitedToSpecificWifiAccessPoints, preferredNetworkWifiAccessPointsOrNull ?: emptyList())
        }

        /**
         * Wi-Fi is checked before cellular, so an entry with both transports is judged only by the
         * Wi-Fi settings. Entries with neither, such as ethernet-, Bluetooth- or VPN-only, are
         * always dropped.
         */
        @JvmStatic
        fun getIpAddressesOfAllConnectionsOfPreferredNetworksAsLocalizedString(connections: List<NetworkConnection>, preferredNetworkIncludesMobileConnection: Boolean, preferredNetworkIncludesWifiConnection: Boolean, preferredNetworkIsLimitedToSpecificWifiAccessPoints: Boolean, preferredNetworkWifiAccessPoints: List<String>): String {
            // Include only IP addresses of our preferred networks
            return connections.filter { connection ->
                if (connection.transports.hasWifi) {
                    if (!preferredNetworkIncludesWifiConnection) {
                        return@filter false
                    }
                    if (!preferredNetworkIsLimitedToSpecificWifiAccessPoints) {
                        return@filter true
                    }
                    // The SSID must exactly match a list entry, case included: with the list
                    // ["Lab"], ssid "Lab" is kept while "lab" and "" are dropped.
                    return@filter preferredNetworkWifiAccessPoints.contains(connection.ssid)
                } else if (connection.transports.hasCellular) {
                    if (!preferredNetworkIncludesMobileConnection) {
                        return@filter false
                    }
                    return@filter true
                } else {
                    return@filter false
                }
            }.ipAddressesWithTransports()
        }

        private fun List<NetworkConnection>.ipAddressesWithTransports(): String {
            return joinToString(separator = "\n", postfix = "\n") { networkConnection ->
                "${networkConnection.ipAddress} ${networkConnection.transports}"
            }
        }
    }
}
