/*
 * Handles a set-language broadcast by passing the intent's language string to the injected
 * PrivilegedCommands.setSystemLanguage. A null intent is ignored, and a missing or null language
 * extra is only logged. Any exception from reading the extra or changing the language is caught
 * and logged, so none escapes onReceive.
 */
package com.solmelia.eru.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.device.getStringExtraOrEmpty as getNonNullStringExtra
import com.solmelia.eru.privileged.PrivilegedCommands
import logging.LoggerFactory as Loggers
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class SetSystemLanguageReceiver : BroadcastReceiver(), KoinComponent {
    val privilegedCommands: PrivilegedCommands by inject()

    override fun onReceive(context: Context?, intent: Intent?){
        (Loggers.getLogger("Privileged"))?.takeIf { it.isInfoEnabled }?.info("Received Set System language  Request")
        intent?.let {
            try {
                // Both checks are needed. An extra that is present but holds null (or a
                // non-String) fails the second one and is logged as unspecified, never passed on.
                if(it.hasExtra(LANGUAGE_KEY) && it.getStringExtra(LANGUAGE_KEY) != null) {
                    privilegedCommands.setSystemLanguage(it.getNonNullStringExtra(LANGUAGE_KEY))
                } else {
                    (Loggers.getLogger("Privileged"))?.takeIf { it.isInfoEnabled }?.info("No language specified")
                }
            } catch (e: Exception){
                (Loggers.getLogger("Privileged"))?.takeIf { it.isErrorEnabled }?.error("Error setting system language: $e ${e.stackTrace}")
            }
        }
    }

    companion object {
        /**
         * Extra key carrying the language value that the sender must use with the SET_INTENT
         * action.
         */
        const val LANGUAGE_KEY: String = "language"
        const val SET_INTENT: String =  "com.solmelia.eru.SET_LANGUAGE"
    }
}
