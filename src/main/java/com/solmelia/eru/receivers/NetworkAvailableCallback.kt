/*
 * Reacts to a network becoming available by running a fixed sequence. It flushes and re-identifies
 * the feature-flag client, sends an explicit broadcast to the LaunchDarkly PollingUpdater for an
 * immediate poll, and starts the crash-log upload. Unlike NetworkStateReceiver, it does not check
 * the transport type, so any available network triggers the work.
 */
package com.solmelia.eru.receivers

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import com.solmelia.eru.services.raygun.RaygunCrashLogUploadService
import com.launchdarkly.sdk.android.PollingUpdater
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import logging.LoggerFactory
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import updatecheck.FeatureFlagService

class NetworkAvailableCallback(val context: Context) : ConnectivityManager.NetworkCallback(), CoroutineScope by MainScope(), KoinComponent {

    private val ldService: FeatureFlagService by lazy { get() }
    private val crashUpload: RaygunCrashLogUploadService by lazy { get() }

    override fun onAvailable(network: Network) {
        ldService.flushClient()
        ldService.identifyUser()

        // Asks the LaunchDarkly poller to refresh the flags right away
        LoggerFactory.getLogger("FeatureFlags")?.info("Firing Manual LD flag check")
        val intent = Intent(context, PollingUpdater::class.java)
        context.sendBroadcast(intent)

        crashUpload.startCrashLogUpload()

        // The superclass call comes after this work, so the refresh does not depend on anything
        // the base implementation does.
        super.onAvailable(network)
    }
}
