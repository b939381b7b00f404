/*
 * Handles the FITPRO_ATTACHED broadcast by fetching console info and then re-identifying the
 * feature-flag user on a coroutine. The receiver is its own MainScope, and the work is switched to
 * the io dispatcher. Koin resolves the dependencies lazily, so they are only looked up the first
 * time onReceive uses them.
 */
package com.solmelia.eru.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.solmelia.eru.ipc.clients.GetConsoleInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import logging.LoggerFactory
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import app.core.DispatcherProvider
import updatecheck.FeatureFlagService

class FitproAttachedReceiver : BroadcastReceiver(), KoinComponent, CoroutineScope by MainScope() {

    private val getConsoleInfo: GetConsoleInfo by lazy { get() }
    private val launchDarklyService: FeatureFlagService by lazy { get() }
    private val dispatchers: DispatcherProvider by lazy { get() }

    companion object {
        const val FITPRO_ATTACHED_INTENT = "com.solmelia.eru.FITPRO_ATTACHED"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        LoggerFactory.getLogger("FitPro")?.info("Fitpro device attached, retrieiving info from wolf")
        launch(dispatchers.io) {
            try {
                // identifyUser runs only after getInfo returns normally. If getInfo throws,
                // identifyUser is skipped and only the error is logged, with nothing rethrown.
                getConsoleInfo.getInfo()
                launchDarklyService.identifyUser()
            } catch (e: Exception) {
                LoggerFactory.getLogger("FitPro")?.error("Error retrieving console info $e")
            }
        }
    }
}
