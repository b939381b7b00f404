/*
 * Service-side dispatcher that IpcHandler calls to run a request and then to ask whether the
 * process should be killed after replying.
 */
package com.solmelia.shire.ipc

interface IpcMethodHandler {
    suspend fun handleMethodCall(ipcObject: IpcObject): IpcObject
    suspend fun executeMethod(ipcObject: IpcObject): IpcObject
    fun shouldKillProcess(ipcObject: IpcObject): Boolean
}
