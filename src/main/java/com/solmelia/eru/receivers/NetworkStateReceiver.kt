/*
 * Handles connectivity broadcasts with the same flag refresh and crash-log upload as
 * NetworkAvailableCallback, but only when isNetworkAvailable approves the active network. The
 * intent must be null or carry CONNECTIVITY_ACTION, and the context must be non-null. The
 * ConnectivityManager, however, is taken from AppContextHolder's context rather than the received
 * one.
 */
package com.solmelia.eru.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import app.util.AppContextHolder
import com.solmelia.eru.services.raygun.RaygunCrashLogUploadService
import com.launchdarkly.sdk.android.PollingUpdater
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import logging.LoggerFactory
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import updatecheck.FeatureFlagService

open class NetworkStateReceiver : BroadcastReceiver(), CoroutineScope by MainScope(), KoinComponent {

    private val ldService: FeatureFlagService by lazy { get() }
    private val crashUpload: RaygunCrashLogUploadService by lazy { get() }

    override fun onReceive(context: Context?, intent: Intent?) {
        LoggerFactory.getLogger("Connection")?.info("Network state available ")

        // A null intent passes this test, so the receiver can be invoked directly without an
        // intent and still run the check.
        if (intent == null || intent.action == ConnectivityManager.CONNECTIVITY_ACTION) {
            if (context != null) {
                val cm = AppContextHolder.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

                if (isNetworkAvailable(cm)) {
                    ldService.flushClient()
                    ldService.identifyUser()

                    // Asks the LaunchDarkly poller to refresh the flags right away
                    LoggerFactory.getLogger("FeatureFlags")?.info("Firing Manual LD flag check")
                    val ldIntent = Intent(context, PollingUpdater::class.java)
                    context.sendBroadcast(ldIntent)

                    crashUpload.startCrashLogUpload()
                }
            }
        }
    }

    /**
     * On API 23 and later, only an active network with Wi-Fi or Ethernet transport counts, so a
     * cellular-only connection yields false. Below 23, the deprecated
     * activeNetworkInfo.isConnected is used, and it accepts any connected type.
     */
    private fun isNetworkAvailable(cm: ConnectivityManager) = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val network = cm.activeNetwork
        if (network != null) {
            // ?.run gives null when the capabilities are unavailable, and comparing with == true
            // turns that null into false.
            cm.getNetworkCapabilities(network)?.run {
                hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
            } == true
        } else {
            false
        }
    } else {
        @Suppress("DEPRECATION")
        cm.activeNetworkInfo?.isConnected ?: false
    }
}
