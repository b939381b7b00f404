/*
 * Handles an IPC call that reports version information: it takes the platform version provider,
 * Wi-Fi manager and privileged commands from Koin, hands them to VersionInfoFactory, and returns
 * the result serialized to JSON as the response data. Nothing is caught, so a failure in the
 * factory or serializer escapes execute.
 */
package com.solmelia.eru.ipc.methods

import android.net.wifi.WifiManager
import com.solmelia.eru.privileged.PrivilegedCommands
import com.solmelia.eru.util.VersionInfoFactory
import com.solmelia.shire.ipc.IpcMethodImpl
import com.solmelia.shire.ipc.IpcObject
import util.toJson
import logging.getLogger
import updatecheck.PlatformVersionProvider
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

open class GetAllVersions(ipcObject: IpcObject) : IpcMethodImpl(ipcObject), KoinComponent {
    override var shouldKillProcessWhenDone: Boolean = false
    open val wifiManager: WifiManager by inject()
    open val platformVersion: PlatformVersionProvider by inject()
    open val privCmds: PrivilegedCommands by inject()

    override suspend fun execute(ipcObject: IpcObject): IpcObject {
        val logger = getLogger("Ipc")
        if (logger != null && logger.isInfoEnabled) {
            logger.info("IPC Method: Getting all versions")
        }
        ipcObject.data = VersionInfoFactory.getVersions(platformVersion, wifiManager, privCmds).toJson()
        return ipcObject
    }
}
