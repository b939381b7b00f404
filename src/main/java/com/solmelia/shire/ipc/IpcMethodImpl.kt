/*
 * Base for service-side methods that work on the raw IpcObject with no payload decoding; execute()
 * forwards the object given at construction.
 */
package com.solmelia.shire.ipc

abstract class IpcMethodImpl(private val ipcObj: IpcObject) : IpcMethod {
    override suspend fun execute() : IpcObject {
        return execute(ipcObj)
    }

    abstract suspend fun execute(ipcObject: IpcObject): IpcObject

    abstract override val shouldKillProcessWhenDone: Boolean
}
