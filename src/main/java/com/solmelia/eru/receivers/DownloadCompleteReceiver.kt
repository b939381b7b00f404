/*
 * Decides, when a download-complete broadcast arrives, whether to start the background update
 * flow. onReceive hands the work to a coroutine on the injected default dispatcher and returns at
 * once. Inside it, a chain of guards each logs and leaves early: updates are off, the manifest is
 * empty, the id is unknown, downloads are still pending, the console is busy, there is no context,
 * or the app is in the foreground or already updating. Only when every guard passes is the update
 * reported to analytics and UpdateActivity started.
 */
package com.solmelia.eru.receivers

import analytics2.RecoveryCallbacks as EruAnalytics
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.solmelia.eru.activity.UpdateActivity
import com.solmelia.eru.ipc.clients.GetConsoleState
import com.solmelia.eru.services.LocalSettings
import com.solmelia.eru.services.updates.UpdateState
import com.solmelia.shire.update.UpdateListener as UpdateManifest
import console.ConsoleStates.nonIdleStates
import app.device.isAllDownloaded as allDownloadsComplete
import app.device.getReasonText as getFailureReason
import app.device.isFailed as isDownloadFailed
import com.solmelia.eru.services.createScope as newCoroutineScope
import updatecheck.FeatureFlagSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import logging.LoggerFactory
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import app.core.DispatcherProvider

class DownloadCompleteReceiver : BroadcastReceiver(), KoinComponent, CoroutineScope by newCoroutineScope() {

    /**
     * Koin resolves each dependency lazily, on its first use inside the coroutine rather than when
     * the receiver is constructed.
     */
    val downloads: DownloadManager by inject()
    val updateManifest: UpdateManifest by inject()
    val consoleState: GetConsoleState by inject()
    val settings: LocalSettings by inject()
    val eruAnalytics: EruAnalytics by inject()
    val launchDarklyService: FeatureFlagSource by inject()
    val dispatcher: DispatcherProvider by inject()

    override fun onReceive(context: Context?, intent: Intent?) {
        launch(dispatcher.default) {
            try {
                LoggerFactory.getLogger("Downloads")?.let { logger ->
                    if (logger.isInfoEnabled) logger.info("Download Complete Received")
                }

                // Both conditions must allow it. For example, with the setting on but
                // shouldSkipAutoUpdate returning true for the current server, the result is false
                // and nothing runs.
                val automaticUpdatesEnabled = settings.automaticUpgradeEnabled && !launchDarklyService.shouldSkipAutoUpdate(settings.isTestServer)

                if (!automaticUpdatesEnabled) {
                    LoggerFactory.getLogger("Downloads")?.let { logger ->
                        if (logger.isInfoEnabled) logger.info("Automatic upgrade is disabled, not checking for updates")
                    }
                    return@launch
                }

                // A count of zero means no update is expected, so the broadcast is dropped before
                // its intent is read.
                val manifestCount = updateManifest.countEntries()
                if (manifestCount == 0) {
                    LoggerFactory.getLogger("Downloads")?.let { logger ->
                        if (logger.isInfoEnabled) logger.info("No updates should be downloading, not processing download")
                    }
                    return@launch
                }

                // A null intent takes the same path as one without extras.
                val extras = intent?.extras
                if (extras == null) {
                    LoggerFactory.getLogger("Downloads")?.let { logger ->
                        if (logger.isInfoEnabled) logger.info("Unable to retrieve download id for Download Complete broadcast")
                    }
                    return@launch
                }

                // Bundle.getLong returns 0 when the key is absent, and that id continues only if
                // downloadIds contains it.
                val downloadId = extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID)

                // A failed download is only logged here, and it still goes through the manifest
                // and completion checks below.
                if (downloads.isDownloadFailed(downloadId)) {
                    val reason = downloads.getFailureReason(downloadId)
                    LoggerFactory.getLogger("Downloads")?.let { logger ->
                        if (logger.isInfoEnabled) logger.info("$downloadId failed for reason: $reason")
                    }
                }

                val downloadIds = updateManifest.downloadIds

                if (!downloadIds.contains(downloadId)) {
                    LoggerFactory.getLogger("Downloads")?.let { logger ->
                        if (logger.isInfoEnabled) logger.info("$downloadId is not a known update download, not doing anything")
                    }
                    return@launch
                }

                // Each listed download reaches this point, but only a broadcast that finds the
                // whole manifest finished gets past it. Earlier ones return without logging.
                val allDownloadsComplete = downloads.allDownloadsComplete(updateManifest)
                if (!allDownloadsComplete) {
                    return@launch
                }

                LoggerFactory.getLogger("Downloads")?.let { logger ->
                    if (logger.isInfoEnabled) logger.info("All downloads are complete")
                }

                // A state listed in nonIdleStates counts as busy here and delays the update.
                val consoleBusy = nonIdleStates.contains(consoleState.getState())

                // Nothing in this method retries the update after a busy console delays it.
                if (consoleBusy) {
                    LoggerFactory.getLogger("Downloads")?.let { logger ->
                        if (logger.isInfoEnabled) logger.info("Console is not idle, delaying updates")
                    }
                    return@launch
                }

                // Without a context the broadcast is reported like one without a download id
                if (context == null) {
                    LoggerFactory.getLogger("Downloads")?.let { logger ->
                        if (logger.isInfoEnabled) logger.info("Unable to retrieve download id for Download Complete broadcast")
                    }
                    return@launch
                }

                // The launch stops here if the app is in the foreground, or if updateState is
                // already ERU.
                if (context.isInForeground() || settings.updateState == UpdateState.ERU) {
                    LoggerFactory.getLogger("Downloads")?.let { logger ->
                        if (logger.isInfoEnabled) logger.info("Eru is updating or in the foreground, delaying updates")
                    }
                    return@launch
                }

                LoggerFactory.getLogger("Downloads")?.let { logger ->
                    if (logger.isInfoEnabled) logger.info("Starting updates")
                }
                // The analytics report is sent before the activity start, so it goes out even if
                // UpdateActivity.start throws.
                eruAnalytics.reportBackgroundUpdate()

                UpdateActivity.start(context)
            } catch (t: Throwable) {
                // Catching Throwable keeps any failure inside the coroutine. Error listeners are
                // only called when error logging is enabled.
                LoggerFactory.getLogger("Downloads")?.let { logger ->
                    if (logger.isErrorEnabled) {
                        logger.error("Encountered an error during Download Complete processing: " + t.message, t)
                        for (listener in LoggerFactory.errorListeners) {
                            listener("Encountered an error during Download Complete processing: " + t.message, t)
                        }
                    }
                }
            }
        }
    }
}
