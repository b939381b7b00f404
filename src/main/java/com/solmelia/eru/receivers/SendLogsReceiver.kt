/*
 * Handles a send-logs broadcast. onReceive reads the optional extras into local defaults, then
 * launches a coroutine on the injected io dispatcher that calls SendLogService.sendLogs and
 * broadcasts a completion intent with the result. The receiver is its own CoroutineScope because
 * it forwards coroutineContext to the scope from createCoroutineScope. The extras are read before
 * the launch, and the completion broadcast is sent only after sendLogs returns. A null context
 * does nothing, and a null intent sends logs with every default.
 */
package com.solmelia.eru.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.solmelia.eru.services.createScope as createCoroutineScope
import app.device.getStringExtraOrEmpty as getNonNullStringExtra
import com.solmelia.eru.services.LocalSettings
import com.solmelia.eru.services.SendLogService
import app.core.DispatcherProvider
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import logging.LoggerFactory as Loggers
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

@ExperimentalUnsignedTypes
class SendLogsReceiver : BroadcastReceiver(), KoinComponent, CoroutineScope {

    /**
     * Backing scope whose context every launch in this receiver uses.
     */
    private val coroutineScope: CoroutineScope = createCoroutineScope()
    override val coroutineContext: CoroutineContext
        get() = coroutineScope.coroutineContext

    val settings: LocalSettings by inject()
    val sendLogService: SendLogService by inject()
    val dispatcher: DispatcherProvider by inject()
    
    /**
     * Extra keys the sender must use for the optional parameters read in onReceive.
     */
    private val includeFitproBytesExtraKey: String = "fitproBytes"
    private val additionalDirectoriesExtraKey: String = "additionalDirectories"
    private val expirationDateExtraKey: String = "expirationDate"
    private val feedbackDescriptionExtraKey: String = "feedbackDescription"

    /**
     * Runs inside the launched coroutine, so it is sent only after sendLogs has finished, whether
     * or not the upload succeeded.
     */
    private fun broadcastSentLogsCompletion(context: Context, successfulLogUpload: Boolean){
        (Loggers.getLogger("SendLogs"))?.takeIf { it.isInfoEnabled }?.info("Broadcasting sent logs to wolf")

        val sentIntent = Intent().apply {
            action = SEND_LOGS_COMPLETION_BROADCAST_ACTION
            // Restricts delivery to that single package instead of every receiver registered for
            // the action.
            setPackage("com.solmelia.standalone")
            putExtra("successfulLogUpload", successfulLogUpload)
        }

        context.sendBroadcast(sentIntent)
    }

    override fun onReceive(context: Context?, intent: Intent?){
        (Loggers.getLogger("SendLogs"))?.takeIf { it.isInfoEnabled }?.info("Received Send Logs broadcast")

        // Everything below needs a Context for the completion broadcast, so a null context skips
        // sending logs entirely.
        context?.let {

            //optional parameters sent in the broadcast
            var includeFitproBytes = false
            // Defaults that apply when the intent is null or lacks the extra.
            val additionalDirectories = ArrayList<String>()
            var expirationDate = ""
            var taggedDescription = "Feedback sent from Wolf"

            if(null != intent) {
                if(intent.hasExtra(includeFitproBytesExtraKey)){
                    includeFitproBytes = intent.getBooleanExtra(includeFitproBytesExtraKey, false)
                    (Loggers.getLogger("SendLogs"))?.takeIf { it.isInfoEnabled }?.info("includeFitproBytes: $includeFitproBytes")
                }
                if(intent.hasExtra(additionalDirectoriesExtraKey)){
                    // An extra whose value is not a String array (or is null) yields null here and
                    // falls back to an empty array, adding no directories.
                    val directories = intent.getStringArrayExtra(additionalDirectoriesExtraKey) ?: run {
                        (Loggers.getLogger("DeviceAdmin"))?.takeIf { it.isErrorEnabled }?.error("Requested array extra $additionalDirectoriesExtraKey was null, returning empty string")
                        arrayOf<String>()
                    }
                    additionalDirectories.addAll(directories)
                    (Loggers.getLogger("SendLogs"))?.takeIf { it.isInfoEnabled }?.info("additionalDirectories: $additionalDirectories")
                }
                if(intent.hasExtra(expirationDateExtraKey)) {
                    expirationDate = intent.getNonNullStringExtra(expirationDateExtraKey)
                    (Loggers.getLogger("SendLogs"))?.takeIf { it.isInfoEnabled }?.info("expirationDate: $expirationDate")
                }
                if(intent.hasExtra(feedbackDescriptionExtraKey)) {
                    // The sender's text is prepended to the default tag. For example, "Screen
                    // froze" becomes "Screen froze", a newline, then the tag.
                    taggedDescription = intent.getNonNullStringExtra(feedbackDescriptionExtraKey) + "\n" + taggedDescription
                }
            }

            //launch coroutine to send logs when received
            launch(dispatcher.io) {
                // The returned Boolean is passed unchanged as the completion intent's
                // successfulLogUpload extra.
                val successfulLogUpload = sendLogService.sendLogs(includeFitproBytes, additionalDirectories, expirationDate, taggedDescription)

                broadcastSentLogsCompletion(context, successfulLogUpload)
            }
        }
    }

    companion object {
        /**
         * Action string matched against this receiver's incoming intents. The completion action
         * below is what listeners receive afterward.
         */
        const val SEND_LOGS_INTENT: String = "com.solmelia.eru.SEND_LOGS"
        const val SEND_LOGS_COMPLETION_BROADCAST_ACTION = "com.solmelia.eru.SEND_LOGS_COMPLETION"
    }

}
