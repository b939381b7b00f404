/*
 * Asks the console app over this IPC client's connection for its current ConsoleState, running on
 * the IO dispatcher. If the connection fails, the console app isn't running, or the reply is empty
 * or fails to decode, the result is ConsoleState.UNKNOWN.
 */
package app.console

import android.content.Context
import com.solmelia.eru.ipc.clients.GetConsoleState
import com.solmelia.shire.fitpro.equipment.dataobjects.ConsoleState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.LoggerFactory
import util.decodeData
import util.fromJson

private val DEFAULT_STATE = ConsoleState.UNKNOWN

open class GetConsoleStateImpl(context: Context) : EruIpcClient(context), GetConsoleState {
    /**
     * Retrieves the current state of the console.
     */
    override suspend fun getState() : ConsoleState = withContext(Dispatchers.IO) {
        if (ensureConnected()) {
            // Even with a live connection, the remote call is made only while the console app has
            // a running process.
            if (context.isWolfRunning()) {
                val reply = executeRemoteMethodWithTimeout("GetConsoleState")
                runCatching {
                    decodeData(reply.data).run {
                        if (isEmpty()) {
                            LoggerFactory.getLogger("ConsoleState")?.takeIf { it.isInfoEnabled }
                                ?.info("No response data to deserialize; returning unknown state")
                            // An empty reply returns straight from withContext and never reaches
                            // fromInt.
                            return@withContext DEFAULT_STATE
                        }
                        // A reply that decodes to null falls back to UNKNOWN's own int value,
                        // which fromInt maps back to UNKNOWN.
                        val result = fromJson(Int::class.java) ?: DEFAULT_STATE.value
                        ConsoleState.fromInt(result)
                    }
                }.onFailure { e ->
                    LoggerFactory.getLogger("ConsoleState")?.takeIf { it.isErrorEnabled }?.let { logger ->
                        logger.error("Error deserializing reply data; returning unknown state", e)
                        // The error listeners sit inside the same let, so they are told only when
                        // the error level is enabled.
                        LoggerFactory.errorListeners.forEach {
                            it("Error deserializing reply data; returning unknown state", e)
                        }
                    }
                    // The label return ends withContext here, so the getOrElse below never runs
                    // for a failure.
                    return@withContext DEFAULT_STATE
                }.getOrElse { return@withContext DEFAULT_STATE }
            } else {
                LoggerFactory.getLogger("ConsoleState")?.takeIf { it.isInfoEnabled }
                    ?.info("Wolf is not running. Returning unknown state")
                DEFAULT_STATE
            }
        } else {
            LoggerFactory.getLogger("ConsoleState")?.takeIf { it.isInfoEnabled }
                ?.info("Could not connect to service. Returning unknown state")
            DEFAULT_STATE
        }
    }
}
