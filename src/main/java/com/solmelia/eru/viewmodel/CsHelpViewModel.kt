/*
 * ViewModel for a support help screen that exposes LiveData for a result message, a spinner, a
 * progress bar, a download percentage and the enabled state of two groups of buttons. The
 * reinstall, reset and send-logs actions all run through launchWithButtonsDisabled. Each one
 * observes its service's progress LiveData only for the length of the call and converts every
 * update into a CsHelpProgress that updateValues fans out to the screen's LiveData. It also
 * formats and sets the date and time through AlarmManager and switches automatic time updates
 * through PrivilegedCommands. onResume re-reads that setting and may start a reset.
 */
package com.solmelia.eru.viewmodel

import android.app.AlarmManager
import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import analytics2.RecoveryCallbacks
import app.base.BaseViewModel
import app.core.DispatcherProvider
import app.device.createDefaultScope
import logging.getLogger as findLogger
import app.util.AppContextHolder
import app.util.isNetworkConnected
import app.util.getAppName
import com.solmelia.eru.R
import com.solmelia.eru.privileged.PrivilegedCommands
import com.solmelia.eru.services.LocalSettings
import com.solmelia.eru.services.ResetEru
import com.solmelia.eru.services.ResetEruProgress
import com.solmelia.eru.services.SendLogProgress
import com.solmelia.eru.services.SendLogService
import com.solmelia.eru.services.TabletConfigurationService
import com.solmelia.eru.services.ToastService
import com.solmelia.eru.services.TvTunerService
import com.solmelia.eru.services.TvTunerType
import com.solmelia.eru.services.updates.reinstall.ReinstallApp
import com.solmelia.eru.services.updates.reinstall.ReinstallProgress
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import updatecheck.FeatureFlagSource
import updatecheck.PlatformVersionProvider
import usb.UsbManager2


/**
 * The class is its own CoroutineScope, delegated to createDefaultScope(), so every bare launch
 * below runs in that default scope on the dispatcher it is given.
 */
class CsHelpViewModel(
    private val localSettings: LocalSettings,
    private val privCmds: PrivilegedCommands,
    private val reinstallApp: ReinstallApp,
    private val resetEru: ResetEru,
    private val eruAnalytics: RecoveryCallbacks,
    private val tabletConfigurationService: TabletConfigurationService,
    private val usbManager: UsbManager2,
    private val sendLogService: SendLogService,
    private val tvTunerService: TvTunerService,
    private val launchDarklyService: FeatureFlagSource,
    private val platformCurrentVersion: PlatformVersionProvider,
    private val toastService: ToastService,
    private val dispatcher: DispatcherProvider,
    private val alarmManager: AlarmManager,
    private val app: Application
) : BaseViewModel(eruAnalytics, app), CoroutineScope by createDefaultScope() {

    /**
     * This is a getter rather than a stored value, so each read asks the tuner service again and
     * is never cached.
     */
    val hasTvTuner
        get() = tvTunerService.isTvTunerAttached()

    /**
     * Suspends while it reads version strings from the feature-flag source and returns the version
     * together with a domestic flag. Any exception is logged, and the method returns a model with
     * an empty version and a false flag.
     */
    suspend fun getTvTunerVersion(): TvTunerModel {
        val logger = findLogger("CSHelp")
        if (logger != null && logger.isInfoEnabled) {
            logger.info("Getting Tv Tuner Version for Tv Tuner Recovery")
        }
        try {
            // The INTERNATIONAL and DOMESTIC branches return from the whole function, so
            // tvTunerVersion is assigned only when the tuner type is neither.
            val tvTunerVersion = when (tvTunerService.getTunerType()) {
                TvTunerType.INTERNATIONAL -> return TvTunerModel(
                    launchDarklyService.getTvTunerInternationalVersion(localSettings.isTestServer), false)
                TvTunerType.DOMESTIC -> return TvTunerModel(
                    launchDarklyService.getTvTunerDomesticVersion(localSettings.isTestServer), true)
                else -> platformCurrentVersion.getTunerVersion()
            }
            // For an unclassified tuner, the platform's current tuner version is passed to
            // getTvTunerFlag. A true result yields the domestic version with true, and a false
            // result yields the international version with false.
            return if (launchDarklyService.getTvTunerFlag(
                    localSettings.isTestServer,
                    tvTunerVersion
                )
            ) {
                TvTunerModel(launchDarklyService.getTvTunerDomesticVersion(localSettings.isTestServer), true)
            } else {
                TvTunerModel(launchDarklyService.getTvTunerInternationalVersion(localSettings.isTestServer), false)
            }
        } catch (ex: Exception) {
            val errorLogger = findLogger("CSHelp")
            if (errorLogger != null && errorLogger.isErrorEnabled) {
                errorLogger.error("Exception while getting tv tuner version: $ex")
            }
            return TvTunerModel("", false)
        }
    }

    /**
     * Returns true when the tablet is configured as standalone or when the USB manager reports a
     * claimable device, and true if both hold.
     */
    fun isStandaloneOrFitpro2(): Boolean {
        return tabletConfigurationService.isStandaloneDevice ||
                usbManager.hasClaimableDevice()
    }

    /**
     * Disables both button groups, runs block in a coroutine on dispatcher.mainStore, and restores
     * the buttons in finally. The buttons therefore come back after the block completes, throws or
     * returns early through return@launchWithButtonsDisabled.
     */
    fun launchWithButtonsDisabled(
        block: suspend () -> Unit
    ) {
        _buttonsEnabled.postValue(false)
        _dateTimeButtonsEnabled.postValue(false)
        launch(dispatcher.mainStore) {
            try {
                block()
            } finally {
                launch(dispatcher.mainStore) {
                    _buttonsEnabled.postValue(true)
                    // Date/time buttons are re-enabled only while automatic time is off. The
                    // setting is read again from privCmds here rather than cached, because it may
                    // have changed during the block.
                    _dateTimeButtonsEnabled.postValue(!privCmds.getAutoTimeUpdateEnabled())
                }
            }
        }
    }

    fun noTvServiceFoundMessage() {
        toastService.showLongToast(app.getString(R.string.no_tv_version_found))
    }

    /**
     * The private Mutable/public LiveData pairs below keep writes inside the ViewModel. All writes
     * use postValue, so they may come from any thread and land on the main thread later.
     */
    private val _results = MutableLiveData<String>()
    val results: LiveData<String>
        get() = _results

    private val _loadingSpinner = MutableLiveData<Boolean>()
    val loadingSpinner: LiveData<Boolean>
        get() = _loadingSpinner

    private val _progressBar = MutableLiveData<Boolean>()
    val progressBar: LiveData<Boolean>
        get() = _progressBar

    private val _downloadProgress = MutableLiveData<Int>()
    val downloadProgress: LiveData<Int>
        get() = _downloadProgress

    /**
     * Action buttons start enabled. Date/time buttons start enabled only if automatic time updates
     * are off when the ViewModel is constructed.
     */
    private val _buttonsEnabled = MutableLiveData(true)
    val buttonsEnabled: LiveData<Boolean>
    get() = _buttonsEnabled

    private val _dateTimeButtonsEnabled = MutableLiveData(!privCmds.getAutoTimeUpdateEnabled())
    val dateTimeButtonsEnabled: LiveData<Boolean>
    get() = _dateTimeButtonsEnabled

    /**
     * Always posts the subtitle and progress value, then turns on at most one indicator. For
     * example, PROGRESS_BAR posts bar=true and spinner=false, and TEXT_ONLY turns both off.
     */
    fun updateValues(progress: CsHelpProgress) {
        _results.postValue(progress.currentStageProgressSubtitle)
        _downloadProgress.postValue(progress.currentStageProgress)
        when (progress.currentStage) {
            CsHelpProgress.Stage.TEXT_ONLY -> {
                _progressBar.postValue(false)
                _loadingSpinner.postValue(false)
            }
            CsHelpProgress.Stage.LOADING_SPINNER -> {
                _progressBar.postValue(false)
                _loadingSpinner.postValue(true)
            }
            CsHelpProgress.Stage.PROGRESS_BAR -> {
                _progressBar.postValue(true)
                _loadingSpinner.postValue(false)
            }
        }
    }

    /**
     * Records two analytics events, then reinstalls the launcher package by its fixed name.
     */
    fun reinstallLauncher() {
        eruAnalytics.reportReinstallLauncherRequested()
        eruAnalytics.reportCsHelpAction("CS Help Reinstall Launcher")
        reinstallApp("com.solmelia.launcher")
    }

    fun reinstallWolf() {
        eruAnalytics.reportReinstallWolfRequested()
        eruAnalytics.reportCsHelpAction("CS Help Reinstall Wolf")
        reinstallApp("com.solmelia.standalone")
    }

    /**
     * Clears the result text and stops with an internet-required message when offline. It adds a
     * forever observer on the main-store dispatcher so progress reaches updateValues, suspends in
     * reinstall, removes the observer, and then shows a success or failure message that includes
     * the app's display name.
     */
    fun reinstallApp(fqn: String) {
        launchWithButtonsDisabled {
            _results.postValue("")

            if (!AppContextHolder.context.isNetworkConnected()) {
                _results.postValue(app.getString(R.string.requires_internet))
                return@launchWithButtonsDisabled
            }

            val observer = Observer<ReinstallProgress> { progress ->
                updateReinstallValues(progress)
            }
            launch(dispatcher.mainStore) {
                reinstallApp.reinstallProgress.observeForever(observer)
            }
            val success = reinstallApp.reinstall(fqn)
            launch(dispatcher.mainStore) {
                reinstallApp.reinstallProgress.removeObserver(observer)
            }
            // The final TEXT_ONLY update hides both the spinner and the progress bar, leaving only
            // the outcome text.
            updateValues(
                CsHelpProgress(
                    CsHelpProgress.Stage.TEXT_ONLY,
                    currentStageProgressSubtitle = if (success) app.getString(R.string.reinstall_success, getAppName(fqn, app))
                    else app.getString(R.string.reinstall_fail, getAppName(fqn, app))
                )
            )
        }
    }

    /**
     * Follows the same offline check and observer lifecycle as reinstallApp, but it posts no final
     * summary. Whatever the last progress update posted stays on screen.
     */
    fun resetEru() {
        eruAnalytics.reportResetEruRequested()
        eruAnalytics.reportCsHelpAction("CS Help Update/Reset Eru")
        launchWithButtonsDisabled {
            _results.postValue("")

            if (!AppContextHolder.context.isNetworkConnected()) {
                _results.postValue(app.getString(R.string.requires_internet))
                return@launchWithButtonsDisabled
            }

            val observer = Observer<ResetEruProgress> { progress ->
                updateResetValues(progress)
            }
            launch(dispatcher.mainStore) {
                resetEru.resetProgress.observeForever(observer)
            }
            resetEru.updateOrReset()
            launch(dispatcher.mainStore) {
                resetEru.resetProgress.removeObserver(observer)
            }
        }
    }

    /**
     * Records the analytics event before the network check, so it is reported even when the device
     * is offline.
     */
    fun sendLogs(feedbackDescription: String) {
        eruAnalytics.reportLogsSent()

        launchWithButtonsDisabled {
            _results.postValue("")

            if (!AppContextHolder.context.isNetworkConnected()) {
                _results.postValue(app.getString(R.string.requires_internet))
                return@launchWithButtonsDisabled
            }

            // For example, "Screen froze" is sent as "Screen froze" followed by a newline and
            // "Feedback sent from Eru".
            val finalFeedback = "$feedbackDescription\nFeedback sent from Eru"

            val observer = Observer<SendLogProgress> { progress ->
                updateSendLogValues(progress)
            }
            // Unlike the other actions, observer registration and removal here run on
            // Dispatchers.Main rather than dispatcher.mainStore.
            launch(Dispatchers.Main) {
                sendLogService.sendLogs.observeForever(observer)
            }
            val success = sendLogService.sendLogs(
                feedbackDescription = finalFeedback
            )
            launch(Dispatchers.Main) {
                sendLogService.sendLogs.removeObserver(observer)
            }
            updateValues(
                CsHelpProgress(
                    CsHelpProgress.Stage.TEXT_ONLY,
                    currentStageProgressSubtitle = if (success) app.getString(R.string.send_logs_done)
                    else app.getString(R.string.send_logs_error)
                )
            )
        }
    }

    /**
     * Maps the reinstall stages onto screen modes. NONE and UNINSTALLING show text only, CHECKING
     * and INSTALLING show the spinner, and DOWNLOADING shows the progress bar.
     */
    private fun updateReinstallValues(progress: ReinstallProgress) {
        updateValues(
            CsHelpProgress(
                when (progress.currentStage) {
                    ReinstallProgress.Stage.NONE, ReinstallProgress.Stage.UNINSTALLING -> CsHelpProgress.Stage.TEXT_ONLY
                    ReinstallProgress.Stage.CHECKING, ReinstallProgress.Stage.INSTALLING -> CsHelpProgress.Stage.LOADING_SPINNER
                    ReinstallProgress.Stage.DOWNLOADING -> CsHelpProgress.Stage.PROGRESS_BAR
                },
                progress.currentStageProgress,
                progress.currentStageProgressSubtitle
            )
        )
    }

    /**
     * Only DOWNLOADING shows the progress bar. The three working stages show the spinner, and NONE
     * shows text only.
     */
    private fun updateResetValues(progress: ResetEruProgress) {
        updateValues(
            CsHelpProgress(
                when (progress.currentStage) {
                    ResetEruProgress.Stage.NONE -> CsHelpProgress.Stage.TEXT_ONLY
                    ResetEruProgress.Stage.CHECKING, ResetEruProgress.Stage.RESETTING, ResetEruProgress.Stage.INSTALLING -> CsHelpProgress.Stage.LOADING_SPINNER
                    ResetEruProgress.Stage.DOWNLOADING -> CsHelpProgress.Stage.PROGRESS_BAR
                },
                progress.currentStageProgress,
                progress.currentStageProgressSubtitle
            )
        )
    }

    /**
     * UPLOADING shows the spinner rather than the bar, so the upload's progress number is posted
     * but no bar is shown.
     */
    private fun updateSendLogValues(progress: SendLogProgress) {
        updateValues(
            CsHelpProgress(
                when (progress.currentStage) {
                    SendLogProgress.Stage.NONE -> CsHelpProgress.Stage.TEXT_ONLY
                    SendLogProgress.Stage.UPLOADING -> CsHelpProgress.Stage.LOADING_SPINNER
                },
                progress.currentStageProgress,
                progress.currentStageProgressSubtitle
            )
        )
    }

    /**
     * Formats the date in the default locale's default date style. setTimeString below uses the
     * short time style, which usually omits seconds.
     */
    fun setDateString(calendar: Calendar): String {
        return SimpleDateFormat.getDateInstance().format(calendar.time).toString()
    }

    fun setTimeString(calendar: Calendar): String {
        return SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT).format(calendar.time).toString()
    }

    /**
     * Sets the device wall clock to the calendar's instant, given in epoch milliseconds.
     */
    fun setDateAndTime(calendar: Calendar) {
        alarmManager.setTime(calendar.timeInMillis)
    }

    private val _useAutomaticDateTime = MutableLiveData<Boolean>()
    val useAutomaticDateTime: LiveData<Boolean>
        get() = _useAutomaticDateTime


    /**
     * Updates the UI value, persists the choice through privileged commands, and enables the
     * manual date/time buttons only when automatic time is off. Passing true, for example,
     * disables them.
     */
    fun toggleAutomaticDateTime(useAutomatic: Boolean) {
        _useAutomaticDateTime.postValue(useAutomatic)
        privCmds.setAutoTimeUpdateEnabled(useAutomatic)

        _dateTimeButtonsEnabled.postValue(!useAutomatic)
    }

    /**
     * Each time the screen resumes, it starts a reset if the stored update-from-CS-help setting is
     * set. It also republishes the current automatic-time setting so the toggle matches the
     * device.
     */
    override fun onResume() {
        super.onResume()

        if (localSettings.getUpdateFromCsHelp()) {
            resetEru.reset()
        }

        _useAutomaticDateTime.postValue(privCmds.getAutoTimeUpdateEnabled())
    }

}
