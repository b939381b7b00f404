/*
 * Flashes firmware through FirmwareUpdater and republishes its progress on installProgress while
 * the update runs. The keep-alive service is stopped first, then restarted and USB access
 * re-granted in every case.
 */
package com.solmelia.eru.services.updates.install

import com.solmelia.eru.privileged.PrivilegedCommands
import firmware.FirmwareUpdater
import firmware.UsbException
import logging.LoggerFactory
import firmware.ObservableValue as b_2

class BrainboardUpdateInstall(
    private val commands: PrivilegedCommands,
    private val updater: FirmwareUpdater
) :  UpdateInstall {

    override val installProgress = b_2<Int?>()

    override suspend fun install(installFile: String, updateType: String): Boolean {
        return try {
            LoggerFactory.getLogger("UpdateInstall")?.let { logger -> if (logger.isInfoEnabled) logger.info("Installing $installFile...") }
            // This runs before the firmware is sent. The finally block undoes it on success, on
            // UsbException, and when any other exception propagates.
            commands.stopKeepWolfAliveService()
            val updateCompletionSubscription = updater.progress.subscribe { installProgress.publish(it) }
            updater.sendCommand(installFile)
            // This is reached only when sendCommand returns without throwing.
            updateCompletionSubscription.unsubscribe()
            true
        } catch (e: UsbException) {
            LoggerFactory.getLogger("UpdateInstall")?.let { logger -> if (logger.isInfoEnabled) logger.info("Unable to update BB") }
            false
        } finally {
            commands.grantUsbPermission("com.solmelia.standalone")
            commands.startKeepWolfAliveService()
        }
    }

    override suspend fun performPostInstallOps(updateType: String) {
        LoggerFactory.getLogger("UpdateInstall")?.let { logger -> if (logger.isInfoEnabled) logger.info("No post install operation for $updateType") }
    }
}
