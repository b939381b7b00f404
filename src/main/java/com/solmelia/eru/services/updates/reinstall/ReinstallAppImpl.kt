/*
 * Reinstalls one app from the apps manifest. reinstall records the package name, then
 * findAndDownloadUpdate looks it up in the manifest and downloads it while waitForDownload polls
 * and reports progress. If the app is already installed, it is uninstalled through privileged
 * commands, and installApp then hands the downloaded file to an installer. Each stage posts a
 * ReinstallProgress to the LiveData observers. The downloadId and fqn fields are shared by these
 * steps, so reinstall must set fqn before the others run, and any failure ends the flow with
 * false.
 */
package com.solmelia.eru.services.updates.reinstall

import app.util.getAppName
import com.solmelia.eru.services.getLoggerExt
import com.solmelia.eru.services.errorExt
import android.app.Application
import android.app.DownloadManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.delay as delayMillis
import app.device.enqueueDownload
import app.device.getProgress as getDownloadProgress
import app.device.getLocalPath as getLocalUri
import app.device.isFinished as isDownloadComplete
import com.solmelia.eru.R
import com.solmelia.eru.privileged.PrivilegedCommands
import com.solmelia.eru.services.UpdateAvailableCheckService
import com.solmelia.eru.services.updates.install.UpdateInstallFactory

class ReinstallAppImpl(
    private val privCmds : PrivilegedCommands,
    private val downloads : DownloadManager,
    private val updateFactory : UpdateInstallFactory,
    private val availableCheckService: UpdateAvailableCheckService,
    private val app : Application
) : ReinstallApp {
    /**
     * Updated with postValue from the suspend steps, so observers receive each update on the main
     * thread whatever thread the step runs on.
     */
    private val _reinstallProgress = MutableLiveData<ReinstallProgress>()
    override val reinstallProgress: LiveData<ReinstallProgress>
        get() = _reinstallProgress

    /**
     * -1 means no download has been enqueued, and cleanUp skips removal in that case.
     */
    private var downloadId = -1L
    private var fqn : AppName = ""

    /**
     * Removes the enqueued download from DownloadManager; called from finally blocks, so the entry
     * is removed on success and on failure alike.
     */
    private fun cleanUp(){
        if(downloadId != -1L) {
            downloads.remove(downloadId)
        }
    }

    private suspend fun findAndDownloadUpdate() : Boolean {
        _reinstallProgress.postValue(ReinstallProgress(currentStage = ReinstallProgress.Stage.CHECKING, currentStageProgressSubtitle = app.getString(R.string.cshelp_checking)))
        try {
            val nullableUpdateInfo = availableCheckService.getAppsManifest()
            // Only the first manifest entry whose fqn equals the requested name is used; with no
            // match, false is returned before any download starts.
            val match =
                nullableUpdateInfo.info.apps.updates.firstOrNull { it.fqn == this.fqn }
            if (match == null) {
                return false
            }
            // The stored id lets installApp find the local file and lets cleanUp remove the
            // download later.
            downloadId = downloads.enqueueDownload(match.url)
            "CSHelp".getLoggerExt().info("starting download for ${match.name}\n\t-${match.version}\n\t-${match.url}")
            waitForDownload()
            return true
        } catch(e : Exception){
            "CSHelp".getLoggerExt().error("Error getting apps manifest", e)
            // Failures while reading the manifest, enqueuing or waiting are logged and reported as
            // false rather than thrown to the caller.
            return false
        }

    }

    private suspend fun installApp(): Boolean {
        return try {
            _reinstallProgress.postValue(ReinstallProgress(currentStage = ReinstallProgress.Stage.INSTALLING, currentStageProgressSubtitle = app.getString(R.string.cshelp_installing, getAppName(fqn, app))))
            val downloadedLocationUri = downloads.getLocalUri(downloadId)
            "CSHelp".getLoggerExt().info("about to install $downloadedLocationUri")


            val installer = updateFactory.createAppUpdateInstall()
            val installStatus = installer.install(downloadedLocationUri, fqn)
            // Post-install operations run even when install reports failure, and the install
            // status is still what gets returned.
            installer.performPostInstallOps(fqn)
            installStatus
        } catch (e: Exception) {
            "CSHelp".getLoggerExt().errorExt("Exception while downloading/installing - $e")
            false
        } finally {
            cleanUp()
        }
    }

    /**
     * Polls every 500 ms until the download is finished, posting DOWNLOADING progress each round,
     * then posts 100 with the completion text.
     */
    private suspend fun waitForDownload(){
        _reinstallProgress.postValue(ReinstallProgress(currentStage = ReinstallProgress.Stage.DOWNLOADING, currentStageProgress = 0))
        while (!downloads.isDownloadComplete(downloadId)) {
            val downloadProgress = downloads.getDownloadProgress(downloadId)
            // If the progress is a fraction such as 0.457, percent becomes 45, because toInt
            // truncates.
            val percent = (downloadProgress * 100).toInt()
            val downloadProgressString = app.getString(R.string.cshelp_downloading, percent)
            _reinstallProgress.postValue(ReinstallProgress(currentStage = ReinstallProgress.Stage.DOWNLOADING, currentStageProgress = percent, currentStageProgressSubtitle = downloadProgressString))
            delayMillis(500)
        }

        val downloadCompleteString = app.getString(R.string.cshelp_download_complete)
        _reinstallProgress.postValue(ReinstallProgress(currentStage = ReinstallProgress.Stage.DOWNLOADING, currentStageProgress = 100, currentStageProgressSubtitle = downloadCompleteString))
    }

    override suspend fun reinstall(fqn: AppName) : Boolean {
        try {
            this.fqn = fqn
            val downloaded = findAndDownloadUpdate()
            // The download happens before any uninstall, so a failed check or download leaves the
            // installed app untouched.
            if (!downloaded) {
                return false
            }
            // Uninstall runs only when the package is present; a missing package goes straight to
            // install.
            val isPackageInstalled = privCmds.getIsPackageInstalled(fqn)
            if (isPackageInstalled) {
                // These posts keep the default stage NONE and progress -1, so only the subtitle
                // shows the uninstall state.
                _reinstallProgress.postValue(ReinstallProgress(currentStageProgressSubtitle = app.getString(R.string.uninstalling_app, getAppName(fqn, app))))
                val uninstalledSuccess = privCmds.uninstallApp(fqn)
                if (!uninstalledSuccess) {
                    _reinstallProgress.postValue(ReinstallProgress(currentStageProgressSubtitle = app.getString(R.string.uninstalling_error, getAppName(fqn, app))))
                    return false
                }
            }
            return installApp()
        } finally {
            cleanUp()
        }
    }
}
