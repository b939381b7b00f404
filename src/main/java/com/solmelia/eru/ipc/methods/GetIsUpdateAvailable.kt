/*
 * Handles an IPC call that reports which updates are available. It first waits on console info
 * readiness with the feature flag source, then asks the update check service using the locally
 * stored fallback setting, and converts the result to IPC data.
 */
package com.solmelia.eru.ipc.methods

import com.solmelia.eru.ipc.clients.GetConsoleInfo
import com.solmelia.eru.services.LocalSettings
import com.solmelia.eru.services.UpdateAvailableCheckService
import com.solmelia.shire.ipc.IpcMethodImpl
import com.solmelia.shire.ipc.IpcObject
import consoleinfo.awaitReady
import logging.getLogger
import serialization.toIpcData
import updatecheck.FeatureFlagSource
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

open class GetIsUpdateAvailable(ipcObject: IpcObject) : IpcMethodImpl(ipcObject), KoinComponent {
    override var shouldKillProcessWhenDone: Boolean = false
    open val settings: LocalSettings by inject()
    open val consoleInfo: GetConsoleInfo by inject()
    open val launchDarklyService: FeatureFlagSource by inject()
    open val availableCheckService: UpdateAvailableCheckService by inject()

    override suspend fun execute(ipcObject: IpcObject): IpcObject {
        val logger = getLogger("Ipc")
        if (logger != null && logger.isInfoEnabled) {
            logger.info("IPC Method: ${GetIsUpdateAvailable::class.simpleName}")
        }

        try {
            // Must finish before the update query; a failure here goes to the same catch and skips
            // the query.
            consoleInfo.awaitReady(launchDarklyService)

            val updateFallback = settings.useUpdateFallback
            val availableUpdates = availableCheckService.getAvailableUpdates(updateFallback)
            ipcObject.data = availableUpdates.toIpcData()
        } catch (e: Throwable) {
            // Any Throwable becomes the response error; one without a message gets this fixed text
            // instead.
            ipcObject.error = e.message ?: "Exception while getting available updates"
        }
        return ipcObject
    }
}
