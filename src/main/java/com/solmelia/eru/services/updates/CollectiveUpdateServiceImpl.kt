/*
 * Installs the downloaded console updates listed in a persisted update manifest, and reports
 * progress, analytics and errors. installUpdates checks that entries exist and are downloaded,
 * records download errors, repairs the manifest, then hands off to runInstalls. runInstalls loops
 * until the manifest is empty and uses the persisted update state to resume after a restart: a
 * pending Eru update is installed on its own first, then apps, brainboard, TV tuner and system are
 * installed in that order through performInstall. A final cleanup clears the manifest, the
 * downloads, the state and the successfulUpdates map that every install path fills.
 */
package com.solmelia.eru.services.updates

import com.solmelia.eru.services.getPendingUpdateCurrentVersions
import com.solmelia.eru.services.getUpdateState
import com.solmelia.eru.services.setUpdateState
import com.solmelia.eru.services.getLegacyUpdateLocation
import android.app.DownloadManager
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.solmelia.api.dataobjects.ConsoleAppsUpdates
import com.solmelia.api.dataobjects.SystemUpdate
import com.solmelia.eru.R
import com.solmelia.eru.privileged.PrivilegedCommands
import com.solmelia.eru.services.LocalSettings
import com.solmelia.eru.services.SendLogService
import com.solmelia.eru.services.updates.UpdateProgress.InstallType
import com.solmelia.eru.services.updates.UpdateProgress.Stage
import com.solmelia.eru.services.updates.install.UpdateInstall
import com.solmelia.eru.services.updates.install.UpdateInstallFactory
import com.solmelia.eru.services.updates.legacy.LegacyUpdatingConverter
import com.solmelia.shire.update.LocalUpdateMetadata
import com.solmelia.shire.update.UpdateListener
import com.solmelia.shire.update.UpdateManifestImpl
import app.core.DispatcherProvider
import logging.LoggerFactory
import analytics.AnalyticsBase
import analytics2.RecoveryCallbacks
import app.deviceadmin.DeviceInfoProvider
import updatecheck.ConsoleUpdateInfo
import updatecheck.VersionUtils
import updatecheck.PlatformVersionProvider
import updatecheck.FeatureFlagService
import updatecheck.UpdateVersionResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.time.ExperimentalTime
import kotlin.time.toDuration
import java.io.File
import kotlin.time.DurationUnit as TimeUnit

class CollectiveUpdateServiceImpl : CollectiveUpdateService, CoroutineScope {
  /**
   * Bound to a MainScope context, so the upload started in sendLogsIfNecessary runs in this scope
   * and is not awaited by the caller.
   */
  override val coroutineContext: CoroutineContext = MainScope().coroutineContext
  /**
   * Written only through postValue, which lets the installer's progress callback publish from
   * whatever thread it runs on.
   */
  private val _installProgress = MutableLiveData<UpdateProgress>()
  override val installProgress: LiveData<UpdateProgress> = _installProgress
  private val updateFactory: UpdateInstallFactory
  private val updateManifest: UpdateListener
  private val osPatch: OSPatch
  private val settings: LocalSettings
  private val analytics: RecoveryCallbacks
  private val currentVersion: PlatformVersionProvider
  private val downloads: DownloadManager
  private val commands: PrivilegedCommands
  private val updateErrorService: UpdateErrorService
  private val launchDarklyService: FeatureFlagService
  private val dispatcher: DispatcherProvider
  private val context: Context
  /**
   * Maps a label ("Eru", "System" or the update type) to "old to new" text. Insertion order is
   * kept, so the map passed to reportUpdateTypes lists updates in install order. It is cleared in
   * cleanupAfterUpdate.
   */
  private val successfulUpdates: MutableMap<String, String> = LinkedHashMap()
  private val sendLogService: SendLogService
  private val consoleUpdateInfo: ConsoleUpdateInfo

  /**
   * Later code casts updateManifest to UpdateManifestImpl, currentVersion to DeviceInfoProvider
   * and analytics to AnalyticsBase, so other implementations of those interfaces would fail with
   * ClassCastException at the first cast.
   */
  constructor(updateManifest: UpdateListener, osPatch: OSPatch,  settings: LocalSettings,  analytics: RecoveryCallbacks,
               currentVersion: PlatformVersionProvider,  downloads: DownloadManager,
               commands: PrivilegedCommands, updateErrorService: UpdateErrorService,
               updateFactory: UpdateInstallFactory,  launchDarklyService: FeatureFlagService,  sendLogService: SendLogService,
               consoleUpdateInfo: ConsoleUpdateInfo,
               dispatcher: DispatcherProvider,  context: Context) {
    this.updateManifest = updateManifest
    this.osPatch = osPatch
    this.settings = settings
    this.analytics = analytics
    this.currentVersion = currentVersion
    this.downloads = downloads
    this.commands = commands
    this.updateErrorService = updateErrorService
    this.updateFactory = updateFactory
    this.launchDarklyService = launchDarklyService
    this.dispatcher = dispatcher
    this.context = context
    this.sendLogService = sendLogService
    this.consoleUpdateInfo = consoleUpdateInfo
  }


  /**
   * Deletes only when the file exists; the Boolean returned by delete is ignored, so a failed
   * delete is silent.
   */
  private fun deleteUpdateFileIfNecessary(path: String?) {
    val file = File(path)

    if (file.exists()) {
      file.delete()
    }
  }

  /**
   * Runs when the persisted state is ERU, meaning an Eru install was started on an earlier pass.
   * It returns false only when Eru metadata is still present and the installed version differs
   * from the requested one; missing metadata counts as success.
   */
  private fun finishEruUpdate(): Boolean {
    LoggerFactory.getLogger("UpdateInstall")?.info("Finishing Eru update following restart")

    // Falls back to "" when no version was stored before the restart, so the analytics pair still
    // gets a value.
    val eruVersionBeforeBoot: String = settings.getPendingUpdateCurrentVersions().getOrElse("com.solmelia.eru", {""})
    val currentEruVersion = (currentVersion as DeviceInfoProvider).getFullVersion("com.solmelia.eru")
    val eruUpdateMetadata = (updateManifest as UpdateManifestImpl).findAppUpdate("com.solmelia.eru")
    var eru_success = true

    if(eruUpdateMetadata != null) {
      downloads.remove(eruUpdateMetadata!!.getDownloadId())
      val versionResult = UpdateVersionResult(eruVersionBeforeBoot, currentEruVersion)

      val analyticUpdate = Pair("com.solmelia.eru", versionResult)
      // Both sides go through VersionUtils.parseVersion before comparison rather than being
      // compared as raw strings.
      val installedRequestedVersion = VersionUtils.parseVersion(currentEruVersion) == VersionUtils.parseVersion(eruUpdateMetadata.update.version)

      if(installedRequestedVersion) {
        successfulUpdates["Eru"] =
          "${versionResult.currentVersion} to ${versionResult.newVersion}"
        analytics.reportUpdateSuccess(analyticUpdate)
      } else {
        eru_success = false
        analytics.reportUpdateFailed(analyticUpdate, "Eru did not install it's update")
        updateErrorService.addError("Eru did not install it's update")
      }
    }
    //Remove Eru
    UpdateManifestEditor(updateManifest as UpdateManifestImpl)
      .removeAppUpdate("com.solmelia.eru")
      .persistManifest()
    // Moving to APPS keeps the next runInstalls pass from entering this method again. The Eru
    // entry removal above runs whether or not the install succeeded.
    settings.setUpdateState(UpdateState.APPS)
    return eru_success
  }

  /**
   * Called on each runInstalls pass while the state is SYSTEM. An unchanged system version means
   * the update has not been applied yet, so the method waits and returns without cleanup, and the
   * loop calls it again.
   */
  private suspend fun finishSystemUpdate() {
    LoggerFactory.getLogger("UpdateInstall")?.info("In System Update, checking status")

    val systemVersionBeforeBoot = settings.getPendingUpdateCurrentVersions().getOrElse("System",{""})
    val currentSystemVersion = (currentVersion as DeviceInfoProvider).getDeviceName()
    val systemUpdateMetadata = (updateManifest as UpdateManifestImpl).getSystem2()
    // Trace with an unchanged version: calls with the count at 0, 1 and 2 increment it to 1, 2 and
    // 3 and return early. The call with the count at 3 takes this branch and falls through to
    // cleanup.
    if(settings.systemUpdateAttemptCount > 2) {
      LoggerFactory.getLogger("UpdateInstall")?.info("System version hasn't changed in more than 3 times through, cleaning up the system update")
    } else if(systemVersionBeforeBoot == currentSystemVersion) {
      LoggerFactory.getLogger("UpdateInstall")?.info("System version hasn't changed, not cleaning up and waiting for shutdown to continue")
      settings.systemUpdateAttemptCount++
      if(systemUpdateMetadata != null) {
        val systemUpdate = systemUpdateMetadata.getUpdate() as SystemUpdate
        analytics.reportCleanupSkipped(systemUpdate.updateVersion)
      }
      // Paces the runInstalls loop, which otherwise would re-check immediately, because the system
      // entry is still in the manifest.
      delay(10_000)
      return
    }

    LoggerFactory.getLogger("UpdateInstall")?.info("Finishing system update following restart")

    if (systemUpdateMetadata != null) {
      downloads.remove(systemUpdateMetadata.downloadId)
      val versionResult = UpdateVersionResult(systemVersionBeforeBoot, currentSystemVersion)

      val analyticUpdate = Pair("System", versionResult)

      // The device name is compared as a plain string with the update's version; any difference is
      // recorded as a failure.
      if (currentSystemVersion == (systemUpdateMetadata.update as SystemUpdate).updateVersion) {
        successfulUpdates["System"] = "${versionResult.currentVersion} to ${versionResult.newVersion}"
        analytics.reportUpdateSuccess(analyticUpdate)
      } else {
        analytics.reportUpdateFailed(analyticUpdate, "Did not install expected version")
        updateErrorService.addError("Did not install expected version during system update")
      }
    }
    // Reset on every path that reaches cleanup, so a later system update starts counting from
    // zero.
    settings.systemUpdateAttemptCount = 0
    UpdateManifestEditor(updateManifest)
      .removeSystem()
      .persistManifest()

    // Both package locations are checked, and each is removed only if it exists.
    deleteUpdateFileIfNecessary("/data/ota_package/update.zip")
    deleteUpdateFileIfNecessary("/data/update.zip")
  }

  /**
   * "System", "Brainboard" and "TvTuner" each have their own lookup; any other name is treated as
   * a package name for getFullVersion.
   */
  private suspend fun getCurrentVersion(update: String): String? {
    LoggerFactory.getLogger("UpdateInstall")?.info("Retrieving current version for $update")

    val currentVersion: String = (this.currentVersion as DeviceInfoProvider).run {
      return@run when(update) {
        "System" -> getDeviceName()
        "Brainboard" -> describeConsoleType()
        "TvTuner" -> getTunerVersion()
        else -> getFullVersion(update)
      }
    }

    return currentVersion
  }

  /**
   * Unknown names map to NONE; for example "com.android.webview" installs through the app
   * installer but reports progress with InstallType.NONE.
   */
  private fun getTypeFromUpdate(update: String): InstallType {
    return when (update) {
      "System" -> InstallType.SYSTEM
      "com.solmelia.eru" -> InstallType.APPS
      "com.solmelia.launcher" -> InstallType.APPS
      "Brainboard" -> InstallType.BRAINBOARD
      "TvTuner" -> InstallType.TV_TUNER
      "com.solmelia.standalone" -> InstallType.APPS
      else -> InstallType.NONE
    }
  }

  /**
   * Any update name other than the three hardware/system names gets the app installer.
   */
  private fun getUpdateInstallerFromFactory(update: String): UpdateInstall {
    LoggerFactory.getLogger("UpdateInstall")?.info("Creating update installer for $update")

    val updateType = when(update) {
      "TvTuner" -> updateFactory.createTvTunerUpdateInstall()
      "Brainboard" -> updateFactory.createBrainboardUpdateInstall()
      "System" -> updateFactory.createSystemUpdateInstall()
      else -> updateFactory.createAppUpdateInstall()
    }
    return updateType
  }

  /**
   * The state is set to ERU before the install starts, so after a restart runInstalls resumes in
   * finishEruUpdate instead of installing again.
   */
  private suspend fun installEru() {
    val eruUpdate : LocalUpdateMetadata<ConsoleAppsUpdates.AppUpdate>?  = (updateManifest as UpdateManifestImpl).findAppUpdate("com.solmelia.eru")
    val eruInstallComplete = eruUpdate?.let{
      LoggerFactory.getLogger("UpdateInstall")?.info("Installing Eru update")
      commands.launchLauncherWithMessage(context.getString(R.string.eru_update_wait))
      settings.setUpdateState(UpdateState.ERU)
      return@let performInstall(it)
    }
    // Null only when the manifest had no Eru metadata; in that case the entry is dropped so the
    // loop does not keep choosing installEru.
    if(eruInstallComplete == null) {
      LoggerFactory.getLogger("UpdateInstall")?.info("Couldn't find supposed Eru update, removing from update list")
      UpdateManifestEditor((updateManifest as UpdateManifestImpl))
        .removeAppUpdate("com.solmelia.eru")
        .persistManifest()
    }
  }

  /**
   * Returns the installer's result. It also records success or failure in analytics,
   * successfulUpdates and the error service, and removes the download. An exception from install
   * skips all of this and propagates.
   */
  private suspend fun performInstall(update: LocalUpdateMetadata<*>): Boolean {
    LoggerFactory.getLogger("UpdateInstall")?.info("Beginning installation for ${update.updateType}")

    val updateInstall = getUpdateInstallerFromFactory(update.updateType)
    val installType = getTypeFromUpdate(update.updateType)
    val updatePath = queryDownloadPath(downloads, update.downloadId)

    // Runs before the progress subscription and the install, so the privileged command has been
    // issued before flashing begins.
    performPreInstallOps(update.updateType)

    // Each percentage posts an INSTALLING update. For example, 40 posts the flashing text
    // formatted with 40, while 100 posts the flashing text and then the waiting text.
    val progressObs =
      updateInstall.installProgress.subscribe { currentProgress: Int ->
        _installProgress.postValue(
          UpdateProgress(
            installType,
            Stage.INSTALLING,
            false,
            false,
            currentProgress,
            context.getString(R.string.flashing_firmware, currentProgress)
          )
        )
        if (currentProgress == 100) {
          _installProgress.postValue(
            UpdateProgress(
              installType,
              Stage.INSTALLING, false, false, currentProgress,
              context.getString(R.string.waiting_for_firmware)
            )
          )
        }
      }

    // The finally block closes the subscription even if install throws, so no further progress is
    // posted for this update.
    val result = try {
      updateInstall.install(updatePath, update.updateType)
    } finally {
      progressObs.close()
    }

    // Reached only when install returned normally.
    updateInstall.performPostInstallOps(update.updateType)

    val versionBeforeBoot: String = settings.getPendingUpdateCurrentVersions().getOrElse(update.updateType,{""})
    // Read after the install, so the pair holds the stored pre-install version and the version now
    // reported by the device.
    val currentVersion = getCurrentVersion(update.updateType)

    val versionResult = UpdateVersionResult(versionBeforeBoot, currentVersion)
    val analyticUpdate = Pair(update.updateType, versionResult)

    if (result) {
      successfulUpdates[update.updateType] = "${versionResult.currentVersion} to ${versionResult.newVersion}"
      analytics.reportUpdateSuccess(analyticUpdate)
    } else {
      analytics.reportUpdateFailed(
        analyticUpdate,
        "${update.updateType} failed to update"
      )
      updateErrorService.addError("${update.updateType} failed to update")
    }

    // The download is removed whatever the result was.
    downloads.remove(update.downloadId)
    return result
  }

  /**
   * TvTuner and com.android.webview trigger the same privileged command; every other type does
   * nothing here.
   */
  private fun performPreInstallOps(updateType: String?) {
    LoggerFactory.getLogger("UpdateInstall")?.info("Performing pre install operation for $updateType")

    if (updateType == "TvTuner") {
      commands.wolfGoKillYourself()
    } else if (updateType == "com.android.webview") {
      commands.wolfGoKillYourself()
    }
  }

  /**
   * Acts only when some install failed and the feature flag is on; the flag defaults to false if
   * it has no value.
   */
  @OptIn(ExperimentalTime::class)
  private suspend fun sendLogsIfNecessary(success: Boolean) {
    if(!success) {
      val isTestServer = settings.isTestServer
      launchDarklyService.ensureClient()
      val lDClient = launchDarklyService.getClient(isTestServer)
      val shouldUploadFailedUpdateLogs = lDClient.boolVariation(
        "feature-should-upload-failed-update-logs", false
      )
      if (shouldUploadFailedUpdateLogs) {
        LoggerFactory.getLogger("UpdateInstall")?.info("shouldUploadFailedUpdateLogs is true and we have failed updates, uploading logs")

        // upload at most once every 24 hours
        val currentTimeMillis = System.currentTimeMillis()
        val lastSendLogsInMillis = settings.getValueInLastSentMillis(SEND_LOGS_TIMER_KEY) ?: 0L
        // Throttles uploads to one per day. With no stored time, the fallback 0 makes the
        // difference exceed a day, so the first failure always uploads.
        if (currentTimeMillis - lastSendLogsInMillis > 1.toDuration(TimeUnit.DAYS).inWholeMilliseconds) {
          // The timestamp is stored before the upload is launched, so an upload that later fails
          // still counts toward the one-day window.
          settings.putValueInLastSentMillis(SEND_LOGS_TIMER_KEY, currentTimeMillis)

          // Launched on the IO dispatcher and not joined, so runInstalls continues without waiting
          // for the upload.
          launch(dispatcher.io) {
            val currentUpdateInfo = consoleUpdateInfo.updateInfo
            val smp = currentUpdateInfo.guid
            val issueDescription = "Failed updates while updating $smp"
            sendLogService.sendLogs(false, feedbackDescription = issueDescription)
          }
        }
      }
    }
  }

  /**
   * Early returns from the first try leave the manifest and downloads in place; only the second
   * try's finally block runs cleanupAfterUpdate.
   */
  override suspend fun installUpdates(): UpdateProgress {
    val manifest = updateManifest as UpdateManifestImpl
    try {
      // An empty manifest also returns HAS_FAILURES, carrying the "no updates" message.
      if (manifest.countEntries() <= 0) {
        LoggerFactory.getLogger("UpdateInstall")?.info("There are no updates to install")

        settings.setUpdateState(UpdateState.NOT_UPDATING)

        return UpdateProgress(
          null,
          Stage.HAS_FAILURES,
          false, false, 0,
          context.getString(R.string.no_updates_install)
        )
      }

      if (!areAllDownloaded(downloads, updateManifest)) {
        LoggerFactory.getLogger("UpdateInstall")?.info("Not all of the updates are downloaded")

        settings.setUpdateState(UpdateState.NOT_UPDATING)

        return UpdateProgress(
          null,
          Stage.HAS_FAILURES,
          false, false, 0,
          context.getString(R.string.updates_not_downloaded)
        )
      }

      // Runs only after both checks pass. Any exception from the checks or from this call is
      // handled by the catch below.
      osPatch.os20180331USBWatchForWolfAvailability()
    } catch (e: Exception) {
      val logger = LoggerFactory.getLogger("UpdateInstall")
      if (logger != null && logger.isErrorEnabled) {
        logger.error("Unrecoverable error encountered while preparing for updates: ${e.message}", e)
        for (listener in LoggerFactory.errorListeners) {
          listener("Unrecoverable error encountered while preparing for updates: ${e.message}", e)
        }
      }
      updateErrorService.addError("Unrecoverable error encountered while preparing for updates: ${e.message}")

      settings.setUpdateState(UpdateState.NOT_UPDATING)
      return UpdateProgress(
        null,
        Stage.HAS_FAILURES,
        false, false, 0,
        context.getString(R.string.error_preparing_updates)
      )
    }

    // Error handling for downloads
    val downloadErrors = manifest.getDownloadStatuses()

    // One error is added per download status entry, using the entry's key and value.
    for (result in downloadErrors) {
      updateErrorService.addError("${result.key} download failed because ${result.value}")
    }

    // Repair happens after the download errors are recorded and before any install.
    manifest.repairManifest()

    // Whether runInstalls returns or throws, cleanup then clears the manifest, the downloads and
    // the state.
    try {
      val installProgress = runInstalls(manifest)
      return installProgress

    } catch (e: Exception) {
      val logger = LoggerFactory.getLogger("UpdateInstall")
      if (logger != null && logger.isErrorEnabled) {
        logger.error("Unrecoverable error encountered while installing updates: ${e.message}", e)
        for (listener in LoggerFactory.errorListeners) {
          listener("Unrecoverable error encountered while installing updates: ${e.message}", e)
        }
      }
      updateErrorService.addError("Unrecoverable error encountered while installing updates: ${e.message}")

      return UpdateProgress(
        null,
        Stage.HAS_FAILURES,
        false, false, 0,
        context.getString(R.string.error_installing_update)
      )
    } finally {
      cleanupAfterUpdate()
    }
  }

  /**
   * The loop has no iteration limit and ends only when the manifest has no entries, so each branch
   * must eventually remove what it handles.
   */
  private suspend fun runInstalls(manifest: UpdateManifestImpl): UpdateProgress {
    var success = true

    // repeat until every entry of the manifest has been handled
    while (true) {
      // The state is re-read on every pass, so the state set by an install decides which branch
      // the next pass takes.
      if (settings.getUpdateState() == UpdateState.SYSTEM) {
        finishSystemUpdate()
      } else if (settings.getUpdateState() == UpdateState.ERU) {
        // The finish call sits left of &&, so it runs even after an earlier failure; with the
        // operands swapped, short-circuiting would skip it.
        success = finishEruUpdate() && success
      } else if (manifest.findAppUpdate("com.solmelia.eru") == null) {
        // One editor serves every removal in this pass, and each entry is persisted as soon as its
        // install returns.
        val editor = manifest.createEditor()
        val appUpdates: List<LocalUpdateMetadata<ConsoleAppsUpdates.AppUpdate>> = manifest.listApps()
        if (appUpdates.isNotEmpty()) {
          LoggerFactory.getLogger("UpdateInstall")?.info("Beginning App Update(s) Installation")

          settings.setUpdateState(UpdateState.APPS)
          _installProgress.postValue(
            UpdateProgress(
              InstallType.APPS,
              Stage.INSTALLING,
              false,
              false,
              0,
              context.getString(R.string.apps)
            )
          )
        }

        for (update in appUpdates) {
          // Failed apps are removed from the manifest too, so they are not retried within this
          // run.
          success = performInstall(update) && success
          editor
            .removeAppUpdate(update.update.fqn)
            .persistManifest()
        }

        val brainboard = manifest.getBrainboard2()
        if (brainboard != null) {
          LoggerFactory.getLogger("UpdateInstall")?.info("Beginning Brainboard Update Installation")

          settings.setUpdateState(UpdateState.BRAINBOARD)
          _installProgress.postValue(
            UpdateProgress(
              InstallType.BRAINBOARD,
              Stage.INSTALLING,
              false,
              false, 0,
              context.getString(R.string.brainboard)
            )
          )

          success = performInstall(brainboard) && success
          editor
            .removeBrainboard()
            .persistManifest()
        }

        val tvTuner = manifest.getTvTuner2()
        if (tvTuner != null) {
          LoggerFactory.getLogger("UpdateInstall")?.info("Beginning TV Tuner Update Installation")

          settings.setUpdateState(UpdateState.TV_TUNER)
          _installProgress.postValue(
            UpdateProgress(
              InstallType.TV_TUNER,
              Stage.INSTALLING,
              false,
              false,
              0,
              context.getString(R.string.tvtuner)
            )
          )

          success = performInstall(tvTuner) && success
          editor
            .removeTvTuner()
            .persistManifest()
        }

        val system: LocalUpdateMetadata<SystemUpdate>? = manifest.getSystem2()
        if (system != null) {
          LoggerFactory.getLogger("UpdateInstall")?.info("Beginning System Update Installation")

          // SYSTEM is set before the install, so the next pass (or the pass after a restart) goes
          // through finishSystemUpdate.
          settings.setUpdateState(UpdateState.SYSTEM)
          _installProgress.postValue(
            UpdateProgress(
              InstallType.SYSTEM,
              Stage.INSTALLING,
              false,
              false,
              0,
              context.getString(R.string.system)
            )
          )

          success = performInstall(system) && success
          editor
            .removeSystem()
            .persistManifest()
        }
      } else {
        installEru()
      }

      // Checked after every branch, including the early return from finishSystemUpdate.
      val allUpdatesApplied = manifest.countEntries() <= 0

      if (allUpdatesApplied) {
        // Called only on the pass that empties the manifest, with the combined success flag.
        sendLogsIfNecessary(success)
        break
      }
    }

    // HAS_FAILURES is returned only when a failure occurred and isTestServer is true; otherwise
    // the successful-update map goes to analytics and SUCCESSFUL is returned.
    return if (!success && settings.isTestServer()) {
      UpdateProgress(
        null,
        Stage.HAS_FAILURES,
        false,
        false,
        0,
        null
      )
    } else {
      analytics.reportUpdateTypes(successfulUpdates)
      UpdateProgress(
        null,
        Stage.SUCCESSFUL,
        false,
        false,
        0,
        null
      )
    }
  }

  /**
   * Runs after runInstalls either returns or throws. It resets the state, empties and persists the
   * manifest, removes downloads and clears successfulUpdates after runInstalls has already
   * reported it.
   */
  private fun cleanupAfterUpdate() {
    LoggerFactory.getLogger("UpdateInstall")?.info("Cleaning up from Update Installation")

    settings.setUpdateState(UpdateState.NOT_UPDATING)

    //Clear all the updates
    (updateManifest as UpdateManifestImpl).createEditor().clearAll().persistManifest()
    removeAllDownloads(downloads)
    successfulUpdates.clear()

    // The legacy update folder is removed recursively, with everything inside it, when it exists.
    val updateFolder: String = LegacyUpdatingConverter.Companion.getLegacyUpdateLocation()
    val file = File(updateFolder)
    if (file.exists()) {
      file.deleteRecursively()
    }
    (analytics as AnalyticsBase).flush()
  }

  /**
   * SEND_LOGS_TIMER_KEY names the settings entry holding the time of the last failed-update log
   * upload.
   */
  companion object {
    // last sent in millis to sendLogService
    val SEND_LOGS_TIMER_KEY = "UpdateFailureSendLogsKey"
  }
}
