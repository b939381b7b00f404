package com.solmelia.eru.receivers

import analytics2.RecoveryCallbacks
import android.app.AlarmManager
import android.app.DownloadManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.os.SystemClock
import com.solmelia.eru.activity.UpdateActivity
import com.solmelia.eru.privileged.PrivilegedCommands
import com.solmelia.eru.services.LocalSettings
import com.solmelia.eru.services.PrivilegedModeService
import com.solmelia.eru.services.TabletConfigurationService
import com.solmelia.shire.update.UpdateException
import com.solmelia.shire.update.UpdateListener
import com.solmelia.shire.update.UpdateManifestEditor
import com.solmelia.shire.update.UpdateManifestImpl
import app.core.DispatcherProvider
import app.di.ReceiverRegistrar as AppDi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import logging.LoggerFactory as Loggers
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import timber.log.Timber
import updatecheck.ConsoleLogTree
import updatecheck.ConsoleUpdateInfo
import updatecheck.FeatureFlagSource
import app.device.removeAllDownloads as clearDownloads
import com.solmelia.eru.services.createScope
import app.device.isAllDownloaded
import app.device.enqueueAll as startDownloads
import java.io.File

/**
 * Receiver for the tablet which performs the startup work when the tablet boots and configures the tablet afterwards.
 */
class TabletStartupReceiver : BroadcastReceiver(), KoinComponent, CoroutineScope by createScope() {

    /**
     * Local Settings that are saved between reboots
     */
    private val localSettings by lazy { get<LocalSettings>() }

    /**
     * Privileged Commands
     */
    private val privCmds by lazy { get<PrivilegedCommands>() }

    /**
     * TabletConfiguration
     */
    private val configuration by lazy { get<TabletConfigurationService>() }

    /**
     * UpdateManifest
     */
    private val updateManifest by lazy { get<UpdateListener>() }

    /**
     * Download manager
     */
    private val downloads by lazy { get<DownloadManager>() }

    /**
     * Alarm Manager
     */
    private val alarmManager by lazy { get<AlarmManager>() }

    /**
     * Eru Analytics
     */
    private val eruAnalytics by lazy { get<RecoveryCallbacks>() }

    /**
     * Privileged Mode Service
     */
    private val privilegedModeService by lazy { get<PrivilegedModeService>() }

    /**
     * Console update info
     */
    private val consoleUpdateInfo by lazy { get<ConsoleUpdateInfo>() }

    /**
     * The launchdarkly service
     */
    private val launchDarklyService by lazy { get<FeatureFlagSource>() }

    /**
     * Privileged commands
     */
    private val privilegedCommands: PrivilegedCommands by lazy { get() }

    /**
     * The dispatcher service
     */
    private val dispatcher: DispatcherProvider by lazy { get() }

    /**
     * Configures a tablet that hasn't been configured yet
     */
    private fun configureTabletAsNecessary() {
        Loggers.getLogger("Boot")?.info("Configuring Tablet...")
        if (!localSettings.isTabletConfigComplete) {
            Loggers.getLogger("Boot")?.info("Tablet has not been configured")
            // Developer mode is cleared before setup, matching the disabled dev launcher below.
            localSettings.inDeveloperMode = false
            configuration.basicSetup()
            privCmds.setUserSetupComplete(false)
            configuration.toggleBuiltInAppsEnabled(false)
            configuration.toggleDevLauncherEnabled(false)
            // Set only after every step has run, so if one throws, configuration is retried on the
            // next CONFIGURE_INTENT.
            localSettings.isTabletConfigComplete = true
        }
    }

    /**
     * Configures the Wolf App
     */
    private fun configureWolf() {
        if (!privCmds.getIsPackageInstalled("com.solmelia.standalone")) {
            Loggers.getLogger("Boot")?.warn("Wolf is not installed")
            return
        }

        privCmds.grantNetworkSettings("com.solmelia.standalone")
        privCmds.grantManifestPermissions("com.solmelia.standalone")
        privCmds.grantUsbPermission("com.solmelia.standalone")
    }

    private val currentTimeMillis: Long get() = System.currentTimeMillis()

    /**
     * Get file abstracted out as a testable seam
     */
    private fun getFile(path: String): File {
        return File(path)
    }

    /**
     * Removes the log files if the dev file is not present
     */
    private fun handleLogRemoval() {
        val logDir = getFile(LOG_FILE_LOCATION)
        val logTempDir = getFile(LOG_TEMP_FILE_LOCATION)
        // Logs are kept only while the dev file exists.
        if (!privilegedModeService.devFileExists()) {
            logDir.deleteRecursively()
            logTempDir.deleteRecursively()
        }
    }

    /**
     * Starts the installation of any downloaded updates, or makes sure their downloads are started.
     * Clears the manifest and the downloads when a download id is missing from the manifest.
     */
    private fun installUpdatesIfAny(context: Context) {
        // Don't install updates if upgrades are disabled
        // OR check to see if we should skip auto update
        if (!localSettings.automaticUpgradeEnabled || launchDarklyService.shouldSkipAutoUpdate(localSettings.isTestServer)) {
            Loggers.getLogger("Boot")?.info("Automatic upgrade is disabled, not checking for updates")
            return
        }

        // If we have no files to download don't try to do anything
        if (updateManifest.countEntries() <= 0) {
            return
        }

        Loggers.getLogger("Boot")?.info("Updates are available, not checking for updates")


        try {
            // An UpdateException from either call lands in the catch below.
            if (downloads.isAllDownloaded(updateManifest)) {
                Loggers.getLogger("Boot")?.info("All updates are downloaded, starting update install")
                UpdateActivity.start(context)
            } else {
                Loggers.getLogger("Boot")?.info("Updates not downloaded, ensuring all update downloads are started")
                downloads.startDownloads(updateManifest)
            }
        } catch (e: UpdateException) {
            val logger = Loggers.getLogger("Downloads")
            // Listeners are only told when a "Downloads" logger exists with errors enabled, but
            // the manifest is cleared either way.
            if (logger != null && logger.isErrorEnabled) {
                logger.error("Download id not found in manifest", e)
                for (listener in Loggers.errorListeners) {
                    listener("Download id not found in manifest", e)
                }
            }
            // The cast requires the bound UpdateListener to be an UpdateManifestImpl. The cleared
            // manifest is persisted so the next boot sees zero entries, and the download manager's
            // entries are removed to match.
            UpdateManifestEditor(updateManifest as UpdateManifestImpl).run { clearAll(); persistManifest() }
            downloads.clearDownloads()
        }
    }

    /**
     * Performs the startup work after boot: logging, the clock, the dependency setup, the update check,
     * installing any updates and launching the Wolf app
     *
     * @param context The context
     */
    private fun performStartup(context: Context) {
        Loggers.getLogger("Boot")?.info("Performing Startup...")

        // Set up logging
        setupLogging()

        // Fix time
        setTimeOnBoot()

        // Set up AppDi
        AppDi.registerReceivers(get<Context>(), privCmds)

        // Schedule update check
        context.scheduleUpdateCheck()

        installUpdatesIfAny(context)

        // Permissions are granted before the launch below. If the app is not installed, the grants
        // are skipped and the launch is still attempted.
        configureWolf()

        privCmds.launchPackage("com.solmelia.standalone")

        handleLogRemoval()
    }

    /**
     * If the dev file is not present, resets the developer options
     */
    private fun resetDeveloperOptionsIfNeeded() {
        // Without the dev file, debugging and developer mode get disabled.
        if (!privilegedModeService.devFileExists()) {
            Loggers.getLogger("Boot")?.info("Disabling Debugging and Privileged mode")
            privCmds.setDeveloperOptionsDisabled()
            if (localSettings.inDeveloperMode) {
                // This is a toggle, so it only runs when the stored flag says developer mode is
                // on; otherwise it would switch developer mode on.
                configuration.toggleDevMode()
            }
        }
    }

    /**
     * Sets up the tablet to schedule the step of configuring the tablet after a full boot
     */
    private fun scheduleTabletConfiguration(context: Context) {
        // Registers this same instance on the application context so the alarm's CONFIGURE_INTENT
        // broadcast reaches it; the CONFIGURE_INTENT branch of onReceive unregisters it again.
        context.applicationContext.registerReceiver(this, IntentFilter(CONFIGURE_INTENT))
        val intent = Intent(CONFIGURE_INTENT)
        // Request code 0 and an identical intent resolve to the same PendingIntent on every boot.
        // Recent Android versions require a mutability flag.
        val pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
        // The elapsed-realtime clock counts from boot and is unaffected by setTime, and the WAKEUP
        // type fires even while the device sleeps. For example, set at 30000 ms after boot, it
        // fires at 31000 ms.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + INTENT_DELAY, pendingIntent)
    }

    /**
     * Sends the boot analytics: an event when the dev file is present, the installed apps and the device storage.
     */
    private fun sendAnalytics() {
        if (privilegedModeService.devFileExists()) {
            with(eruAnalytics) {
                identifyUser()
                reportDevFileOnBoot()
            }
        }
        getInstalledAppsInfo()

        eruAnalytics.reportDeviceStorage("Boot")
    }

    /**
     * Handles the state of the tablet's clock at the time the tablet has booted. If the current time is less than the
     * cached time, it will update the clock to the cached time instead.
     */
    private fun setTimeOnBoot() {
        val currentTime = currentTimeMillis
        val cachedTime = localSettings.cachedSystemMilliseconds

        // If this has happened then the tablet clock probably reset
        if (currentTime < cachedTime) {
            Loggers.getLogger("Boot")?.info("Current time $currentTime is less than cached time $cachedTime; Setting clock to $cachedTime")
            alarmManager.setTime(cachedTime)
        }
    }

    private fun setupLogging() {
        if (localSettings.isTestServer) {
            Timber.plant(ConsoleLogTree())
        }
    }

    fun getInstalledAppsInfo() {
        val installedApps = privilegedCommands.installedPackages
        val installedAppsList = arrayListOf<String>()
        // Reports run only when at least one installed package is missing from the stored list.
        // All packages are then reported again, and the stored list is replaced, so removed
        // packages drop out of it.
        if (shouldSendAgain(installedApps)) {
            for (i in installedApps.indices) {
                Loggers.getLogger("Boot")?.info("found package ${installedApps[i].packageName}")
                eruAnalytics.reportInstalledApps(installedApps[i].packageName, installedApps[i].sourceDir)
                // Index i always equals the list size here, so this appends in package order.
                installedAppsList.add(i, installedApps[i].packageName)
                localSettings.installedAppsInfoList = installedAppsList
            }
        }
    }

    fun shouldSendAgain(packages: List<ApplicationInfo>): Boolean {
        var sendAgain = false
        for (pk in packages) {
            // An empty package list yields false.
            if (!localSettings.installedAppsInfoList.contains(pk.packageName)) {
                sendAgain = true
            }
        }
        return sendAgain
    }

    /**
     * Receives Android Tablet broadcasts
     * Runs the handling in a coroutine
     *
     * @param context The context to initialize with
     * @param intent  The intent being received
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        // All work runs on the io dispatcher, off the main thread.
        launch(dispatcher.io) {
            // Set up the backup consoleUUID if needed
            if (localSettings.backupConsoleUUID == "") {
                Loggers.getLogger("Boot")
                    ?.info("setting backup console UUID as ${consoleUpdateInfo.updateInfo.guid}")
                localSettings.backupConsoleUUID = consoleUpdateInfo.updateInfo.guid.toString()
            }

            // Handle if this is a boot completed broadcast
            when (intent?.action) {
                Intent.ACTION_BOOT_COMPLETED -> {
                    Loggers.getLogger("Boot")?.info("Received Action boot completed")
                    // Without a context, startup and configuration scheduling are skipped, but
                    // analytics are still sent.
                    if (context != null) {
                        performStartup(context)
                        scheduleTabletConfiguration(context)
                    }
                    sendAnalytics()
                }
                CONFIGURE_INTENT -> {
                    context?.unregisterReceiver(this@TabletStartupReceiver)
                    configureTabletAsNecessary()
                    resetDeveloperOptionsIfNeeded()
                }
            }
        }
    }

    companion object {
        /**
         * How long to delay before we configure the tablet after a full boot
         */
        const val INTENT_DELAY = 1000L

        /**
         * The same action must be used for the receiver's filter and the alarm's intent.
         */
        const val CONFIGURE_INTENT = "com.solmelia.eru.CONFIGURE_TABLET"

        const val LOG_FILE_LOCATION = "/sdcard/logs"
        const val LOG_TEMP_FILE_LOCATION = "/sdcard/logTemp"
    }
}
