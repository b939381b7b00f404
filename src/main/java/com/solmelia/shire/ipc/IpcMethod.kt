/*
 * Contract for one service-side operation: execute produces the reply object, and
 * shouldKillProcessWhenDone tells whether the process should end after replying.
 */
package com.solmelia.shire.ipc

interface IpcMethod {
    suspend fun execute(): IpcObject

    val shouldKillProcessWhenDone: Boolean
}
