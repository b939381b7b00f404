/*
 * Handles an IPC call that returns the brightness stored in local settings, not the value
 * currently applied to the screen. An Exception during the read becomes an error string on the
 * response, so execute returns the IPC object instead of throwing.
 */
package com.solmelia.eru.ipc.methods

import com.solmelia.eru.services.LocalSettings
import com.solmelia.shire.ipc.IpcMethodImpl
import com.solmelia.shire.ipc.IpcObject
import logging.errorListeners
import logging.getLogger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

open class GetSavedScreenBrightness(ipcObject: IpcObject) : IpcMethodImpl(ipcObject), KoinComponent {
    override var shouldKillProcessWhenDone: Boolean = false
    open val localSettings: LocalSettings by inject()

    override suspend fun execute(ipcObject: IpcObject): IpcObject {
        val logger = getLogger("Ipc")
        if (logger != null && logger.isInfoEnabled) {
            logger.info("IPC Method: ${GetSavedScreenBrightness::class.simpleName}")
        }

        try {
            ipcObject.data = localSettings.screenBrightness
        } catch (e: Exception) {
            val errorMessage = "Error retrieving screen brightness - ${e.message}"
            val errorLogger = getLogger("IpcMethod")
            // The listeners in errorListeners run only inside this check, so with no logger or
            // error logging off they are not told of the failure.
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
