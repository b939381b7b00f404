/*
 * Base for service-side methods that need a typed payload decoded from the IpcObject before
 * running.
 */
package com.solmelia.shire.ipc

abstract class IpcDataMethodImpl<T>(private val ipcObj: IpcObject) : IpcMethod {

    override suspend fun execute() : IpcObject {
        val data = deserializeData(ipcObj)
        // When deserializeData returns null, the typed execute is skipped and the same object
        // comes back with empty data and an error.
        if(data == null) {
            ipcObj.data = ""
            ipcObj.error = "Failed to deserialize"
            return ipcObj
        }
        return execute(ipcObj, data)
    }

    abstract suspend fun execute(ipcObject: IpcObject, data: T) : IpcObject
    abstract fun deserializeData(ipcObject: IpcObject): T?

    abstract override val shouldKillProcessWhenDone: Boolean
}
