package com.solmelia.eru.ipc.methods

import model.LanguageData
import com.solmelia.eru.privileged.PrivilegedCommands
import com.solmelia.shire.ipc.IpcDataMethodImpl
import com.solmelia.shire.ipc.IpcObject
import util.fromJson
import util.toJson
import logging.LoggerFactory as LogRegistry
import org.koin.core.component.KoinComponent

/**
 * IPC method that sets the system language.
 */
open class SetSystemLanguage(ipcObject: IpcObject) : IpcDataMethodImpl<LanguageData>(ipcObject), KoinComponent {

    /**
     * The process is kept alive after this method finishes.
     */
    override var shouldKillProcessWhenDone: Boolean = false

    /**
     * Resolved from Koin on first use, not at construction; open so a subclass can supply its own
     * instance.
     */
    open val privilegedCommands: PrivilegedCommands by lazy { getKoin().get<PrivilegedCommands>() }

    override fun deserializeData(ipcObject: IpcObject): LanguageData? {
        return fromJson<LanguageData>(
            ipcObject.data.toJson(),
            LanguageData::class.java
        )
    }

    override suspend fun execute(ipcObject: IpcObject, data: LanguageData): IpcObject {
        LogRegistry.getLogger("Ipc")?.let { logger ->
            if (logger.isInfoEnabled) logger.info("IPC Method: ${SetSystemLanguage::class.simpleName}")
        }
        // the data is already deserialized at this point so just set the language
        return try {
            // A null data throws here and is caught below like any other failure, so the caller
            // always gets the object back, with error set.
            privilegedCommands.setSystemLanguage(data!!.language)
            ipcObject
        } catch (e: Exception) {
            // Log the error in the process
            val message = "Error setting system language - ${e.message}"
            LogRegistry.getLogger("IpcMethod")?.let { logger ->
                if (logger.isErrorEnabled) logger.error(message)
            }

            // Add the error to the returned object to be displayed on the client side.
            ipcObject.error = message
            // The same ipcObject is returned on failure; only its error field marks the failure.
            ipcObject
        }
    }
}
