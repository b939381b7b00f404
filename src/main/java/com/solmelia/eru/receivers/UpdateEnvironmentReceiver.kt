/*
 * Switches the app between the test and production API servers when a broadcast carries the
 * USE_TEST boolean extra. A missing extra reads as false and selects production. The selector is
 * called only when the requested value differs from the current LocalSettings flag, and a null
 * intent is ignored.
 */
package com.solmelia.eru.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.solmelia.eru.services.LocalSettings
import app.core.ApiSelector
import logging.LoggerFactory as AppLog
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

open class UpdateEnvironmentReceiver : BroadcastReceiver(), KoinComponent {

    open val localSettings: LocalSettings by inject()

    open val apiSelector: ApiSelector by inject()

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent != null) {
            val useTest = intent.getBooleanExtra(TEST_ENVIRONMENT_KEY, false)
            AppLog.getLogger("DeviceAdmin")?.takeIf { it.isInfoEnabled }
                ?.info("Received Update Environment intent and will set Test server to $useTest")

            if (localSettings.isTestServer != useTest) {
                apiSelector.setTestServer(useTest)
            }
        }
    }

    companion object {
        const val UPDATE_ENVIRONMENT_INTENT = "com.solmelia.eru.UPDATE_ENVIRONMENT"
    }
}

/**
 * The extra name read by onReceive above; leaving it out of the intent selects production.
 */
internal const val TEST_ENVIRONMENT_KEY = "USE_TEST"
