package com.solmelia.eru.receivers

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.solmelia.eru.R
import com.solmelia.eru.privileged.PrivilegedCommands
import com.solmelia.eru.services.LocalSettings
import com.solmelia.eru.services.PrivilegedModeService
import com.solmelia.eru.services.TabletConfigurationService
import com.solmelia.eru.services.ToastService
import com.solmelia.eru.services.createScope as newCoroutineScope
import kotlinx.coroutines.CoroutineScope
import logging.LoggerFactory
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.threeten.bp.Duration
import org.threeten.bp.Instant

/**
 * Repeating alarm target that ends developer mode after the screen has gone untouched long enough,
 * with a warning toast shortly before.
 */
class ExitPrivilegedModeReceiver : BroadcastReceiver(), CoroutineScope by newCoroutineScope(), KoinComponent {

    private val localSettings: LocalSettings by inject()
    private val tabletConfig: TabletConfigurationService by inject()
    private val privilegedModeService: PrivilegedModeService by inject()
    private val privilegedCommands: PrivilegedCommands by inject()
    private val toastService: ToastService by inject()


    override fun onReceive(context: Context?, intent: Intent?) {
        if (null != context) {
            // The alarm is no longer needed once developer mode is off or the dev file is present,
            // so it cancels itself.
            if (!localSettings.inDeveloperMode || privilegedModeService.devFileExists()) {
                LoggerFactory.getLogger("PrivilegedMode")?.let { logger ->
                    if (logger.isInfoEnabled) logger.info("Exiting PM Exit receiver: Current Dev Mode: ${localSettings.inDeveloperMode} Dev File: ${privilegedModeService.devFileExists()}")
                }
                cancelExitPrivilegedMode(context)
                return
            }
            // The 30-minute exit is checked before the 25-minute warning, so a long idle period
            // ends the mode without a warning first.
            if (Duration.between(localSettings.lastUserScreenTouch, Instant.now()) > Duration.ofMinutes(IDLE_TIME_INTERVAL)) {
                LoggerFactory.getLogger("PrivilegedMode")?.let { logger ->
                    if (logger.isInfoEnabled) logger.info("$IDLE_TIME_INTERVAL minutes of idle have passed, exiting privileged mode")
                }

                //disable developer mode
                tabletConfig.toggleDevMode()
                // toggleDevMode is taken to switch developer mode off here, since the check above
                // found it on.
                cancelExitPrivilegedMode(context)
                return
            }
            if (Duration.between(localSettings.lastUserScreenTouch, Instant.now()) > Duration.ofMinutes(IDLE_WARN_INTERVAL)) {
                LoggerFactory.getLogger("PrivilegedMode")?.let { logger ->
                    if (logger.isInfoEnabled) logger.info("$IDLE_WARN_INTERVAL minutes of idle have passed, showing idle warning")
                }
                showDialog(context)
            }

        }
        LoggerFactory.getLogger("PrivilegedMode")?.let { logger ->
            if (logger.isInfoEnabled) logger.info("No timers have been hit, Time since")
        }
    }

    companion object {
        /**
         * Three minutes in milliseconds (1000 * 60 * 3 = 180000), used both as the first delay and
         * as the repeat period.
         */
        var CHECK_INTERVAL: Long = 1000 * 60 * 3
        /**
         * Both idle limits are in minutes, given to Duration.ofMinutes.
         */
        var IDLE_TIME_INTERVAL: Long = 30
        var IDLE_WARN_INTERVAL: Long = 25

        fun cancelExitPrivilegedMode(context: Context) {
            // FLAG_NO_CREATE gives back null when no matching alarm intent exists, so there is
            // nothing to cancel.
            val intent = PendingIntent.getBroadcast(
                context, 0,
                Intent(context, ExitPrivilegedModeReceiver::class.java), PendingIntent.FLAG_NO_CREATE
            )

            if (intent != null) {
                val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

                alarmManager.cancel(intent)
            }
        }

        fun scheduleExitPrivilegedMode(context: Context) {
            LoggerFactory.getLogger("PrivilegedMode")?.let { logger ->
                if (logger.isInfoEnabled) logger.info("Scheduling Exit Privileged mode broadcast")
            }

            val receiverIntent = Intent(context, ExitPrivilegedModeReceiver::class.java)

            // Finding an existing matching intent means the alarm is already set, and scheduling
            // again would only reset it.
            val checkIntent = PendingIntent.getBroadcast(context, 0, receiverIntent, PendingIntent.FLAG_NO_CREATE)

            if (checkIntent != null) {
                return
            }

            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

            val intent = PendingIntent.getBroadcast(context, 0, receiverIntent, 0)
            // ELAPSED_REALTIME_WAKEUP counts time since boot, so the first check comes
            // CHECK_INTERVAL after boot rather than after this call.
            alarmManager.setRepeating(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                CHECK_INTERVAL,
                CHECK_INTERVAL, intent
            )
        }

    }

    fun showDialog(context: Context) {
        val message = context.getString(R.string.dev_mode_warning)
        toastService.showLongToast(message)
    }
}
