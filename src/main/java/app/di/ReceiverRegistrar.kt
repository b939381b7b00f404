/*
 * Registers the app's runtime broadcast handling and background work at startup. On API 26 and
 * above, registerReceivers attaches a new instance of each of eleven command receivers to the
 * application context, each under its own action and guarded by COMMAND_PERMISSION. It then adds a
 * package-install receiver and a default-network callback. On every API level it starts two
 * services through PrivilegedCommands and schedules the bounce timer. Nothing is unregistered
 * here, so the registrations last as long as the process.
 */
package app.di

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Build

import com.solmelia.eru.privileged.PrivilegedCommands
import com.solmelia.eru.receivers.CauseCrashReceiver
import com.solmelia.eru.receivers.FitproAttachedReceiver
import com.solmelia.eru.receivers.GrantUsbPermissionReceiver
import com.solmelia.eru.receivers.NetworkAvailableCallback
import com.solmelia.eru.receivers.PackageReplacedReceiver
import com.solmelia.eru.receivers.PreviewUpdatesReceiver
import com.solmelia.eru.receivers.PrivilegedModeReceiver
import com.solmelia.eru.receivers.SendLogsReceiver
import com.solmelia.eru.receivers.SetSystemLanguageReceiver
import com.solmelia.eru.receivers.StandaloneBounceReceiver
import com.solmelia.eru.receivers.scheduleBounceTimerIfNotRunning
import com.solmelia.eru.receivers.TvTunerForceFlashReceiver
import com.solmelia.eru.receivers.UpdateCheckReceiver
import com.solmelia.eru.receivers.UpdateEnvironmentReceiver

import logging.LoggerFactory as LogProvider

/**
 * Holds no state; all work happens in registerReceivers, and the only shared value is the
 * permission that the command receivers are registered with.
 */
object ReceiverRegistrar {
    /** The signature permission a sender of the broadcast commands holds (the manifest declares it). */
    const val COMMAND_PERMISSION = "com.solmelia.eru.permission.COMMANDS"

    @JvmStatic
    fun registerReceivers(context: Context, privCmds: PrivilegedCommands) {
        // Below API 26 the whole block is skipped, so none of these receivers or the network
        // callback are registered; only the three calls after the block run.
        if (Build.VERSION.SDK_INT >= 26) {
            // Registering on the application context ties the receivers to the process rather than
            // to the component that passed context in, so they stay registered after that
            // component is destroyed.
            val applicationContext = context.applicationContext
            // The logger may be null; the check means missing logging never stops the registration
            // that follows.
            val log = LogProvider.getLogger("DeviceAdmin")
            if (log != null && log.isInfoEnabled) log.info("Registering PrivilegedModeReceiver")
            // The third argument delivers only broadcasts whose sender holds COMMAND_PERMISSION,
            // and the null scheduler runs onReceive on the main thread. The same pattern repeats
            // for each command action below.
            applicationContext.registerReceiver(
                PrivilegedModeReceiver(),
                IntentFilter("com.solmelia.eru.PRIVILEGEDMODE"),
                COMMAND_PERMISSION, null,
            )
            val log2 = LogProvider.getLogger("DeviceAdmin")
            if (log2 != null && log2.isInfoEnabled) log2.info("Registering GrantUsbPermissionReceiver")
            applicationContext.registerReceiver(
                GrantUsbPermissionReceiver(),
                IntentFilter("com.solmelia.eru.USB_PERMISSION_REQUEST"),
                COMMAND_PERMISSION, null,
            )
            val log3 = LogProvider.getLogger("DeviceAdmin")
            if (log3 != null && log3.isInfoEnabled) log3.info("Registering TvTunerForceFlashReceiver")
            applicationContext.registerReceiver(
                TvTunerForceFlashReceiver(),
                IntentFilter("com.solmelia.eru.FLASH_TUNER"),
                COMMAND_PERMISSION, null,
            )
            val log4 = LogProvider.getLogger("DeviceAdmin")
            if (log4 != null && log4.isInfoEnabled) log4.info("Registering UpdateCheckReceiver")
            applicationContext.registerReceiver(
                UpdateCheckReceiver(),
                IntentFilter("com.solmelia.eru.IDLE_UPDATE"),
                COMMAND_PERMISSION, null,
            )
            val log5 = LogProvider.getLogger("DeviceAdmin")
            if (log5 != null && log5.isInfoEnabled) log5.info("Registering StandaloneBounceReceiver")
            applicationContext.registerReceiver(
                StandaloneBounceReceiver(),
                IntentFilter("com.solmelia.eru.STANDALONE_BOUNCE"),
                COMMAND_PERMISSION, null,
            )
            val log6 = LogProvider.getLogger("DeviceAdmin")
            if (log6 != null && log6.isInfoEnabled) log6.info("Registering SetSystemLanguageReceiver")
            applicationContext.registerReceiver(
                SetSystemLanguageReceiver(),
                IntentFilter("com.solmelia.eru.SET_LANGUAGE"),
                COMMAND_PERMISSION, null,
            )
            val log7 = LogProvider.getLogger("DeviceAdmin")
            if (log7 != null && log7.isInfoEnabled) log7.info("Registering PreviewUpdatesReceiver")
            applicationContext.registerReceiver(
                PreviewUpdatesReceiver(),
                IntentFilter("com.solmelia.eru.PREVIEW_UPDATES"),
                COMMAND_PERMISSION, null,
            )
            val log8 = LogProvider.getLogger("DeviceAdmin")
            if (log8 != null && log8.isInfoEnabled) log8.info("Registering FitproAttachedReceiver")
            applicationContext.registerReceiver(
                FitproAttachedReceiver(),
                IntentFilter("com.solmelia.eru.FITPRO_ATTACHED"),
                COMMAND_PERMISSION, null,
            )
            val log9 = LogProvider.getLogger("DeviceAdmin")
            if (log9 != null && log9.isInfoEnabled) log9.info("Registering SendLogsReceiver")
            applicationContext.registerReceiver(
                SendLogsReceiver(),
                IntentFilter("com.solmelia.eru.SEND_LOGS"),
                COMMAND_PERMISSION, null,
            )
            val log10 = LogProvider.getLogger("DeviceAdmin")
            if (log10 != null && log10.isInfoEnabled) log10.info("Registering UpdateEnvironmentReceiver")
            applicationContext.registerReceiver(
                UpdateEnvironmentReceiver(),
                IntentFilter("com.solmelia.eru.UPDATE_ENVIRONMENT"),
                COMMAND_PERMISSION, null,
            )
            val log11 = LogProvider.getLogger("DeviceAdmin")
            if (log11 != null && log11.isInfoEnabled) log11.info("Registering CauseCrashReceiver")
            applicationContext.registerReceiver(
                CauseCrashReceiver(),
                IntentFilter("com.solmelia.eru.PLEASE_CRASH"),
                COMMAND_PERMISSION, null,
            )
            val log12 = LogProvider.getLogger("DeviceAdmin")
            if (log12 != null && log12.isInfoEnabled) log12.info("Registering PackageReplacedReceiver")
            // No permission argument is passed here, so delivery is not limited to holders of
            // COMMAND_PERMISSION.
            applicationContext.registerReceiver(
                PackageReplacedReceiver(),
                IntentFilter().apply {
                    addAction(Intent.ACTION_PACKAGE_ADDED)
                    addAction(Intent.ACTION_PACKAGE_REPLACED)
                    // Package broadcasts carry a package: URI as their data, and a filter with
                    // actions but no data scheme does not match intents that have data, so without
                    // this line the receiver would not fire.
                    addDataScheme("package")
                },
            )
            (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
                .registerDefaultNetworkCallback(NetworkAvailableCallback(applicationContext))
        }
        // These three calls sit outside the version check and run on every API level, after any
        // receivers above are in place.
        privCmds.startTouchWatchService()
        privCmds.startKeepWolfAliveService()
        // Takes the caller's context, because applicationContext is declared inside the API 26
        // block and is out of scope here.
        scheduleBounceTimerIfNotRunning(context)
    }
}
