/*
 * Checks internet reachability through ConnectivityManager. isMonitoring returns the same answer
 * as isConnected.
 */
package app.callbacks

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/**
 * Tells whether the device can reach the internet, which the AI and cloud features need.
 */
class BatteryMonitor(private val context: Context) {
    fun isConnected(): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // When no capabilities come back for the active network, the elvis operator returns false.
        val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork) ?: return false
        // This reports what the network claims about internet access; no server is contacted.
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    fun isMonitoring(): Boolean = isConnected()
}
