/*
 * Runs a background update check from a repeating inexact alarm and acts on the result.
 * scheduleUpdateCheck arms the alarm once. UpdateCheckReceiver, which the alarm targets, passes
 * through a chain of early exits: the 2 a.m. hour, disabled auto-upgrade, the app in the
 * foreground, and no Wi-Fi or Ethernet. After those it looks at the injected update manifest. If
 * the manifest already has entries, it either launches UpdateActivity (once all downloads are
 * complete and the console is idle) or queues the downloads. Otherwise it asks
 * UpdateAvailableCheckService for updates, saves any it finds and queues their downloads. Whatever
 * happens, the finally block calls scheduleUpdateCheck so the alarm stays armed.
 */
package com.solmelia.eru.receivers

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import logging.LoggerFactory as AppLog
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.net.ConnectivityManager
import app.device.isAllDownloaded as downloadsComplete
import com.solmelia.eru.services.createScope as newScope
import app.device.enqueueAll as queueDownloads
import app.util.AppContextHolder
import analytics2.RecoveryCallbacks
import com.solmelia.eru.activity.UpdateActivity
import com.solmelia.eru.ipc.clients.GetConsoleInfo
import com.solmelia.eru.ipc.clients.GetConsoleState
import com.solmelia.eru.ipc.clients.GetUserInfo
import com.solmelia.eru.privileged.PrivilegedCommands
import com.solmelia.eru.services.BrainboardUpdateFileService
import com.solmelia.eru.services.LocalSettings
import com.solmelia.eru.services.UpdateAvailableCheckService
import com.solmelia.shire.update.UpdateListener
import common.checkConsoleInfo
import gateway.client.ApiService
import app.core.DeviceInfoSource
import app.core.DispatcherProvider
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import logging.LoggerFactory as Loggers
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import console.ConsoleStates
import updatecheck.ConsoleUpdateInfo
import updatecheck.FeatureFlagSource
import java.util.Calendar

/**
 * The delay, one hour by default, serves as both the first wait and the repeat interval. It is
 * measured on the elapsed-realtime clock, which counts through sleep, and the alarm wakes the
 * device.
 */
fun scheduleUpdateCheck(context: Context, delay: Long = AlarmManager.INTERVAL_HOUR) {
    AppLog.getLogger("IdleUpdateCheck")?.takeIf { it.isInfoEnabled }
        ?.info("Scheduling idle update check if not scheduled")
    val updateCheckIntent = Intent(context, UpdateCheckReceiver::class.java)
    // With FLAG_NO_CREATE, getBroadcast returns null instead of creating anything. A non-null
    // result therefore means a PendingIntent with request code 0 and this intent already exists,
    // so repeated calls add no second alarm.
    if (PendingIntent.getBroadcast(
            context, 0, updateCheckIntent,
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
        ) != null
    ) {
        return
    }
    AppLog.getLogger("IdleUpdateCheck")?.takeIf { it.isInfoEnabled }
        ?.info("Scheduling idle update check in an hour")
    val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    val updateCheckPendingIntent = PendingIntent.getBroadcast(
        context, 0, updateCheckIntent, PendingIntent.FLAG_IMMUTABLE
    )
    // Inexact repeating lets the system batch the alarm. With the default delay, the first check
    // comes roughly an hour after this call, not at an exact moment.
    alarmManager.setInexactRepeating(
        AlarmManager.ELAPSED_REALTIME_WAKEUP,
        SystemClock.elapsedRealtime() + delay, delay, updateCheckPendingIntent
    )
}

open class UpdateCheckReceiver : BroadcastReceiver(), KoinComponent, CoroutineScope {
    /**
     * coroutineContext delegates to this per-instance scope, so launch in onReceive runs in it.
     */
    private val scope: CoroutineScope = newScope()

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    /**
     * The injected dependencies are open, so a subclass can override them.
     */
    open val localSettings: LocalSettings by inject()
    open val updateManifest: UpdateListener by inject()
    open val downloads: DownloadManager by inject()
    open val consoleState: GetConsoleState by inject()
    open val eruAnalytics: RecoveryCallbacks by inject()
    open val apiService: ApiService by inject()
    open val consoleUpdateInfo: ConsoleUpdateInfo by inject()
    open val updateFileService: BrainboardUpdateFileService by inject()
    open val availableCheckService: UpdateAvailableCheckService by inject()
    open val consoleInfo: GetConsoleInfo by inject()
    open val deviceInfo: DeviceInfoSource by inject()
    open val launchDarklyService: FeatureFlagSource by inject()
    open val getUserInfo: GetUserInfo by inject()
    open val dispatcher: DispatcherProvider by inject()
    open val privCmds: PrivilegedCommands by inject()

    /**
     * A new Calendar is created on each read, so the hour check uses the current local time.
     */
    open val calendar: Calendar
        get() = Calendar.getInstance()

    override fun onReceive(
        context: Context,
        intent: Intent,
    ) {
        launch(dispatcher.io) {
            try {
                Loggers.forTag("IdleUpdateCheck")?.takeIf { it.isInfoEnabled }?.info("Received Idle Update Check")

                // This child coroutine fetches user info alongside the rest of the check. Its own
                // catch keeps a failure from reaching the outer catch or ending the check.
                launch(dispatcher.io) {
                    Loggers.forTag("IdleUpdateCheck")?.takeIf { it.isInfoEnabled }?.info("Retrieving email from wolf...")
                    try {
                        getUserInfo.getUserInfo()
                    } catch (e: Exception) {
                        Loggers.forTag("IdleUpdateCheck")?.takeIf { it.isErrorEnabled }?.error("Error checking for email: ${e.message} ${e.stackTrace}")
                    }
                }

                // This sits before every early exit below, so the app is stopped on every alarm,
                // including during the 2 a.m. hour.
                privCmds.stopApp("com.solmelia.standalone")

                // HOUR_OF_DAY runs 0 to 23 in local time, so any firing from 2:00 to 2:59 is
                // skipped.
                if (calendar.get(Calendar.HOUR_OF_DAY) == 2) {
                    Loggers.forTag("IdleUpdateCheck")?.takeIf { it.isInfoEnabled }?.info("2 am, not checking for updates")
                    return@launch
                }

                // Either the local setting or the feature flag can turn the check off. The flag
                // query is told whether the test server is in use.
                if (localSettings.automaticUpgradeEnabled.not() || launchDarklyService.shouldSkipAutoUpdate(localSettings.isTestServer)) {
                    Loggers.forTag("IdleUpdateCheck")?.takeIf { it.isInfoEnabled }?.info("Automatic upgrade is disabled, not checking for updates")
                    return@launch
                }

                if (isEruInForeground(context)) {
                    Loggers.forTag("IdleUpdateCheck")?.takeIf { it.isInfoEnabled }?.info("Eru is in foreground, not checking for updates.")
                    return@launch
                }

                // Check for connection
                val cm2 = AppContextHolder.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    // On API 23 and up, only an active network with a Wi-Fi or Ethernet transport
                    // counts, so a cellular-only connection skips the check. Below API 23, any
                    // connected active network is enough.
                    val networkAvailable =
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // Modern approach (API 23 minimum)
                val network = cm2.activeNetwork
                if (network == null) false
                else {
                    val capabilities = cm2.getNetworkCapabilities(network)
                    capabilities?.hasTransport(
                        android.net.NetworkCapabilities.TRANSPORT_WIFI
                    ) == true ||
                    capabilities?.hasTransport(
                        android.net.NetworkCapabilities.TRANSPORT_ETHERNET
                    ) == true
                }
            } else {
                // Legacy approach (pre-M)
                @Suppress("DEPRECATION")
                val networkInfo = cm2.activeNetworkInfo
                networkInfo != null && networkInfo.isConnected
            }

            if (networkAvailable.not()) {
                Loggers.forTag("IdleUpdateCheck")?.takeIf { it.isInfoEnabled }?.info("Not online, not checking for updates.")
                return@launch
            }

                // check updates are already available
                if (updateManifest.countEntries() > 0) {
                    Loggers.forTag("IdleUpdateCheck")?.takeIf { it.isInfoEnabled }?.info("Updates already available, not checking for updates")

                    // if all downloads are complete, relaunch update
                    if (downloads.downloadsComplete(updateManifest)) {
                        Loggers.forTag("IdleUpdateCheck")?.takeIf { it.isInfoEnabled }?.info("Updates are downloaded, checking for console idle")

                        // check if console is idle
                        val consoleNotIdle = ConsoleStates.nonIdleStates.contains(consoleState.getState())
                        if (consoleNotIdle) {
                            Loggers.forTag("IdleUpdateCheck")?.takeIf { it.isInfoEnabled }?.info("Console is not Idle, not launching updates")
                            return@launch
                        }
                        eruAnalytics.reportBackgroundUpdate()
                        // if the console is idle, relaunch the update activity
                        UpdateActivity.start(context)
                    } else {
                        // Not all downloads are complete, so queueing is attempted again under the
                        // idle and flag rules of startDownloadingifNecessary.
                        startDownloadingifNecessary()
                    }
                    return@launch
                }

                Loggers.forTag("IdleUpdateCheck")?.takeIf { it.isInfoEnabled }?.info("Checking for updates")

                checkConsoleInfo(consoleInfo, launchDarklyService)

                // check for updates
                val updateList = availableCheckService.getAvailableUpdates(false)

                // if found
                if (updateList.hasAvailableUpdates()) {
                    Loggers.forTag("IdleUpdateCheck")?.takeIf { it.isInfoEnabled }?.info("Available updates found; queueing update downloads")
                    availableCheckService.saveAvailableUpdates(updateList)
                    startDownloadingifNecessary()
                } else {
                    Loggers.forTag("IdleUpdateCheck")?.takeIf { it.isInfoEnabled }?.info("No Available updates found")
                }
            } catch (t: Throwable) {
                // Throwable is caught so any failure ends here before finally. The error listeners
                // are called only when the logger exists and error logging is enabled.
                val logger = Loggers.forTag("IdleUpdateCheck")
                if (logger != null && logger.isErrorEnabled) {
                    logger.error("Error checking for updates: ${t.message}", t)
                    for (listener in Loggers.errorListeners) {
                        listener("Error checking for updates: ${t.message}", t)
                    }
                }
            } finally {
                // This runs after every return@launch and after errors too. Because
                // scheduleUpdateCheck returns early while its PendingIntent exists, it only
                // re-arms the alarm when that PendingIntent is gone.
                scheduleUpdateCheck(context)
            }
        }
    }

    /**
     * With the console idle, downloads are queued at once. In a non-idle state they are queued
     * only if the feature flag, given the test-server setting, allows downloading during a
     * workout; otherwise the method only logs.
     */
    private suspend fun startDownloadingifNecessary() {
        val consoleNotIdle = ConsoleStates.nonIdleStates.contains(consoleState.getState())
        if (consoleNotIdle) {
            val shouldDownloadDuringWorkout = launchDarklyService.shouldDownloadUpdatesDuringWorkout(localSettings.isTestServer)
            if (shouldDownloadDuringWorkout) {
                downloads.queueDownloads(updateManifest)
            } else {
                Loggers.forTag("IdleUpdateCheck")?.takeIf { it.isInfoEnabled }?.info("Console is not idle, and should-download-update-during-workout-flag is false: not starting downloads")
            }
        } else {
            downloads.queueDownloads(updateManifest)
        }
    }

    companion object {
        const val IDLE_CHECK_INTENT = "com.solmelia.eru.IDLE_UPDATE"
    }
}

/** The boot job's call: the hourly check. */
fun Context.scheduleUpdateCheck() = scheduleUpdateCheck(this)
