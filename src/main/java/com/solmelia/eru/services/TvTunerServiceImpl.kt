/*
 * Reports whether a TV tuner is attached and which kind it is, and runs an upgrade on it from a
 * file path. Attachment is read from a state file, and getTunerType and updateTuner both check it
 * first and stop early when no tuner is present. The type comes from a model number fetched
 * through the injected client and matched against two constants. An upgrade sets up a board
 * interface on the main thread, waits for a listener callback under a timeout, and then tears the
 * interface down on the main thread whatever the outcome.
 */
package com.solmelia.eru.services

import android.content.Context
import com.solmelia.eru.ipc.clients.GetTvTunerModelNumber
import java.io.File
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import logging.error
import logging.info
import logging.loggerFor as logger
import tvboard.TvBoardInterface
import tvboard.TvInterfaceListener

class TvTunerServiceImpl(
    private val getTvTunerModelNumber: GetTvTunerModelNumber,
    private val context: Context
) : TvTunerService {

    /**
     * The tuner's state file: the system property eru.tuner.state names it on a machine without
     * the console's /sys (e.g. a file a test writes "HDMI=1" to); unset, the console's own path.
     */
    private val file: File
        get() = File(System.getProperty(STATE_FILE_SETTING)?.takeIf { it.isNotBlank() } ?: TUNER_ATTACHED_LOCATION)

    /**
     * No model lookup happens when the tuner is detached. Any model number other than the two
     * constants maps to UNKNOWN, because the match is exact.
     */
    override suspend fun getTunerType(): TvTunerType {
        if (!isTvTunerAttached()) {
            return TvTunerType.UNKNOWN
        }

        val tvTunerModel = getTvTunerModelNumber.getModel()

        logger("TvTuner").info { "Tv Tuner Model info from wolf: $tvTunerModel" }
        return when (tvTunerModel.modelNumber) {
            DOMESTIC_TUNER -> TvTunerType.DOMESTIC
            INTERNATIONAL_TUNER -> TvTunerType.INTERNATIONAL
            else -> TvTunerType.UNKNOWN
        }
    }

    /**
     * This is a blocking file read. The trimmed contents must equal HDMI_ATTACHED exactly, so
     * "HDMI=1\n" counts as attached, while "HDMI=0" or a missing file does not.
     */
    override fun isTvTunerAttached(): Boolean {
        val f = file
        return if (f.exists()) {
            f.readText().trim() == HDMI_ATTACHED
        } else {
            false
        }
    }

    override suspend fun updateTuner(path: String): Boolean {
        if (!isTvTunerAttached()) {
            return false
        }

        // created is set before onCreate, so the finally block still cleans up if onCreate throws.
        // While created is false, tvInterface is unassigned and reading it would throw.
        lateinit var tvInterface: TvBoardInterface
        var created = false

        return try {
            // The board interface is set up on the main thread
            withContext(Dispatchers.Main) {
                tvInterface = TvBoardInterface.getInst(context)
                created = true
                tvInterface.onCreate()
                tvInterface.setListener(null)
            }

            // MAX_UPGRADE_TIMEOUT is in milliseconds, so the wait for a final status lasts at most
            // 200 seconds before it is cancelled.
            withTimeout(MAX_UPGRADE_TIMEOUT) {
                // This suspends until the listener resumes it with a result. The listener is set
                // before startUpgrade is called, so it is in place for the first status.
                suspendCancellableCoroutine<Boolean> { continuation ->
                    val tvInterfaceListener = object : TvInterfaceListener() {
                        override fun onUpgradeStatus(status: Int) {
                            super.onUpgradeStatus(status)
                            // Statuses 0 and 1 are progress reports and return without resuming,
                            // which leaves the coroutine waiting. Statuses 2 to 5 and any other
                            // value fall through and finish the upgrade.
                            when (status) {
                                0 -> {
                                    logger("TvTuner").info { "Start Transferring file" }
                                    return
                                }
                                1 -> {
                                    logger("TvTuner").info { "Data Verification okay. Start Updating." }
                                    return
                                }
                                2 -> {
                                    logger("TvTuner").info { "Data Verification failed. Stop Updating." }
                                }
                                3 -> {
                                    logger("TvTuner").info { "Update Successful" }
                                }
                                4 -> {
                                    logger("TvTuner").info { "Unknown Update Failure" }
                                }
                                5 -> {
                                    logger("TvTuner").info { "Data Verification: same version. Stop Updating." }
                                }
                                else -> {
                                    logger("TvTuner").info { "Unknown Status. Stop Updating" }
                                }
                            }

                            // Every other status ends the upgrade; only status 3 is a success
                            tvInterface.setListener(null)
                            continuation.resume(status == 3)
                        }
                    }

                    tvInterface.setListener(tvInterfaceListener)
                    tvInterface.startUpgrade(path)
                }
            }
        } catch (e: TimeoutCancellationException) {
            logger("TvTuner").info { "Timeout occurred. Stop Updating." }
            false
        } catch (e: Throwable) {
            logger("TvTuner").error(e) { "Unexpected error updating tv tuner: ${e.message}" }
            false
        } finally {
            // Cleanup runs on Main, matching setup, once there is an interface to clean up, and
            // also when the caller was cancelled.
            if (created) withContext(NonCancellable + Dispatchers.Main) {
                tvInterface.setListener(null)
                tvInterface.onDestroy()
            }
        }
    }

    companion object {
        const val DOMESTIC_TUNER = "T.MS3553T.07"
        const val INTERNATIONAL_TUNER = "T.MS3663S.07"
        private const val HDMI_ATTACHED = "HDMI=1"
        private const val TUNER_ATTACHED_LOCATION = "/sys/class/extcon/extcon0/state"
        const val STATE_FILE_SETTING = "eru.tuner.state"
        private const val MAX_UPGRADE_TIMEOUT = 200000L
    }
}
