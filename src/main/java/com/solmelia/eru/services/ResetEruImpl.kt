/*
 * Checks the app manifest for a newer build of com.solmelia.eru, downloads and installs it when
 * found, and then always clears update files and the cache. Each step posts a ResetEruProgress
 * through LiveData, so observers see CHECKING, DOWNLOADING, INSTALLING, RESETTING and finally
 * NONE. downloadId is the shared state between steps: eruHasUpdate sets it, and waitForDownload,
 * installUpdate and cleanUp read it, so they must run in that order.
 */
package com.solmelia.eru.services

import app.util.getAppName
import android.app.Application
import android.app.DownloadManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.device.delay
import app.device.enqueueDownload
import app.device.getLocalPath as getDownloadPath
import app.device.getProgress as getDownloadProgress
import app.device.isFinished as isDownloadFinished
import com.solmelia.api.dataobjects.ConsoleAppsUpdates
import com.solmelia.eru.R
import com.solmelia.eru.services.updates.install.UpdateInstallFactory
import logging.LoggerFactory as Logger
import updatecheck.PlatformVersionProvider
import updatecheck.VersionUtils

class ResetEruImpl(
    private val localSettings: LocalSettings,
    private val platformCurrentVersion: PlatformVersionProvider,
    private val downloads: DownloadManager,
    private val updateFactory: UpdateInstallFactory,
    private val helpService : ConsoleHelpService,
    private val availableCheckService: UpdateAvailableCheckService,
    private val app: Application
) : ResetEru {
    private val _resetProgress = MutableLiveData<ResetEruProgress>()
    override val resetProgress: LiveData<ResetEruProgress> = _resetProgress
    /**
     * -1 means no download has been enqueued, and cleanUp skips removal in that case.
     */
    private var downloadId: Long = -1L

    private fun cleanUp() {
        if (downloadId != -1L) {
            downloads.remove(downloadId)
        }
    }

    /**
     * Returns true only when the manifest lists the app with a strictly newer version. It also
     * enqueues that download and stores its id.
     */
    private suspend fun eruHasUpdate(): Boolean {

        _resetProgress.postValue(ResetEruProgress(ResetEruProgress.Stage.CHECKING, currentStageProgressSubtitle = app.getString(R.string.cshelp_checking)))
        val erruVersion = platformCurrentVersion.getFullVersion("com.solmelia.eru")
        val myFilter = { app: ConsoleAppsUpdates.AppUpdate ->
            app.fqn.equals("com.solmelia.eru")

        }
        val versions = availableCheckService.getAppsManifest()
        // Takes the first matching entry, or null if the manifest does not list the app.
        val latestEru = versions.info.apps.updates.firstOrNull(myFilter)

        // When the installed version is at least the manifest's (installed 2.1, manifest 2.0),
        // there is nothing to download.
        return if (latestEru == null || VersionUtils.isVersionNewerOrEqual(erruVersion, latestEru.version)) {
            false
        } else {
            downloadId = downloads.enqueueDownload (latestEru.url)
            Logger.i("CSHelp") { "starting download for ${latestEru.name}\n\t-${latestEru.version}\n\t-${latestEru.url}" }
            true
        }
    }

    private suspend fun installUpdate() {
        _resetProgress.postValue(ResetEruProgress(ResetEruProgress.Stage.INSTALLING, currentStageProgressSubtitle = app.getString(R.string.cshelp_installing, getAppName("com.solmelia.eru", app))))
        localSettings.updateFromCsHelp = true
        // Resolves the file path from the id set in eruHasUpdate, so the download must have
        // finished first.
        val filePath = downloads.getDownloadPath(downloadId)
        Logger.i("CSHelp") { "about to install $filePath" }
        updateFactory.createAppUpdateInstall().apply {
            install(filePath, "com.solmelia.eru")
            performPostInstallOps("com.solmelia.eru")
        }
        // Removes the download entry only after install and post-install steps have run.
        cleanUp()
    }

    /**
     * Polls every 500 ms until finished, then posts 100 with a completion subtitle.
     */
    private suspend fun waitForDownload() {
        _resetProgress.postValue(ResetEruProgress(ResetEruProgress.Stage.DOWNLOADING, currentStageProgress = 0))
        while (!downloads.isDownloadFinished(downloadId)) {
            // The fraction is scaled and truncated, so 0.437 becomes 43.
            val dprogress = (downloads.getDownloadProgress(downloadId) * 100).toInt()
            _resetProgress.postValue(ResetEruProgress(ResetEruProgress.Stage.DOWNLOADING, currentStageProgress = dprogress, currentStageProgressSubtitle = app.getString(R.string.cshelp_downloading, dprogress)))
            delay(500)
        }

        _resetProgress.postValue(ResetEruProgress(ResetEruProgress.Stage.DOWNLOADING, currentStageProgress = 100, currentStageProgressSubtitle = app.getString(R.string.cshelp_download_complete)))
    }

    /**
     * Clears update files and then the cache, and ends in Stage NONE with a completion subtitle.
     */
    override fun reset() {
        _resetProgress.postValue(ResetEruProgress(ResetEruProgress.Stage.RESETTING, currentStageProgressSubtitle = app.getString(R.string.resetting_eru)))
        helpService.clearUpdateFiles()
        helpService.clearCache()
        _resetProgress.postValue(ResetEruProgress(ResetEruProgress.Stage.NONE, currentStageProgressSubtitle = app.getString(R.string.update_reset_eru_complete)))
    }

    override suspend fun updateOrReset() {
        val hasUpdate = eruHasUpdate()
        if (hasUpdate) {
            waitForDownload()
            installUpdate()
        }
        // Reset runs whether or not an update was installed.
        return reset()
    }
}
