/*
 * Handles an IPC call that applies a brightness to the screen through privileged commands and,
 * when the request asks for it, also stores it in local settings. deserializeData decodes the
 * request data into SetBrightnessObject, the type execute takes.
 */
package com.solmelia.eru.ipc.methods

import com.solmelia.eru.privileged.PrivilegedCommands
import com.solmelia.eru.services.LocalSettings
import com.solmelia.shire.ipc.IpcDataMethodImpl
import com.solmelia.shire.ipc.IpcObject
import util.fromJson
import util.toJson
import logging.errorListeners
import logging.getLogger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

open class SetScreenBrightness(ipcObject: IpcObject) : IpcDataMethodImpl<SetBrightnessObject>(ipcObject), KoinComponent {
    override var shouldKillProcessWhenDone: Boolean = false
    open val privilegedCommands: PrivilegedCommands by inject()
    open val localSettings: LocalSettings by inject()

    override fun deserializeData(ipcObject: IpcObject): SetBrightnessObject? {
        // Round-trips the data through JSON so that whatever object form it arrived in is re-read
        // as SetBrightnessObject.
        return ipcObject.data.toJson().fromJson(SetBrightnessObject::class.java)
    }

    override suspend fun execute(ipcObject: IpcObject, data: SetBrightnessObject): IpcObject {
        val logger = getLogger("Ipc")
        if (logger != null && logger.isInfoEnabled) {
            logger.info("IPC Method: ${SetScreenBrightness::class.simpleName}")
        }

        try {
            privilegedCommands.screenBrightness = data.Brightness
            // The screen is set first and saving runs only if that succeeds; for example,
            // Brightness 0.5 with ShouldSaveBrightness false sets the screen to 0.5 and leaves the
            // stored value unchanged.
            if(data.ShouldSaveBrightness) localSettings.screenBrightness = data.Brightness
        } catch (e: Exception) {
            val errorMessage = "Error setting screen brightness - ${e.message}"
            val errorLogger = getLogger("IpcMethod")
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
