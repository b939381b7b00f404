/*
 * Receives the service's reply on the main looper and turns it into the one-shot result that
 * executeRemoteMethod awaits.
 */
package com.solmelia.shire.ipc

import android.os.Handler
import android.os.Looper
import android.os.Message
import kotlinx.coroutines.CompletableDeferred

class IpcClientHandler : Handler(Looper.getMainLooper()) {

    /**
     * Completes once; complete has no effect if a second message reaches the same handler.
     */
    val deferred: CompletableDeferred<IpcObject?> = CompletableDeferred()

    override fun handleMessage(msg: Message) {
        val serializedObject = msg.data?.getString(IpcMessageHelper.DATA_KEY)
        // A missing Bundle entry or blank string yields null rather than an error object.
        val ipcObj = if (!serializedObject.isNullOrBlank()) {
            IpcObject.deserialize(serializedObject)
        } else {
            null
        }
        deferred.complete(ipcObj)
    }
}
