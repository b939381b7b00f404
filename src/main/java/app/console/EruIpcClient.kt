/*
 * Base class for clients that talk to the console service through IpcClient, built from the intent
 * that consoleServiceIntent() returns. Subclasses call ensureConnected first and then
 * executeRemoteMethodWithTimeout, which limits each remote call to timeoutMs.
 */
package app.console

import android.content.Context
import kotlinx.coroutines.withTimeoutOrNull
import logging.TaggedLog
import com.solmelia.shire.ipc.IpcClient
import com.solmelia.shire.ipc.IpcObject
import logging.LoggerFactory

abstract class EruIpcClient(
    context: Context,
) : IpcClient(context, consoleServiceIntent()) {

    val timeoutMs = 5000L

    val log = TaggedLog("DeviceAdmin")

    /**
     * Calls connect() and returns its result only when not yet connected; an open connection gives
     * true without reconnecting.
     */
    suspend fun ensureConnected(): Boolean {
        if (!isConnected()) {
            LoggerFactory.getLogger("DeviceAdmin")?.takeIf { it.isInfoEnabled }?.info("Connecting to service")
            return connect()
        }
        return true
    }

    suspend fun executeRemoteMethodWithTimeout(methodName: String) : IpcObject {
        val request = IpcObject(methodName)
        // Falls back to the request object itself when the call times out
        return withTimeoutOrNull(timeoutMs) {
            executeRemoteMethod(request)
        } ?: request
    }

    /**
     * Swaps in a freshly built consoleServiceIntent() for the next connection.
     */
    override fun refreshIntent() {
        setIntent(consoleServiceIntent())
    }
}
