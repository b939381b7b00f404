/*
 * Hands a system update file to the SystemUpdater and returns its result. Any Exception becomes
 * false, and post-install work is a fixed 10-second wait.
 */
package com.solmelia.eru.services.updates.install

import kotlinx.coroutines.delay
import logging.LoggerFactory
import firmware.ObservableValue as b_2
import installer.UpdateInstaller as SystemUpdater

class SystemUpdateInstall(
    private val updater: SystemUpdater
) : UpdateInstall {
    override val installProgress = b_2<Int?> ()

    override suspend fun install(installFile: String, updateType: String): Boolean {
        LoggerFactory.getLogger("SystemUpdateInstall")?.let { logger -> if (logger.isInfoEnabled) logger.info("Creating System Install Session") }
        // An empty path is rejected before the updater is called.
        if (installFile.isEmpty()){
            LoggerFactory.getLogger("SystemUpdateInstall")?.let { logger -> if (logger.isInfoEnabled) logger.info("installFile was an empty string") }
            return false
        }
        return try {
            // The updater's own Boolean is returned unchanged.
            updater.installUpdate(installFile)
        } catch (ex: Exception) {
            LoggerFactory.getLogger("SystemUpdateInstall")?.let { logger -> if (logger.isInfoEnabled) logger.info("exception caught while updating, update failed: $ex") }
            false
        }
    }

    override suspend fun performPostInstallOps(updateType: String) {
        LoggerFactory.getLogger("UpdateInstall")?.let { logger -> if (logger.isInfoEnabled) logger.info("Performing post install operation for $updateType") }

        // The wait is 10000 ms, and nothing else is done for any updateType.
        delay(10000)
    }
}
