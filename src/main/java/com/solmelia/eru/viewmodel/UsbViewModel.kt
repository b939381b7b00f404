/*
 * Runs the USB-stick update flow for a screen. On creation it shows the COPY state, then on the IO
 * dispatcher it reads the stick, validates its manifest, checks it for updates, copies the files
 * and records each copied file as a completed download in the update manifest. Every state change
 * goes through postValues, which publishes the state and its matching text from stateMap together.
 * If validation fails, the flow maps the result to an error state through validationMap. If no
 * stick is found, it ends in NO_UPDATES_RESTART. Otherwise it ends with a restart state on old
 * Android builds, or with a continue state plus a USB-detach receiver.
 */
package com.solmelia.eru.viewmodel

import android.app.Application
import android.app.DownloadManager
import android.content.Context
import android.content.IntentFilter
import android.hardware.usb.UsbManager
import android.net.Uri
import android.os.Build
import analytics2.RecoveryCallbacks as Analytics
import analytics2.RecoveryCallbacks
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.device.createViewModelScope
import app.base.BaseViewModel
import com.solmelia.api.dataobjects.BrainboardUpdate
import com.solmelia.api.dataobjects.SystemUpdate
import com.solmelia.builtin.updatecheck.ManifestValidationResult
import com.solmelia.eru.R
import com.solmelia.eru.receivers.UsbDetachedReceiver
import com.solmelia.eru.services.BrainboardUpdateFileService
import com.solmelia.eru.services.BuildInfo
import com.solmelia.eru.services.LocalSettings
import com.solmelia.eru.services.TvTunerService
import com.solmelia.eru.services.UsbStickService
import com.solmelia.shire.update.UpdateListener
import com.solmelia.shire.update.UpdateManifestEditor
import com.solmelia.shire.update.UpdateManifestImpl
import com.solmelia.shire.update.UpdateSink
import app.core.DispatcherImpl
import app.core.DispatcherProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import logging.LoggerFactory
import updatecheck.PlatformVersionProvider
import updatecheck.UpdateCheck
import updatecheck.UpdateCheckResult
import updatecheck.UpdateChecker
import updatecheck.UsbUpdateCheck
import java.io.File

/**
 * Handles any logic related to USB stick updates and copying the files to the filesystem
 */
class UsbViewModel(
    private val usbStickService: UsbStickService,
    private val manifest: UpdateListener,
    private val downloadManager: DownloadManager,
    private val buildInfo: BuildInfo,
    private val context: Context,
    private val settings: LocalSettings,
    private val updateCheck: UpdateCheck,
    private val eruAnalytics: RecoveryCallbacks,
    private val tvTunerService: TvTunerService,
    private val platformCurrentVersion: PlatformVersionProvider,
    private val updateFileService: BrainboardUpdateFileService,
    private val dispatcher: DispatcherProvider,
    analytics: Analytics,
    app: Application
) : BaseViewModel(analytics, app), CoroutineScope by createViewModelScope() {

    /**
     * Every value has a text entry in stateMap, so a new value needs one there too, or mainText
     * receives null for it.
     */
    enum class ViewState {
        // Copy the files first
        COPY,

        // Remove the USB stick to continue
        CONTINUE,

        // Manual restart text
        RESTART,

        // Remove the USB stick to continue (but regarding lack of usb files as detected)
        NO_UPDATES_CONTINUE,

        // Manual restart (but regarding lack of usb files as detected)
        NO_UPDATES_RESTART,
        /**
         * These values mirror the ManifestValidationResult names and are reached only through
         * validationMap.
         */
        JSON_URL_FORMAT_ERROR,
        JSON_URL_VERSION_MISMATCH,
        JSON_MISMATCH_APK_FILE,
        JSON_MISMATCH_BB_FILE,
        JSON_MISMATCH_SYSTEM_FILE,

        // Error was not related to a JSON mismatch
        ERROR
    }

    // String which direct the user's manual updates.
    private val _mainText = MutableLiveData<String>()
    /**
     * Always posted in the same coroutine as state, so observers can treat the text as belonging
     * to the current state.
     */
    val mainText : LiveData<String> = _mainText

    // Current step of the USB update flow
    private val _state = MutableLiveData<ViewState>()
    val state: LiveData<ViewState> = _state

    /**
     * Strings are resolved once, from the constructor's context, when the view model is built.
     */
    private val stateMap = hashMapOf(
        ViewState.COPY to context.getString(R.string.copy_usb_files),
        ViewState.CONTINUE to context.getString(R.string.remove_usb),
        ViewState.RESTART to context.getString(R.string.remove_usb_power_cycle),
        ViewState.NO_UPDATES_CONTINUE to context.getString(R.string.usb_no_updates_remove_usb),
        ViewState.NO_UPDATES_RESTART to context.getString(R.string.usb_no_updates_power_cycle),
        ViewState.JSON_MISMATCH_APK_FILE to context.getString(R.string.usb_error_json_mismatch_apk),
        ViewState.JSON_MISMATCH_BB_FILE to context.getString(R.string.usb_error_json_mismatch_bb),
        ViewState.JSON_MISMATCH_SYSTEM_FILE to context.getString(R.string.usb_error_json_mismatch_system),
        ViewState.JSON_URL_VERSION_MISMATCH to context.getString(R.string.usb_error_json_url_mismatch),
        ViewState.JSON_URL_FORMAT_ERROR to context.getString(R.string.usb_error_url_format),
        ViewState.ERROR to context.getString(R.string.usb_updates_error)
    )

    /**
     * The lookup uses getValue, so a validation result missing from this map throws
     * NoSuchElementException instead of posting a state. The JSON_VALID entry is never read by
     * checkAndSaveUsbUpdates, which only looks up results other than JSON_VALID.
     */
    private val validationMap = hashMapOf(
        ManifestValidationResult.JSON_VALID to ViewState.CONTINUE,
        ManifestValidationResult.JSON_URL_FORMAT_ERROR to ViewState.JSON_URL_FORMAT_ERROR,
        ManifestValidationResult.JSON_URL_VERSION_MISMATCH to ViewState.JSON_URL_VERSION_MISMATCH,
        ManifestValidationResult.JSON_MISMATCH_APK_FILE to ViewState.JSON_MISMATCH_APK_FILE,
        ManifestValidationResult.JSON_MISMATCH_BB_FILE to ViewState.JSON_MISMATCH_BB_FILE,
        ManifestValidationResult.JSON_MISMATCH_SYSTEM_FILE to ViewState.JSON_MISMATCH_SYSTEM_FILE
    )

    /**
     * COPY is queued before the background check starts, so it is the first state the screen
     * receives.
     */
    init {
        postValues(ViewState.COPY)

        // The provider must be a DispatcherImpl, or this cast throws before the check is launched.
        launch((dispatcher as DispatcherImpl).io) {
            checkAndSaveUsbUpdates()
        }
    }

    /**
     * Validate, then check for updates, then copy, then store pending updates and download IDs,
     * then decide the final state. Each failure posts its state and returns, so later steps never
     * run on a bad stick.
     */
    @VisibleForTesting
    suspend fun checkAndSaveUsbUpdates() {
        try {
            val usbStickUpdate = usbStickService.getUsbUpdateStick()
            val usbUpdateCheck = UsbUpdateCheck(
                eruAnalytics,
                tvTunerService,
                platformCurrentVersion,
                updateFileService,
                settings,
                usbStickUpdate.isGeneric,
                usbStickUpdate.usbLocation.absolutePath
            )

            // Validation happens before anything is copied, so a rejected manifest leaves the
            // filesystem and the update manifests untouched.
            val usbValidationResult = usbUpdateCheck.validateUsbStick(usbStickUpdate)

            if (usbValidationResult != ManifestValidationResult.JSON_VALID) {
                postValues(
                    validationMap.getValue(usbValidationResult)
                )
                return
            }

            // updateCheck must actually be an UpdateChecker, because both this call and
            // storePendingUpdates need it.
            val usbUpdates = (updateCheck as UpdateChecker).checkAllUpdates(usbUpdateCheck)
            val hasUpdates = usbUpdates.hasAvailableUpdates()

            // With no updates, nothing is copied or written, and the flow goes straight to
            // checkSystemVersion with false, which leads to a NO_UPDATES_* state.
            if (hasUpdates) {
                // If the copy fails, the flow ends in ERROR before pending updates or download IDs
                // are stored.
                if (!usbStickService.copyUsbFiles(usbStickUpdate)) {
                    postValues(
                        ViewState.ERROR
                    )
                    return
                }

                (updateCheck as UpdateChecker).storePendingUpdates(usbUpdates)
                // This runs only after the files have been copied, because addDownload skips any
                // file that does not exist yet.
                saveUpdateDownloads(usbUpdates)
            }

            // check if android needs a reboot - special case
            checkSystemVersion(hasUpdates, usbStickUpdate)
        } catch (ex: UsbStickService.NoUsbUpdateStickException) {
            // Only the missing-stick exception is caught here. Any other exception propagates out
            // of the launched coroutine.
            val logger = LoggerFactory.getLogger("UsbUpdate")
            if (logger != null && logger.isInfoEnabled) {
                logger.info("Expected USB Update stick but did not find one")
            }
            postValues(
                ViewState.NO_UPDATES_RESTART
            )
        }
    }

    /**
     * Only builds at or below API 22 are checked against the date in Build.VERSION.INCREMENTAL;
     * newer builds go straight to waitForUsbDetach.
     */
    private fun checkSystemVersion(usbModified: Boolean, usbStickUpdate: UsbStickService.UsbUpdateStick) {
        if (buildInfo.sdkVersion <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            val incrementalVersionRegex = Regex("[0-9]{10}|[0-9]{8}")
            // If INCREMENTAL contains no 8- or 10-digit run, the value is 0L, which is below the
            // cutoff, so such builds always get a restart state.
            val incVerInteger = if (incrementalVersionRegex.containsMatchIn(Build.VERSION.INCREMENTAL)) {
                incrementalVersionRegex.find(Build.VERSION.INCREMENTAL, 0)?.value?.take(8)?.toLong() ?: 0L
            } else {
                0L
            }
            // A 10-digit match, e.g. 2018030112, counts by its first 8 digits, the date (20180301).
            if (incVerInteger < 20180331L) {
                val logger = LoggerFactory.getLogger("UsbUpdate")
                if (logger != null && logger.isInfoEnabled) {
                    logger.info("Android is less than 5.1 and OS is less than 20180331")
                }
                // For example, INCREMENTAL "eng.20180215" yields 20180215, which is below
                // 20180331. The flow then ends here with a restart message and never registers the
                // detach receiver.
                postValues(
                    if (usbModified) ViewState.RESTART else ViewState.NO_UPDATES_RESTART
                )
                return
            }
        }
        // Builds dated on or after 20180331, or running newer SDKs, continue by waiting for the
        // stick to be removed.
        waitForUsbDetach(usbModified, usbStickUpdate)
    }

    /**
     * The continue state is posted before the receiver is registered; what happens on detach is
     * left to UsbDetachedReceiver, which is given the stick.
     */
    private fun waitForUsbDetach(usbDataUpdated: Boolean, usbStickUpdate: UsbStickService.UsbUpdateStick) {
        postValues(
            if (usbDataUpdated) ViewState.CONTINUE else ViewState.NO_UPDATES_CONTINUE
        )

        val filter = IntentFilter()
        //register an action for usb detach
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
        val usbBroadcastReceiver = UsbDetachedReceiver(usbStickUpdate)
        context.registerReceiver(usbBroadcastReceiver, filter)
    }

    // Adds a download thru the DownloadManager; saves an ID for that download into the update manifest
    private fun addDownload(name : String, description : String, url: String, pathname: String, update: UpdateSink) {
        // Goes through getUpdateFile so tests can substitute the file. A missing file is only
        // logged, so its update gets no download ID.
        val file = getUpdateFile(pathname)
        if (file.exists()) {
            // Registers the existing file as an already completed download, with media scanning
            // and the notification both turned off, and uses the file's current size.
            val id = downloadManager.addCompletedDownload(
                name,
                description,
                false,
                "application/octet-stream",
                file.absolutePath,
                file.length(),
                false
            )
            (update as UpdateManifestEditor).saveDownloadId(url, id)
            val logger = LoggerFactory.getLogger("UsbUpdate")
            if (logger != null && logger.isInfoEnabled) {
                logger.info("Added download ID for usb file $pathname of $id")
            }
        } else {
            val logger = LoggerFactory.getLogger("UsbUpdate")
            if (logger != null && logger.isInfoEnabled) {
                logger.info("$file does not seem to exist, unable to add download ID")
            }
        }
    }

    /**
     * Exists as a seam so tests can replace filesystem access.
     */
    @VisibleForTesting
    fun getUpdateFile(pathname: String) = File(pathname)

    /**
     * All IDs are saved through one editor over the shared manifest and persisted once at the end.
     * A file's path is its update URL's last path segment under a fixed per-type folder, so a URL
     * ending in app.apk maps to /sdcard/Download/apps/app.apk.
     */
    @VisibleForTesting
    fun saveUpdateDownloads(updateCheckResult: UpdateCheckResult) {
        val impl = manifest as UpdateManifestImpl
        val editor = UpdateManifestEditor(impl)

        for (update in updateCheckResult.appsUpdates.info.apps.updates) {
            val fileName = Uri.parse(update.url).lastPathSegment
            addDownload(update.fqn, update.version, update.url, "/sdcard/Download/apps/$fileName", editor)
        }

        // A DEFAULT brainboard or system update means there is none, so nothing is registered for
        // that type.
        if (updateCheckResult.brainboardUpdate != BrainboardUpdate.DEFAULT) {
            val update = updateCheckResult.brainboardUpdate
            val fileName = Uri.parse(update.url).lastPathSegment
            addDownload("Brainboard", update.version, update.url, "/sdcard/Download/brainboard/$fileName", editor)
        }
        if (updateCheckResult.systemUpdate != SystemUpdate.DEFAULT) {
            val update = updateCheckResult.systemUpdate
            val fileName = Uri.parse(update.url).lastPathSegment
            addDownload("System", update.updateVersion, update.url, "/sdcard/Download/system/$fileName", editor)
        }

        // Runs even when every file was missing, so the manifest is written whether or not any ID
        // was added.
        editor.persistManifest()
    }

    /**
     * Runs on the main dispatcher but still uses postValue, so the two LiveData updates are
     * delivered asynchronously in the order they are posted.
     */
    private fun postValues(state: ViewState ) {
        launch((dispatcher as DispatcherImpl).main) {
            _state.postValue(state)
            _mainText.postValue(stateMap[state])
        }
    }

}
