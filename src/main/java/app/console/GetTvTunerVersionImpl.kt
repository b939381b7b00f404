/*
 * Reads the TV tuner version from Wolf over IPC. It returns TVTunerVersionInfo.DEFAULT when the
 * tuner is not attached, Wolf is not running, the connection fails, or the reply can't be parsed
 * or has an empty version. Unlike console info, nothing is saved, and parse errors are logged and
 * passed to LoggerFactory.errorListeners instead of being thrown.
 */
package app.console

import android.content.Context
import com.solmelia.eru.ipc.clients.GetTVTunerVersion
import com.solmelia.eru.ipc.clients.TVTunerVersionInfo
import com.solmelia.eru.services.TvTunerService
import kotlinx.coroutines.coroutineScope
import logging.LoggerFactory
import util.decodeData
import util.fromJson

class GetTvTunerVersionImpl(
    context: Context,
    private val tunerService: TvTunerService,
) : EruIpcClient(context), GetTVTunerVersion {

    @Suppress("TooGenericExceptionCaught")
    override suspend fun getVersion() : TVTunerVersionInfo {
        LoggerFactory.getLogger("DeviceAdmin")?.takeIf { it.isInfoEnabled }
            ?.info("Retrieving TV Tuner version from wolf")
        // DEFAULT is shared by both early-exit branches below.
        val info = TVTunerVersionInfo.DEFAULT
        // Tuner attachment is checked before Wolf, so a missing tuner never reaches the process
        // check or IPC.
        return if (!tunerService.isTvTunerAttached()) {
            LoggerFactory.getLogger("DeviceAdmin")?.takeIf { it.isInfoEnabled }
                ?.info("Tuner not attached, returning default")
            info
        } else if (!context.isWolfRunning()) {
            LoggerFactory.getLogger("DeviceAdmin")?.takeIf { it.isInfoEnabled }
                ?.info("Wolf is not running, unable to retrieve TV Tuner version")
            info
        } else coroutineScope {
            LoggerFactory.getLogger("DeviceAdmin")?.takeIf { it.isInfoEnabled }
                ?.info("Retrieving TV Tuner version from Wolf")
            if (ensureConnected()) {
                val obj = executeRemoteMethodWithTimeout("GetTVTunerVersion")
                runCatching {
                    LoggerFactory.getLogger("DeviceAdmin")?.takeIf { it.isInfoEnabled }
                        ?.info("Raw TV Tuner version received from Wolf: ${obj.data}")
                    // A parsed reply with an empty version counts as missing and becomes DEFAULT.
                    decodeData(obj.data).fromJson(TVTunerVersionInfo::class.java)?.takeIf {
                        it.version.isNotEmpty()
                    } ?: TVTunerVersionInfo.DEFAULT
                }.getOrElse { e ->
                    LoggerFactory.getLogger("DeviceAdmin")?.takeIf { it.isErrorEnabled }?.let { logger ->
                        logger.error("Error retrieving TV tuner version information", e)
                        // Listeners run inside the same let as the logger, so they are notified
                        // only when the logger exists and has error logging enabled.
                        LoggerFactory.errorListeners.forEach {
                            it("Error retrieving TV tuner version information", e)
                        }
                    }
                    TVTunerVersionInfo.DEFAULT
                }
            } else {
                TVTunerVersionInfo.DEFAULT
            }
        }
    }

}
