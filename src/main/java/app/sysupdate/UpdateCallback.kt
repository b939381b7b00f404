/*
 * Bridges UpdateEngine callbacks to a suspended coroutine. On completion, the given continuation
 * is resumed with true for error code 0 and false otherwise. Status updates are only logged. A
 * Continuation may be resumed only once, so each instance can serve a single completion.
 */
package app.sysupdate

import android.os.PowerManager
import android.os.UpdateEngine
import android.os.UpdateEngineCallback


import logging.LoggerFactory as L

import android.content.Context

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class UpdateCallback(
    private val updateService: UpdateEngineService,
    private val continuation: Continuation<Boolean>
) : UpdateEngineCallback() {

    override fun onPayloadApplicationComplete(err: Int) {
        if (err == 0) {
            L.info("SystemUpdateInstall") { "Update success" }

            val pm = updateService.context.getSystemService(Context.POWER_SERVICE) as PowerManager
            // The reboot is requested before resuming, so resume(true) runs only if reboot
            // returns.
            pm.reboot("reboot-ab-update")

            continuation.resume(true)
        } else {
            // The numeric error is translated through updateService.errorText for the log only;
            // the caller just receives false.
            L.info("SystemUpdateInstall") { "Update failed: $err -> ${updateService.errorText(err)}"}
            continuation.resume(false)
        }
    }

    /**
     * Progress is ignored. Three status codes get specific messages, and any other code logs
     * "Nothing".
     */
    override fun onStatusUpdate(type: Int, progress: Float) {
        when (type) {
            UpdateEngine.UpdateStatusConstants.DOWNLOADING -> L.info("SystemUpdateInstall") { "downloading" }
            UpdateEngine.UpdateStatusConstants.FINALIZING -> L.info("SystemUpdateInstall") { "finalizing" }

            UpdateEngine.UpdateStatusConstants.UPDATED_NEED_REBOOT -> L.info("SystemUpdateInstall") { "Update needs reboot" }

            else -> L.info("SystemUpdateInstall") { "Nothing" }
        }
    }
}
