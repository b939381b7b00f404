/*
 * Handles an IPC call that reads the live screen brightness through the privileged commands and
 * returns it as the response data. An Exception while reading becomes an error string on the
 * response instead of escaping execute.
 */
package com.solmelia.eru.ipc.methods

import com.solmelia.eru.privileged.PrivilegedCommands
import com.solmelia.shire.ipc.IpcMethodImpl
import com.solmelia.shire.ipc.IpcObject
import logging.errorListeners
import logging.getLogger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

open class GetCurrentScreenBrightness(ipcObject: IpcObject) : IpcMethodImpl(ipcObject), KoinComponent {
    override var shouldKillProcessWhenDone: Boolean = false
    open val privilegedCommands: PrivilegedCommands by inject()

    override suspend fun execute(ipcObject: IpcObject): IpcObject {
        val logger = getLogger("Ipc")
        if (logger != null && logger.isInfoEnabled) {
            logger.info("IPC Method: ${GetCurrentScreenBrightness::class.simpleName}")
        }

        try {
            ipcObject.data = privilegedCommands.screenBrightness
        } catch (e: Exception) {
            val errorMessage = "Error retrieving screen brightness - ${e.message}"
            val errorLogger = getLogger("IpcMethod")
            // Error listeners are notified only when this logger exists and has error level
            // enabled; the error field on the response is set either way.
            if (errorLogger != null && errorLogger.isErrorEnabled) {
                errorLogger.error(errorMessage, e)
                for (listener in errorListeners) {
                    listener(errorMessage, e)
                }
            }

            ipcObject.error = errorMessage
        }

        return ipcObject
    }
}
