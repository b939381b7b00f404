package app.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/** Whether the console is on a network (Wi-Fi or Ethernet), as the update screens check it. */
fun Context.isNetworkConnected(): Boolean {
    val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // No active network, or no capabilities for it, counts as not connected.
    val capabilities = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
    // Cellular and Bluetooth transports alone count as not connected.
    return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
}
