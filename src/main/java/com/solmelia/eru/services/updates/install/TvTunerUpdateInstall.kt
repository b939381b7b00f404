/*
 * Passes a tuner firmware file to TvTunerService after checking that the path is non-empty and
 * ends in the required suffix. Any Exception is turned into false. No post-install step is needed.
 */
package com.solmelia.eru.services.updates.install

import com.solmelia.eru.services.TvTunerService
import logging.LoggerFactory
import firmware.ObservableValue as b_2

/**
 * The match is case-sensitive, so "tuner.bin" is accepted and "tuner.BIN" is rejected.
 */
private const val suffix = ".bin"

class TvTunerUpdateInstall (
    private val tvTunerService: TvTunerService
) : UpdateInstall {
    override val installProgress = b_2<Int?>()

    override suspend fun install(installFile: String, updateType: String): Boolean {
        LoggerFactory.getLogger("TvTuner")?.let { logger -> if (logger.isInfoEnabled) logger.info("Creating Tv Tuner Install Session for $installFile") }
        if (installFile.isEmpty()) {
            LoggerFactory.getLogger("TvTuner")?.let { logger -> if (logger.isInfoEnabled) logger.info("installFile was an empty string") }
            return false
        }
        if (!installFile.endsWith(suffix)) {
            LoggerFactory.getLogger("TvTuner")?.let { logger -> if (logger.isInfoEnabled) logger.info("installFile did not have .bin extension") }
            return false
        }
        // The service's Boolean is the result. The exception itself is not logged, only a fixed
        // message.
        return try {
            tvTunerService.updateTuner(installFile)
        } catch (ex: Exception) {
            LoggerFactory.getLogger("TvTuner")?.let { logger -> if (logger.isInfoEnabled) logger.info("Unknown exception, install failed") }
            false
        }
    }

    override suspend fun performPostInstallOps(updateType: String) {
        // performing post install operations not required for tv tuner install
    }
}
