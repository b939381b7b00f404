/*
 * Handles an IPC call that dumps the ADB log to a fixed file and replies with that file's path;
 * failures from the dump are not caught here.
 */
package com.solmelia.eru.ipc.methods

import com.solmelia.eru.services.AdbLogService
import com.solmelia.shire.ipc.IpcMethodImpl
import com.solmelia.shire.ipc.IpcObject
import logging.getLogger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

open class GetAdbLogs(ipcObject: IpcObject) : IpcMethodImpl(ipcObject), KoinComponent {
    override var shouldKillProcessWhenDone: Boolean = false

    open val adbLogService: AdbLogService by inject()

    override suspend fun execute(ipcObject: IpcObject): IpcObject {
        val logger = getLogger("Ipc")
        if (logger != null && logger.isInfoEnabled) {
            logger.info("IPC Method: Getting ADB Logs")
        }
        // The reply repeats this path literal, so both must change together.
        adbLogService.dumpAdbLogs("/sdcard/eru/logcat.txt")
        ipcObject.data = "/sdcard/eru/logcat.txt"

        return ipcObject
    }
}
