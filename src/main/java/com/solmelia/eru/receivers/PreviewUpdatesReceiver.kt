/*
 * Handles a preview-updates broadcast by asking the update check service for upcoming updates and
 * logging what it returns. onReceive only starts a coroutine on the I/O dispatcher and returns at
 * once. The coroutine checks connectivity through the application context held by AppContextHolder
 * and stops with a log line when offline. Otherwise it calls getPreviewUpdates and logs either the
 * result or the exception.
 */
package com.solmelia.eru.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import app.util.AppContextHolder
import com.solmelia.eru.services.UpdateAvailableCheckService
import com.solmelia.eru.services.createScope
import app.core.DispatcherProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import logging.LoggerFactory
import org.koin.core.component.KoinComponent

class PreviewUpdatesReceiver : BroadcastReceiver(), CoroutineScope by createScope(), KoinComponent {

    /**
     * This is looked up from Koin the first time the coroutine needs it, not when the receiver is
     * created.
     */
    private val availableCheckService by lazy {
        getKoin().get<UpdateAvailableCheckService>()
    }
    private val dispatcher by lazy {
        getKoin().get<DispatcherProvider>()
    }
    override fun onReceive(context: Context?, intent: Intent?) {
        LoggerFactory.getLoggerFor("PreviewUpdates")?.let { logger ->
            if (logger.isInfoEnabled) {
                logger.info("Received Preview Updates Broadcast")
            }
        }
        // The work runs after onReceive has returned, so the context passed in is not used; the
        // application context is read instead.
        launch(dispatcher.io) {
            val manager = AppContextHolder.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // Only a Wi-Fi or Ethernet transport counts as online
            val isOnline = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val networkCapabilities = manager.activeNetwork?.let { manager.getNetworkCapabilities(it) }
                networkCapabilities != null && (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
            } else {
                // Below API 23, any connected active network counts, whatever its transport.
                manager.activeNetworkInfo?.isConnected == true
            }
            if (!isOnline) {
                LoggerFactory.getLoggerFor("PreviewUpdates")?.let { logger ->
                    if (logger.isInfoEnabled) {
                        logger.info("Error previewing updates because machine offline")
                    }
                }
                return@launch
            }
            // Any exception from the service is caught and logged here, so it does not escape the
            // coroutine. The result itself is only logged, not stored or sent anywhere.
            try {
                val previewUpdates = availableCheckService.getPreviewUpdates()
                LoggerFactory.getLoggerFor("PreviewUpdates")?.let { logger ->
                    if (logger.isInfoEnabled) {
                        logger.info("Future Updates: $previewUpdates")
                    }
                }
            } catch (e: Exception) {
                LoggerFactory.getLoggerFor("PreviewUpdates")?.let { logger ->
                    if (logger.isErrorEnabled) {
                        logger.error("Error previewing updates: $e")
                    }
                }
            }
        }
    }

    companion object {
        const val PREVIEW_UPDATES_INTENT = "com.solmelia.eru.PREVIEW_UPDATES"
    }
}
