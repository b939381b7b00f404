/*
 * Forces a TV tuner flash from one of three sources: a local file path, a URL, or a version plus
 * tuner type looked up through the API service. onReceive reads the intent extras on the I/O
 * dispatcher and hands off to one setup method. Each setup method writes a TvTunerUpdate into the
 * shared injected update manifest and then starts UpdateActivity when a context is present. The
 * file source is also registered with DownloadManager as a finished download, and that id is
 * stored in the manifest. Any exception along this path is caught and logged.
 */
package com.solmelia.eru.receivers

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.annotation.VisibleForTesting
import gateway.client.ApiService
import com.solmelia.api.dataobjects.TvTunerUpdate
import com.solmelia.eru.activity.UpdateActivity
import com.solmelia.eru.services.LocalSettings
import com.solmelia.shire.update.UpdateListener
import com.solmelia.shire.update.UpdateManifestEditor
import com.solmelia.shire.update.UpdateManifestImpl
import app.core.DispatcherProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import logging.LoggerFactory as AppLog
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import com.solmelia.eru.services.createScope as createCoroutineScope
import java.io.File

/**
 * Each receiver instance carries its own coroutine scope, and onReceive launches into it.
 */
class TvTunerForceFlashReceiver : BroadcastReceiver(), KoinComponent,
    CoroutineScope by createCoroutineScope() {
    private val ifitApiService: ApiService by inject()
    private val settings: LocalSettings by inject()
    private val updateManifest: UpdateListener by inject()
    private val downloadManager: DownloadManager by inject()
    val dispatcher: DispatcherProvider by inject()

    private fun getFile(path: String) = File(path)

    private fun saveUpdateToManifest(update: TvTunerUpdate) {
        // The cast requires the injected UpdateListener to be an UpdateManifestImpl. Any other
        // binding throws, and onReceive's catch logs it.
        val editor = UpdateManifestEditor((updateManifest as UpdateManifestImpl))
        editor.setTvTuner2(update)
        editor.persistManifest()
    }

    @VisibleForTesting
    fun setupFileTunerFlash(context: Context?, filePath: String?) {
        // A file extra with a null value stops here silently. onReceive does not fall back to the
        // URL or version extras.
        if (filePath == null) return
        AppLog.getLogger("ForceTunerFlash")?.takeIf { it.isInfoEnabled }
            ?.info("Starting forced tv tuner flash using file")
        val file = getFile(filePath)
        // This is checked before anything is written, so a missing file leaves the manifest
        // untouched.
        if (!file.exists()) {
            AppLog.getLogger("ForceTunerFlash")?.takeIf { it.isInfoEnabled }
                ?.info("Provided file not found, not flashing tv tuner")
            return
        }
        saveUpdateToManifest(
            TvTunerUpdate(
                "",
                "ForcedTvUpdate",
                filePath,
                "ForcedFile",
                settings.softwareNumber,
                listOf(settings.softwareNumber),
            )
        )
        // Registers the existing file as a completed download that shows no notification and is
        // not media-scannable, using its current length. DownloadManager returns the id.
        val forciblyDownloadedFileId = downloadManager.addCompletedDownload(
            "ForcedTvUpdate",
            "ForcedFile", false, "application/octet-stream", file.absolutePath,
            file.length(), false
        )
        val editor = UpdateManifestEditor((updateManifest as UpdateManifestImpl))
        // The id is stored under filePath, the same string passed to the TvTunerUpdate above. This
        // separate editor needs its own persist.
        editor.saveDownloadId(filePath, forciblyDownloadedFileId)
        editor.persistManifest()

        // With a null context the manifest is still written, but nothing is launched.
        if (context != null) {
            UpdateActivity.start(context)
        }
    }

    @VisibleForTesting
    fun setupUrlTunerFlash(context: Context?, url: String?) {
        // The URL is not checked or fetched here; it only goes into the manifest.
        if (url == null) return
        AppLog.getLogger("ForceTunerFlash")?.takeIf { it.isInfoEnabled }
            ?.info("Starting forced tv tuner flash using URL")
        saveUpdateToManifest(
            TvTunerUpdate(
                "",
                "ForcedTvUpdate",
                url,
                "ForcedUrl",
                settings.softwareNumber,
                listOf(settings.softwareNumber),
            )
        )
        if (context != null) {
            UpdateActivity.start(context)
        }
    }

    @VisibleForTesting
    suspend fun setupVersionTunerFlash(context: Context?, version: String?, isDomestic: Boolean) {
        if (version == null) return
        AppLog.getLogger("ForceTunerFlash")?.takeIf { it.isInfoEnabled }?.info(
            "Starting forced tv tuner flash using version and tuner type"
        )
        AppLog.getLogger("ForceTunerFlash")?.takeIf { it.isInfoEnabled }
            ?.info("Requesting URL for tv tuner version $version")
        // This suspends on the API lookup. If the lookup throws, nothing is saved and no activity
        // starts.
        val url = TvTunerUpdate.getTvTunerUpdateByVersionAndTunerType(
            ifitApiService, isDomestic, version
        )
        saveUpdateToManifest(url)

        if (context != null) {
            UpdateActivity.start(context)
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        AppLog.getLogger("ForceTunerFlash")?.takeIf { it.isInfoEnabled }
            ?.info("Received Tv Tuner Force Flash Request")
        // Runs on the I/O dispatcher, so the file checks and the suspending lookup stay off the
        // caller's thread.
        launch(dispatcher.io) {
            try {
                // Extras are tried in a fixed order: file, then URL, then version. For example, an
                // intent with both file and url uses only the file. The version branch also needs
                // isDomestic present; otherwise the intent falls through to the else log.
                when {
                    intent == null -> return@launch
                    intent.hasExtra(FILE_EXTRA_KEY) -> setupFileTunerFlash(
                        context = context,
                        filePath = intent.getStringExtra(FILE_EXTRA_KEY)
                    )
                    intent.hasExtra(URL_EXTRA_KEY) -> setupUrlTunerFlash(
                        context = context,
                        url = intent.getStringExtra(URL_EXTRA_KEY)
                    )
                    intent.hasExtra(VERSION_EXTRA_KEY)
                            && intent.hasExtra(IS_DOMESTIC_EXTRA_KEY) -> setupVersionTunerFlash(
                        context = context,
                        version = intent.getStringExtra(VERSION_EXTRA_KEY),
                        isDomestic = intent.getBooleanExtra(IS_DOMESTIC_EXTRA_KEY, true)
                    )
                    else -> AppLog.getLogger("ForceTunerFlash")?.takeIf { it.isInfoEnabled }
                        ?.info("Required source not found, not forcing tuner flash")
                }
            } catch (ex: Exception) {
                // Only Exception is caught. Listeners are called only when the logger exists and
                // info logging is on.
                val logger = AppLog.getLogger("ForceTunerFlash")
                if (logger != null && logger.isInfoEnabled) {
                    logger.info("Error encountered force flashing tv tuner: ${ex.message}", ex)
                    // Registered log listeners are notified along with the logger
                    for (listener in AppLog.logListeners) {
                        listener("Error encountered force flashing tv tuner: ${ex.message}", ex)
                    }
                }
            }
        }
    }

    companion object {
        const val FLASH_INTENT = "com.solmelia.eru.FLASH_TUNER"
        const val FILE_EXTRA_KEY = "file"
        const val URL_EXTRA_KEY = "url"
        const val VERSION_EXTRA_KEY = "version"
        const val IS_DOMESTIC_EXTRA_KEY = "isDomestic"
    }
}
