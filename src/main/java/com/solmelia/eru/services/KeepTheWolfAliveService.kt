package com.solmelia.eru.services

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.os.SystemClock
import android.text.format.DateUtils
import analytics2.RecoveryCallbacks
import com.solmelia.eru.activity.RecoveryActivity
import com.solmelia.eru.activity.UpdateActivity
import com.solmelia.eru.privileged.PrivilegedCommands
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.LoggerFactory as EruLog
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.slf4j.Logger
import usb.UsbManager2
import java.util.Calendar

private const val PACKAGE_NAME = "com.solmelia.standalone"

/**
 * This service's purpose is to prevent Wolf from dying
 *
 * if the machine is updating or being recovered, don't mess with the tablet
 * if no usb device is attached and it is not a standalone device, don't mess with the tablet
 * if we are in developer mode, don't mess with the tablet
 *
 * Otherwise:  relaunch wolf and ensure wolf never gets into a crash loop.
 * If the bootloader keeps showing up, brainboard recovery is launched.
 */
open class KeepTheWolfAliveService : Service(),
                                KoinComponent {

    open val privCmds: PrivilegedCommands by lazy { get() }
    open val localSettings: LocalSettings by lazy { get() }
    open val usbManager: UsbManager2 by lazy { get() }
    open val tabletConfiguration: TabletConfigurationService by lazy { get() }
    open val eruAnalytics: RecoveryCallbacks by lazy { get() }
    open val privilegedModeService: PrivilegedModeService by lazy { get() }
    var numberTimesLaunchedWolf = 0
    open lateinit var watchDogJob: Job
    var firstLaunchMillis = 0L

    private val FIVE_MIN = 5 * 60 * 1000L
    private val ONE_DAY_IN_MILLIS = DateUtils.DAY_IN_MILLIS
    /**
     * Starts a full day in the past so the first crash loop after the service is created can
     * always reinstall.
     */
    private var lastCheckedMillis = System.currentTimeMillis() - ONE_DAY_IN_MILLIS

    val scope: CoroutineScope = CoroutineScope(Dispatchers.Default)

    /**
     * Open so the hour used by the crash-loop check can be replaced.
     */
    open fun getCalendar(): Calendar = Calendar.getInstance()

    private suspend fun checkBootloaderAndLaunchRecovery(): Boolean {
        var bootloaderCount = 0
        // Each pass waits 10 s, so recovery launches on the fourth pass in a row that still sees a
        // connectable device, about 30 s after the first sighting. The count starts at zero on
        // every call.
        while (usbManager.hasConnectableDevice()) {
            bootloaderCount++
            keepWolfAliveLogger.info("watchDog has seen the bootloader $bootloaderCount times")
            if (bootloaderCount > 3) {
                keepWolfAliveLogger.info("watchDog is launching brainboard recovery")
                val recoveryIntent = Intent(applicationContext, RecoveryActivity::class.java)
                recoveryIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(recoveryIntent)
                return true
            }
            delayBootloaderOrWolfLaunchLoop()
        }
        return false
    }

    private suspend fun checkWolfCrashLoop() {
        // Don't check for a crash loop during the 2 am hour
        if (getCalendar()[Calendar.HOUR_OF_DAY] == 2) {
            keepWolfAliveLogger.info("2 am, not checking for crash loop")
            return
        } else {
            keepWolfAliveLogger.info("Launched wolf ${numberTimesLaunchedWolf + 1} times")
            if (numberTimesLaunchedWolf == 0) {
                firstLaunchMillis = SystemClock.uptimeMillis()
            }
            numberTimesLaunchedWolf++

            // if it launched wolf 5 times within 5 minutes,
            // reinstall it only if it hasn't been done today.
            if (numberTimesLaunchedWolf > 4) {
                // Uptime is used here, so the five-minute window is not moved by wall-clock
                // changes but resets on reboot.
                if (SystemClock.uptimeMillis() - firstLaunchMillis <= FIVE_MIN) {
                    keepWolfAliveLogger.info("Launched wolf at least 5 times in 5 minutes, check if we should reinstall or show a dialog")

                    reinstallWolfIfNeccessary()
                }
                // The count resets after every fifth launch, whether or not a reinstall was
                // attempted; launches are then counted afresh from a new first launch time.
                numberTimesLaunchedWolf = 0
                keepWolfAliveLogger.info("resetting numberTimesLaunchedWolf to 0 since it didn't launch wolf 5 times within 5 minutes, or reinstall/dialog occurred")
            }
        }
    }

    private suspend fun delayBootloaderOrWolfLaunchLoop() {
        delay(10000L)
    }

    private suspend fun delayMainLoop() {
        delay(1000L)
    }

    private suspend fun reinstallWolfIfNeccessary() {
        val _currentMillis = System.currentTimeMillis()
        // Wall-clock time, so a clock change can shorten or stretch the one-reinstall-per-day
        // window.
        if (_currentMillis - lastCheckedMillis < ONE_DAY_IN_MILLIS) {
            keepWolfAliveLogger.info("Eru has already reinstalled wolf today for a crash loop, do nothing")
            return
        }
        keepWolfAliveLogger.info("Reinstalling Wolf since it hasn't been done today")

        // Set before the uninstall is attempted, so a failed uninstall still uses up the day's
        // reinstall.
        lastCheckedMillis = _currentMillis
        eruAnalytics.reportNoSuchDownload()

        eruAnalytics.track(
                "Wolf Reinstalled after crash loop")
        // Launch the UpdateActivity if we successfully uninstalled wolf
        if (privCmds.uninstallApp(PACKAGE_NAME)) {
            UpdateActivity.start(this@KeepTheWolfAliveService)
        }
    }

    suspend fun checkAndLaunchWolfIfNecessary() {
        // if it's updating or recovering
        // or if it has no usb device attached and is not a standalone device
        // or if it is in developer mode
        // don't mess with the tablet
        if ((isUpdating(this) ||
                isRecovering(this) ||
                (!usbManager.hasAttachableDevice() &&
                 !tabletConfiguration.isStandaloneDevice)  ||
                localSettings.inDeveloperMode)) return


        // if there is no dev file
        // && wolf is installed
        if ((!privilegedModeService.devFileExists() && privCmds.getIsPackageInstalled(
                PACKAGE_NAME))) {
            // if it launched wolf 5 times within 5 minutes,
            // reinstall it only if it hasn't been done today.
            checkWolfCrashLoop()
        }

        // Runs on every pass that gets past the guard, even when Wolf is already running or not
        // installed.
        privCmds.launchPackage(PACKAGE_NAME)
        keepWolfAliveLogger.info("${KeepTheWolfAliveService::class.simpleName} launched Wolf")

        // With the 1 s main delay, a launch is attempted about every 11 s while the bootloader is
        // absent.
        delayBootloaderOrWolfLaunchLoop()
    }

    open fun launchWatchDog(): Job {
        val watchDogJob = scope.launch {
            watchDog()
        }
        return watchDogJob
    }

    override fun onBind(p0: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        keepWolfAliveLogger.info("The KeepTheWolfAlive Service started")
        watchDogJob = launchWatchDog()
    }

    override fun onDestroy() {
        watchDogJob.cancel()
        keepWolfAliveLogger.info("The KeepTheWolfAlive Service stopped")
        super.onDestroy()
    }

    suspend fun watchDog() {
        try {
            delayMainLoop()
            // watchDogJob is assigned only after launch returns, so the 1 s delay first ensures
            // the lateinit field is set before it is read.
            if (watchDogJob.isCancelled) return

            // Polls for a bootloader before the first Wolf launch; a true result ends the loop for
            // the life of this job.
            var recoveryHandled = checkBootloaderAndLaunchRecovery()
            while (true) {
                if (recoveryHandled) break
                if (watchDogJob.isCancelled) break
                // A pass that fails is logged and the next one follows after the usual wait
                try {
                    checkAndLaunchWolfIfNecessary()
                    delayMainLoop()
                    if (watchDogJob.isCancelled) break
                    recoveryHandled = checkBootloaderAndLaunchRecovery()
                } catch (e: Exception) {
                    keepWolfAliveLogger.error("watchDog encountered exception " + e.message, e)
                    delayMainLoop()
                }
            }
        } catch (e: Exception) {
            keepWolfAliveLogger.error("watchDog encountered exception " + e.message, e)
        }
    }

    override fun onStartCommand(intent: Intent?, p1: Int, p2: Int): Int {
        // Only asks the system to recreate the service after it is killed; the watchdog itself
        // starts in onCreate.
        return START_STICKY
    }
}

/** Looks up the "KeepWolfAlive" logger on every call; logged errors are also passed to the error listeners. */
private object keepWolfAliveLogger {
    fun info(message: String) {
        val logger: Logger? = EruLog.getLogger("KeepWolfAlive")
        // Nothing is logged when no logger is found.
        if (logger != null && logger.isInfoEnabled) {
            logger.info(message)
        }
    }

    fun error(message: String, throwable: Throwable) {
        val logger: Logger? = EruLog.getLogger("KeepWolfAlive")
        if (logger != null && logger.isErrorEnabled) {
            logger.error(message, throwable)
            // Listeners are called only when the error was actually logged.
            for (listener in EruLog.errorListeners) {
                listener(message, throwable)
            }
        }
    }
}
