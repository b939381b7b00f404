/*
 * Runs logcat through the JVM Runtime to write device logs to a file path, either as a one-shot
 * dump or as a continuous capture. dumpAdbLogs runs a dump command on the IO dispatcher and waits
 * up to LOG_TIMEOUT for it. startAdbLogs deletes the target file, ends any earlier capture and
 * keeps the new Process in process, so that stopAdbLogs can destroy it later. The open test hooks
 * let tests swap the file, the runtime and the initialization check.
 */
package com.solmelia.eru.services

import androidx.annotation.VisibleForTesting
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.withTimeout
import logging.info

open class AdbLogServiceImpl: AdbLogService, CoroutineScope by createScope() {
    open lateinit var process: Process
    
    override suspend fun dumpAdbLogs(path: String) {
        ADB_LOGGER.info { "Dumping adb logs..." }
        try {
            ADB_LOGGER.info { "Started writing logs" }
            // When the time limit is hit, the exception lands in the TimeoutCancellationException
            // branch and is logged as a normal finish.
            withTimeout(LOG_TIMEOUT) {
                async(Dispatchers.IO) {
                    try {
                        // The -d flag makes logcat dump the current buffer and exit, so waitFor
                        // returns instead of blocking on a live stream.
                        getRuntime().exec("$LOGCAT_COMMAND$path").waitFor()
                    } catch (e: Exception) {
                        ADB_LOGGER.info { "Error writing ADB logs ${e.message} ${e.stackTrace}" }
                    }
                }.await()
            }
            ADB_LOGGER.info { "Finished writing logs" }
        } catch (e: TimeoutCancellationException) {
            ADB_LOGGER.info { "Finished writing logs" }
        } catch (e: Exception) {
            ADB_LOGGER.info { "Error writing ADB logs ${e.message} ${e.stackTrace}" }
        }
    }

    private fun clearAdbLogFile(path: String) {
        val logFile = getFile(path)
        if (logFile.exists()) {
            logFile.delete()
        }
    }

    override var runningLogcat: Boolean = false

    /**
     * exitValue throws while the process is still running, and only that case leads to destroy; a
     * process that has already exited is left as is.
     */
    private fun ensureProcessInitializedOrDestroyed() {
        if(!processIsInitialized()) return
        try {
            process.exitValue()
        } catch(e: Exception) {
            ADB_LOGGER.info{ "No exit value associated with process... try destroying" }
            try {
                process.destroy()
            } catch(e:Exception) {
                ADB_LOGGER.info{ "process wasn't initialized... run command" }
            }
        }
    }

    override fun stopAdbLogs() {
        ADB_LOGGER.info { "Stopping adb logs..." }
        try {
            // If startAdbLogs has never set process, reading the lateinit property throws, and
            // that exception is caught and logged here.
            process.destroy()
        } catch (e: Exception) {
            ADB_LOGGER.info { "Error stopping ADB logs ${e.message} ${e.stackTrace}" }
        }
    }

    @VisibleForTesting
    open fun getFile(path: String): File =
        File(path)

    @VisibleForTesting
    open fun getRuntime(): Runtime =
        Runtime.getRuntime()

    @VisibleForTesting
    open fun processIsInitialized(): Boolean =
        ::process.isInitialized


    override fun startAdbLogs(path: String) {
        ADB_LOGGER.info { "Starting adb logs..." }
        clearAdbLogFile(path)
        try {
            ADB_LOGGER.info { "Started writing adb logs" }
            ensureProcessInitializedOrDestroyed()
            // Without -d, this logcat keeps running and appending to path until the stored process
            // is destroyed.
            process = getRuntime().exec("$SECRET_SETTINGS_LOGCAT_COMMAND${path}")
        } catch (e: Exception) {
            ADB_LOGGER.info { "Error writing ADB logs ${e.message} ${e.stackTrace}" }
        }
    }

    companion object {
        const val LOGCAT_LOCATION = "/sdcard/eru/logcat.txt"
        const val SECRET_SETTINGS_LOGCAT_COMMAND = "logcat -v time -f "
        const val LOGCAT_COMMAND = "logcat -d -v time -f "
        const val LOG_TIMEOUT = 5000L
    }
}
