/*
 * Turns developer mode on or off from a broadcast carrying the PRIVILEGED_KEY boolean extra. It
 * toggles only when the requested state differs from the one held in LocalSettings.
 */
package com.solmelia.eru.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.solmelia.eru.services.LocalSettings
import com.solmelia.eru.services.TabletConfigurationService
import logging.LoggerFactory
import org.koin.core.component.KoinComponent

const val PRIVILEGED_KEY = "PRIVILEGED_KEY"

open class PrivilegedModeReceiver : BroadcastReceiver(), KoinComponent {

    open val localSettings: LocalSettings by lazy {
        getKoin().get<LocalSettings>()
    }

    open val configuration: TabletConfigurationService by lazy {
        getKoin().get<TabletConfigurationService>()
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // A missing extra reads as false, which is a request to turn developer mode off.
        val shouldEnable = intent?.getBooleanExtra(PRIVILEGED_KEY, false)
        LoggerFactory.getLoggerFor("DeviceAdmin")?.let { logger ->
            if (logger.isInfoEnabled) {
                logger.info("Received PrivilegedMode intent to set developer mode to $shouldEnable")
            }
        }
        if (localSettings.inDeveloperMode == shouldEnable) {
            return
        }
        // toggleDevMode takes no target state. The equality check above is what stops a repeated
        // request, such as true while already in developer mode, from flipping the mode back.
        configuration.toggleDevMode()
    }

    companion object {
        const val PRIVILEGED_INTENT = "com.solmelia.eru.PRIVILEGEDMODE"
    }
}
