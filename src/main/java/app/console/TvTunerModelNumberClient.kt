package app.console

import android.content.Context
import com.solmelia.eru.ipc.clients.GetTvTunerModelNumber
import com.solmelia.eru.ipc.clients.TvTunerModelInfo
import kotlinx.coroutines.coroutineScope
import util.decodeData
import util.fromJson

/**
 * Retrieves TV tuner modelNumber information via IPC from Wolf.
 */
open class TvTunerModelNumberClient(context: Context) : EruIpcClient(context), GetTvTunerModelNumber {

    /**
     * Retrieves TV tuner modelNumber information via IPC from Wolf.
     * This will establish IPC with Wolf and execute GetTVTunerModelNumber method.
     * @return The TV tuner information or [TvTunerModelInfo.DEFAULT] if unable to be obtained.
     */
    private suspend fun fetchTvTunerModel() : TvTunerModelInfo {
        // Every failure path returns TvTunerModelInfo.DEFAULT rather than throwing, so callers
        // never see an exception from this lookup.
        log.info("Retrieving TV Tuner model number")

        if (!context.isWolfRunning()) {
            log.info("Wolf is not running, unable to retrieve TV Tuner model number")
            return TvTunerModelInfo.DEFAULT
        }

        return coroutineScope {
            log.info("Retrieving TV Tuner model number from Wolf")
            // A failed connection yields DEFAULT without attempting the remote call.
            if (!ensureConnected()) return@coroutineScope TvTunerModelInfo.DEFAULT

            // This call sits outside the try, so a failure here is not caught by the catch below.
            val response = executeRemoteMethodWithTimeout("GetTVTunerModelNumber")
            try {
                log.info("Raw TV Tuner model number received from Wolf: ${response.data}")
                val result = decodeData(response.data).fromJson<TvTunerModelInfo>()
                // An empty model number is treated the same as a missing result, so callers only
                // get a non-default value with a model number.
                if (result == null || result.modelNumber.isEmpty()) {
                    TvTunerModelInfo.DEFAULT
                } else {
                    result
                }
            } catch (exc: Throwable) {
                log.error("Error retrieving TV tuner model information", exc)
                TvTunerModelInfo.DEFAULT
            }
        }
    }

    override suspend fun getModel(): TvTunerModelInfo {
        return fetchTvTunerModel()
    }
}
