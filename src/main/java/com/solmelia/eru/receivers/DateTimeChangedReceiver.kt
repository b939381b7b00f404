/*
 * On each broadcast it reads the clock and stores that time in local settings, but only when it is
 * later than the stored value. This means the cached time never moves backwards.
 */
package com.solmelia.eru.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.solmelia.eru.services.LocalSettings
import logging.LoggerFactory as LogRegistry
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Caches the current system time when the date or time changes.
 */
open class DateTimeChangedReceiver : BroadcastReceiver(), KoinComponent {

    open val localSettings by inject<LocalSettings>()

    open val currentTimeMillis: Long
        get() = System.currentTimeMillis()

    /**
     * Caches the current time if it is later than the cached time.
     */
    override fun onReceive(context: Context?, intent: Intent?) {

        val newTimeMillis = currentTimeMillis

        LogRegistry.getLogger("DeviceAdmin")?.let { logger ->
            if (logger.isInfoEnabled) logger.info("Received new time of $newTimeMillis")
        }

        // For example, with 5000 cached, a new value of 4000 leaves 5000 in place, while 6000
        // replaces it. An equal value is also skipped.
        if (localSettings.cachedSystemMilliseconds < newTimeMillis) {
            localSettings.cachedSystemMilliseconds = newTimeMillis

            LogRegistry.getLogger("DeviceAdmin")?.let { logger ->
                if (logger.isInfoEnabled) logger.info("Cached new time of $newTimeMillis")
            }
        }
    }
}
