/*
 * Recovers the firmware of a board found through the USB manager: it chooses a firmware source,
 * downloads it through DownloadManager, flashes it with FirmwareUpdater and publishes state,
 * header text, message text and progress through LiveData for a screen to observe. The automatic
 * path, started by startAutomaticRecovery or retry, first uses a download recorded in the update
 * manifest, then one found by software number, and otherwise moves to the MANUAL state. The manual
 * path reads the firmware field as a software number, a URL or a file path. Every flash attempt
 * ends in successfulFinish or failedFinish, and downloadId is the state that all of these paths
 * share.
 */
package com.solmelia.eru.viewmodel

import android.app.Application
import android.app.DownloadManager

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import analytics2.RecoveryCallbacks as Analytics
import analytics2.RecoveryCallbacks

import app.device.createScope
import app.device.delayMillis
import app.device.getDownloadProgress
import app.device.getDownloadedFilePath
import app.device.enqueueDownload
import app.device.isDownloadFinished
import app.core.DispatcherProvider
import logging.LoggerFactory as Logging
import app.base.BaseViewModel

import com.solmelia.eru.R
import com.solmelia.eru.privileged.PrivilegedCommands
import com.solmelia.eru.services.BrainboardUpdateFileService
import com.solmelia.eru.services.LocalSettings
import com.solmelia.eru.services.UpdateAvailableCheckService
import com.solmelia.shire.update.UpdateListener
import com.solmelia.shire.update.UpdateManifestEditor
import com.solmelia.shire.update.UpdateManifestImpl

import firmware.FirmwareUpdater

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

import usb.UsbManager2

/**
 * The class is its own CoroutineScope through createScope(), so retry launches its work into a
 * scope owned by this view model rather than the caller's.
 */
class RecoveryViewModel(
    analytics: Analytics,
    private val settings: LocalSettings,
    private val privCmds: PrivilegedCommands,
    private val eruAnalytics: RecoveryCallbacks,
    private val updateManifest: UpdateListener,
    private val brainboardUpdater: FirmwareUpdater,
    private val usbManager: UsbManager2,
    private val downloads: DownloadManager,
    private val updateFileService: BrainboardUpdateFileService,
    private val availableCheckService: UpdateAvailableCheckService,
    private val dispatcher: DispatcherProvider,
    application: Application
) : BaseViewModel(analytics, application), CoroutineScope by createScope() {

    /**
     * Each value is posted to currentState and also has a header string in stageMap, so a new
     * value needs an entry there, or the header is posted as null.
     */
    enum class State {
        NO_BOOTLOADER_ATTACHED,
        AUTOMATIC,
        MANUAL,
        FLASHING,
        SUCCESSFUL,
        FAILURE
    }

    /**
     * Passed to reportRecoverySuccess to tell analytics which kind of source produced the
     * successful flash.
     */
    enum class RecoveryType {
        FILE,
        URL,
        SOFTWARE_NUMBER
    }

    /**
     * matches() needs the whole string to match, so this accepts exactly six digits: "123456"
     * passes, while "12345" and "1234567" fall through to the URL and file checks.
     */
    private val SOFTWARE_NUMBER_REGEX = "^[0-9]{6}"
    /**
     * Like the two maps below, this string is read from resources once, when the view model is
     * built.
     */
    private val DOWNLOAD_COMPLETE_MESSAGE =
        application.resources.getString(R.string.recovery_download_complete)
    private val _headerMessage = MutableLiveData<String>()
    val headerMessage: LiveData<String> = _headerMessage

    private val _message = MutableLiveData<String>()
    val message: LiveData<String> = _message

    private val _flashProgress = MutableLiveData<Int>()
    val flashProgress: LiveData<Int> = _flashProgress


    private val _currentState = MutableLiveData<State>()
    val currentState: LiveData<State> = _currentState

    var fitproVersion = 0
    /**
     * Manual input from the screen, read by startManualRecovery and sent to analytics as the file
     * in failure reports.
     */
    var firmware = ""
    /**
     * -1 means nothing is tracked yet; each recovery path overwrites it, and removeBrainboardFiles
     * deletes only ids above zero.
     */
    var downloadId: Long = -1L
    /**
     * Sent with every analytics report; startManualRecovery sets it to false before it flashes.
     */
    var automatic = true
    /**
     * Lets one manual attempt go ahead while isFitpro2() is true; startManualRecovery clears it
     * after use.
     */
    var forced = false
    private val FITPRO1_VERSION = 1
    private val FITPRO2_VERSION = 2
    /**
     * Keyed by resource id, so callers post messageMap[R.string.x] instead of resolving the string
     * each time.
     */
    private val messageMap = hashMapOf(
        R.string.recovery_manual_text_error to
                application.getString(R.string.recovery_manual_text_error),
        R.string.recovery_message_check_existing to
                application.getString(R.string.recovery_message_check_existing),
        R.string.recovery_message_software_number to
                application.getString(R.string.recovery_message_software_number)
    )

    private val stageMap = hashMapOf(
        State.NO_BOOTLOADER_ATTACHED to application
            .getString(R.string.recovery_no_bootloader),
        State.AUTOMATIC to application.getString(R.string.recovery_automatic),
        State.MANUAL to application.getString(R.string.recovery_manual),
        State.FLASHING to application.getString(R.string.recovery_flashing),
        State.SUCCESSFUL to application.getString(R.string.recovery_successful),
        State.FAILURE to application.getString(R.string.recovery_failure)
    )

    /**
     * These privileged commands run before any recovery starts; close() later grants USB
     * permission to a different package and calls startKeepWolfAliveService.
     */
    init {
        privCmds.stopKeepWolfAliveService()
        privCmds.wolfGoKillYourself()
        privCmds.grantUsbPermission("com.solmelia.eru")
    }

    suspend fun startAutomaticRecovery() {
        // somethingToRecover also posts AUTOMATIC or NO_BOOTLOADER_ATTACHED, so the screen changes
        // state even when nothing is attempted.
        if (somethingToRecover()) {
            automaticRecovery()
        }
    }

    private suspend fun automaticRecovery() {
        // Order matters: the manifest download is tried first, and only when it returns false does
        // recoverUsingSoftwareNumber run with its default 0, which makes it use
        // settings.machineSoftwareNumber.
        when {
            recoverWithUpdateFile() -> {
                successfulFinish(RecoveryType.FILE)
            }
            recoverUsingSoftwareNumber() -> {
                successfulFinish(RecoveryType.SOFTWARE_NUMBER)
            }
            else -> {
                updateRecoveryPresentation(State.MANUAL)
            }
        }
    }

    fun retry() {
        // Runs on the IO dispatcher because the recovery steps poll downloads and flash firmware
        // while blocking their thread.
        launch(dispatcher.io) {
            startAutomaticRecovery()
        }
    }

    fun close(finish: () -> Unit) {
        val logger = Logging.getLogger("BrainboardRecovery")
        if (logger?.isInfoEnabled == true) {
            logger.info("Close button pressed. Now launching wolf")
        }
        // Files are removed and privileged state restored before the other package launches; the
        // wait below then delays finish.
        removeBrainboardFiles()
        restartPrivCmds()
        privCmds.launchPackage("com.solmelia.standalone")
        // Blocks the caller for three seconds before finishing
        runBlocking {
            delayMillis(3000)
            finish()
        }
    }

    suspend fun startManualRecovery() {
        withContext(dispatcher.default) {
            // When a claimable device is present, the attempt returns without posting anything
            // unless forced was set.
            if (isFitpro2() && !forced) {
                return@withContext
            }
            forced = false
            val logger = Logging.getLogger("BrainboardRecovery")
            if (logger?.isInfoEnabled == true) {
                logger.info("Attempting to obtain file using input $firmware")
            }
            automatic = false
            val success: Boolean
            val type: RecoveryType
            when {
                // The software number check comes first, so a six-digit string never reaches the
                // URL or file matchers. For example, "000000" turns into 0, and
                // recoverUsingSoftwareNumber then uses the stored setting.
                firmware.matches(SOFTWARE_NUMBER_REGEX.toRegex(RegexOption.IGNORE_CASE)) -> {
                    type = RecoveryType.SOFTWARE_NUMBER
                    success = recoverUsingSoftwareNumber(firmware.toInt())
                }
                updateFileService.doesUrlMatch(firmware) -> {
                    type = RecoveryType.URL
                    success = recoverUsingUrl(firmware)
                }
                updateFileService.doesFileMatch(firmware) -> {
                    type = RecoveryType.FILE
                    success = flashBrainboard(firmware)
                }
                else -> {
                    // Unrecognised input only posts an error message; the state is left unchanged
                    // and neither finish method runs.
                    _message.postValue(messageMap[R.string.recovery_manual_text_error])
                    return@withContext
                }
            }

            if (success) {
                successfulFinish(type)
            } else {
                failedFinish()
            }
        }
    }


    /**
     * Reports success, then moves to SUCCESSFUL, which also blanks the message, and deletes the
     * tracked download.
     */
    private fun successfulFinish(type: RecoveryType) {
        eruAnalytics.reportRecoverySuccess(automatic, type)
        val logger = Logging.getLogger("BrainboardRecovery")
        if (logger?.isInfoEnabled == true) {
            logger.info("Finished recovering firmware")
        }
        updateRecoveryPresentation(State.SUCCESSFUL)
        removeBrainboardFiles()
    }

    private fun failedFinish() {
        val logger = Logging.getLogger("BrainboardRecovery")
        if (logger?.isInfoEnabled == true) {
            logger.info("Failed recovering firmware")
        }
        updateRecoveryPresentation(State.FAILURE)
        removeBrainboardFiles()
    }

    /**
     * A device that hasClaimableDevice() reports is taken as the second hardware version;
     * somethingToRecover and startManualRecovery both use this to skip recovery.
     */
    private fun isFitpro2(): Boolean {
        return usbManager.hasClaimableDevice()
    }

    private fun removeBrainboardFiles() {
        val logger = Logging.getLogger("BrainboardRecovery")
        if (logger?.isInfoEnabled == true) {
            logger.info("Removing all downloaded files")
        }
        // Guards against the initial -1 value; the id is not reset afterwards, so a later call
        // removes the same id again.
        if (downloadId > 0) {
            downloads.remove(downloadId)
        }

    }

    private fun restartPrivCmds() {
        privCmds.grantUsbPermission("com.solmelia.standalone")
        privCmds.startKeepWolfAliveService()
    }




    private suspend fun recoverUsingUrl(url: String): Boolean {
        try {
            val logger = Logging.getLogger("BrainboardRecovery")
            if (logger?.isInfoEnabled == true) {
                logger.info("Downloading update file from url: $url")
            }
            // The catch below covers the enqueue, the wait and the flash, so any exception from
            // them is reported and gives false.
            downloadId = downloads.enqueueDownload(url)
            val fileName = waitForDownload()
            _message.postValue(DOWNLOAD_COMPLETE_MESSAGE)
            return flashBrainboard(fileName)
        } catch (e: Exception) {
            val logger = Logging.getLogger("BrainboardRecovery")
            if (logger?.isErrorEnabled == true) {
                logger.error(
                    "Received Error while recovering using url $url: ${e.message}",
                    e
                )
                Logging.errorListeners.forEach {
                    it("Received Error while recovering using url $url: ${e.message}", e)
                }
            }
            eruAnalytics.reportBrainboardRecoveryFailed(
                automatic = automatic,
                file = firmware,
                url = "",
                machineSoftwareNumber = 0,
                reason = e.message ?: ""
            )
            return false
        }
    }

    private suspend fun recoverUsingSoftwareNumber(swn: Int = 0): Boolean {
        val logger = Logging.getLogger("BrainboardRecovery")
        if (logger?.isInfoEnabled == true) {
            logger.info("Trying to recover using software number")
        }
        _message.postValue(messageMap[R.string.recovery_message_software_number])
        var softwareNumber = swn
        // 0 means no number was given; the stored machine software number is tried next, and 0
        // there too ends the attempt.
        if (softwareNumber == 0) {
            softwareNumber = settings.machineSoftwareNumber
        }

        if (softwareNumber == 0) {
            if (logger?.isInfoEnabled == true) {
                logger.info("No Software Number found")
            }
            eruAnalytics.reportBrainboardRecoveryFailed(
                automatic = automatic,
                file = "no file",
                url = "no url",
                machineSoftwareNumber = softwareNumber,
                reason = "No Software Number found"
            )
            return false
        }

        try {
            if (logger?.isInfoEnabled == true) {
                logger.info("Downloading update file using software number $softwareNumber")
            }
            // The manifest lookup runs on Dispatchers.IO; its url is then queued as a new
            // download.
            val update = withContext(Dispatchers.IO) {
                availableCheckService.getBrainboardManifest(softwareNumber)
            }
            downloadId = downloads.enqueueDownload(update.url)
            val fileName = waitForDownload()
            _message.postValue(DOWNLOAD_COMPLETE_MESSAGE)
            return flashBrainboard(fileName, softwareNumber)
        } catch (e: Exception) {
            if (logger?.isErrorEnabled == true) {
                logger.error(
                    "Received Error while recovering using software number: ${e.message}",
                    e
                )
                Logging.errorListeners.forEach {
                    it("Received Error while recovering using software number: ${e.message}", e)
                }
            }
            eruAnalytics.reportBrainboardRecoveryFailed(
                automatic = automatic,
                file = firmware,
                url = "",
                machineSoftwareNumber = softwareNumber,
                reason = e.message ?: ""
            )
            return false
        }
    }

    private suspend fun recoverWithUpdateFile(): Boolean {
        val logger = Logging.getLogger("BrainboardRecovery")
        if (logger?.isInfoEnabled == true) {
            logger.info("Checking for update file to recover with")
        }
        _message.postValue(messageMap[R.string.recovery_message_check_existing])
        // With no brainboard2 entry, this returns false and automatic recovery moves on to the
        // software number path.
        val metadata = updateManifest.brainboard2 ?: run {
            if (logger?.isInfoEnabled == true) {
                logger.info("No existing update file")
            }
            return false
        }
        downloadId = metadata.downloadId
        // The entry is taken out of the manifest and saved before the wait and flash, so a later
        // run does not use it again even if this flash fails.
        UpdateManifestEditor(updateManifest as UpdateManifestImpl)
            .apply { removeBrainboard() }
            .persistManifest()
        // Unlike the other two download paths, this method has no catch, so an exception from the
        // wait or the cast above leaves it and reaches its caller.
        val fileName = waitForDownload()
        _message.postValue(DOWNLOAD_COMPLETE_MESSAGE)
        return flashBrainboard(fileName)
    }



    private suspend fun flashBrainboard(firmwareFile: String, softwareNumber: Int = 0): Boolean {
        return try {
            val logger = Logging.getLogger("BrainboardRecovery")
            if (logger?.isInfoEnabled == true) {
                logger.info("Flashing Brainboard with $firmwareFile")
            }
            eruAnalytics.reportBrainboardFlash(automatic, firmwareFile)
            updateRecoveryPresentation(State.FLASHING)
            val app = getApplication<Application>()
            // The subscription turns each progress value into a progress update; for example, 42
            // posts 42 with the flashing_firmware text formatted with 42.
            val updateCompletionCallback = brainboardUpdater.progress.subscribe {
                updateProgress(it, app.getString(R.string.flashing_firmware, it))
                // At 100 the write is done, but sendCommand has not returned yet, so the message
                // moves to the waiting text.
                if (it == 100) {
                    _message.postValue(app.getString(R.string.waiting_for_firmware))
                }
            }
            try {
                withContext(Dispatchers.IO) {
                    brainboardUpdater.sendCommand(firmwareFile)
                }
            } finally {
                // The finally block cancels the subscription whether sendCommand returns or
                // throws, so progress stops updating after every attempt.
                updateCompletionCallback.cancel()
            }
            true
        } catch (e: Exception) {
            val logger = Logging.getLogger("BrainboardRecovery")
            if (logger?.isErrorEnabled == true) {
                logger.error("Received Error while flashing brainboard: ${e.message}", e)
                Logging.errorListeners.forEach {
                    it("Received Error while flashing brainboard: ${e.message}", e)
                }
            }
            // Any failure while flashing is reported with the software number passed in (0 on the
            // file paths) and turns into false rather than an exception.
            eruAnalytics.reportBrainboardRecoveryFailed(
                automatic = automatic,
                file = firmware,
                machineSoftwareNumber = softwareNumber,
                url = "",
                reason = e.message ?: ""
            )
            false
        }
    }

    // Polls the download manager until the download is finished, reporting progress
    private fun waitForDownload(): String {
        val logger = Logging.getLogger("BrainboardRecovery")
        if (logger?.isInfoEnabled == true) {
            logger.info("Waiting for download $downloadId to complete")
        }
        // The loop has no delay, so it keeps the calling thread busy, and every pass posts
        // progress; since postValue keeps only the latest pending value, observers see a sampled
        // stream.
        while (!downloads.isDownloadFinished(downloadId)) {
            val progress = downloads.getDownloadProgress(downloadId).toInt()
            updateProgress(progress,
                "Downloading Firmware $progress% Complete"
            )
        }
        return downloads.getDownloadedFilePath(downloadId)
    }


    /**
     * Both values are posted rather than set, so this can be called from background dispatchers.
     */
    private fun updateProgress(progress: Int, text: String) {
        _flashProgress.postValue(progress)
        _message.postValue(text)
    }

    private fun updateRecoveryPresentation(state: State) {
        _headerMessage.postValue(stageMap[state])
        _currentState.postValue(state)
        // The message is cleared on every state change, so any text posted earlier is replaced
        // once the new state arrives.
        _message.postValue("")
    }


    private fun somethingToRecover(): Boolean {
        // Recovery needs a connectable device that is not also claimable; either way, the matching
        // state is posted before the result returns.
        val found = usbManager.hasConnectableDevice() && !isFitpro2()
        updateRecoveryPresentation(if (found) State.AUTOMATIC else State.NO_BOOTLOADER_ATTACHED)
        return found
    }

    private fun fitproVersionMatches(): Boolean {
        return when (fitproVersion) {
            FITPRO1_VERSION -> !isFitpro2()
            FITPRO2_VERSION -> isFitpro2()
            else -> false
        }
    }
}
