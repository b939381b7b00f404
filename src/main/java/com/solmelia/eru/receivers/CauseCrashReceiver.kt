/*
 * Broadcast receiver whose only job is to fail on purpose. Each broadcast it gets is logged, then
 * answered with an IntentionalCrashException that escapes onReceive uncaught.
 */
package com.solmelia.eru.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import logging.LoggerFactory as LogRegistry
import kotlinx.coroutines.CoroutineScope
import org.koin.core.component.KoinComponent
import com.solmelia.eru.services.createScope as defaultScope

/**
 * A receiver that will intentionally cause a crash when it receives a broadcast.
 */
class CauseCrashReceiver : BroadcastReceiver(), CoroutineScope by defaultScope(), KoinComponent {

    class IntentionalCrashException(message: String) : Exception(message)

    override fun onReceive(context: Context?, intent: Intent?) {
        LogRegistry.getLogger("DeviceAdmin")?.let { logger ->
            if (logger.isInfoEnabled) logger.info("Received Broadcast to Cause Crash")
        }

        /**
         * The message comes from the CRASH_TEXT_EXTRA string extra. A null intent or a missing
         * extra falls back to a fixed text.
         */
        throw IntentionalCrashException(intent?.getStringExtra(CRASH_TEXT_EXTRA) ?: "Obviously crashed")
    }

    companion object {
        const val CAUSE_CRASH_INTENT = "com.solmelia.eru.PLEASE_CRASH"
        const val CRASH_TEXT_EXTRA = "message"
    }
}
