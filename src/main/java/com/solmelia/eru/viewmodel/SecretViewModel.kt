/*
 * Backs a hidden diagnostics screen that shows labels for several stored settings and a shared
 * results pane that its actions fill. Each toggle flips a value in LocalSettings and then calls
 * the matching update*Text method, which reads the setting back and posts a formatted label, so
 * the label follows the stored value. The update preview, settings dump and feature flag report
 * run in coroutines. They clear the results, raise previewsLoading while they work, and post their
 * output when done. Logcat capture is started and stopped through AdbLogService, and TimerService
 * stops it again after a timeout.
 */
package com.solmelia.eru.viewmodel

import analytics2.RecoveryCallbacks as AnalyticsTracker
import analytics2.RecoveryCallbacks
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.base.BaseViewModel
import com.solmelia.eru.R
import com.solmelia.eru.ipc.clients.GetConsoleInfo
import com.solmelia.eru.services.AdbLogService
import com.solmelia.eru.services.LocalSettings
import com.solmelia.eru.services.TimerService
import com.solmelia.eru.services.UpdateAvailableCheckService
import com.launchdarkly.sdk.EvaluationDetail
import app.core.DispatcherProvider
import app.core.ApiSelector
import updatecheck.FeatureFlagService as LaunchDarklyService
import updatecheck.PlatformVersionProvider
import updatecheck.FeatureFlagSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.logError
import logging.logInfo
import org.koin.core.component.KoinComponent
import app.device.createScope
import app.util.AppContextHolder

/**
 * A bare launch runs in the scope from createScope(). displaySettings and displayFlags use
 * viewModelScope instead, which is cancelled when the ViewModel is cleared.
 */
class SecretViewModel(
    private val settings: LocalSettings,
    private val apiSelector: ApiSelector,
    private val consoleInfo: GetConsoleInfo,
    private val launchDarklyService: FeatureFlagSource,
    private val eruAnalytics: RecoveryCallbacks,
    private val availableCheckService: UpdateAvailableCheckService,
    private val adbLogService: AdbLogService,
    private val timerService: TimerService,
    private val platformCurrentVersion: PlatformVersionProvider,
    private val dispatchers: DispatcherProvider,
    analytics: AnalyticsTracker,
    private val app: Application
) : BaseViewModel(analytics, app), CoroutineScope by createScope(), KoinComponent {
    /**
     * Single output pane shared by previewUpdates, displaySettings, displayFlags and the logcat
     * button; the last posted value wins, so overlapping actions replace each other's text.
     */
    private val _results = MutableLiveData<String>()
    val results: LiveData<String> = _results

    private val _usingApiText = MutableLiveData<String>()
    val usingApiText: LiveData<String> = _usingApiText

    private val _usbUpdatingText = MutableLiveData<String>()
    val usbUpdatingText: LiveData<String> = _usbUpdatingText

    private val _logcatText = MutableLiveData<String>()
    val logcatText: LiveData<String> = _logcatText

    private val _automaticUpgradeEnabledText = MutableLiveData<String>()
    val automaticUpgradeEnabledText: LiveData<String> = _automaticUpgradeEnabledText

    /**
     * True while a preview, settings dump or flag report is in progress; the view can use it to
     * show progress.
     */
    private val _previewsLoading = MutableLiveData<Boolean>()
    val previewsLoading: LiveData<Boolean> = _previewsLoading

    /**
     * Two-way values: the view writes to them, and the self-source added in init copies each new
     * value into settings.
     */
    val useUpdateFallback: MediatorLiveData<Boolean>
    val launcherIsDebug: MediatorLiveData<Boolean>

    init {
        // Each mediator observes itself so that every new value is written back to the settings
        useUpdateFallback = MediatorLiveData<Boolean>().apply {
            addSource(this) { settings.useUpdateFallback = it }
        }
        launcherIsDebug = MediatorLiveData<Boolean>().apply {
            addSource(this) { settings.launcherDebug = it }
        }
        // Each updater reads settings directly and uses postValue, so the labels reach observers
        // later on the main thread, not during construction.
        updateAutomaticUpgradeText()
        updateApiText()
        updateUsbUpdatingText()
        updateLogcatText()

        // A MediatorLiveData only runs its sources while it has active observers, so the
        // write-back to settings starts once the view observes it; at that point this seeded value
        // is written back unchanged.
        useUpdateFallback.value = settings.useUpdateFallback
        launcherIsDebug.value = settings.launcherDebug

        (results as MutableLiveData<String>).postValue(app.getString(R.string.n_a))
    }

    /**
     * Detaches the write-back source that init added to useUpdateFallback, once the ViewModel is
     * destroyed.
     */
    override fun onCleared() {
        super.onCleared()
        useUpdateFallback.removeSource(useUpdateFallback)
    }

    /**
     * Toggles capture. The default delay is 5 * 60 * 1000 = 300000 ms, the five minutes named in
     * the timeout log message.
     */
    fun onLogcatButtonPressed(timerDelay: Long = 5 * 60 * 1000L) {
        if (adbLogService.runningLogcat) {
            // Uses the same key as the start branch, so a manual stop cancels the pending
            // automatic stop.
            timerService.cancelTimer("SecretSettingsTimerKey")
            adbLogService.stopAdbLogs()
            _results.postValue(app.resources.getString(R.string.logcat_stopped))
        } else {
            // Stops logcat automatically once the timeout has elapsed
            timerService.startTimerwithTimeout(
                "SecretSettingsTimerKey",
                timerDelay
            ) {
                logInfo("ADB") { log("5 minutes since Logcat Button pressed. Stopping writing of ADB Logs.") }
                // Skips the stop if capture is no longer running when the timeout fires.
                if (adbLogService.runningLogcat) {
                    adbLogService.stopAdbLogs()
                    adbLogService.runningLogcat = false

                    // runningLogcat is already false at this point, so updateLogcatText switches
                    // the label back to the run text.
                    launch(Dispatchers.Main) {
                        updateLogcatText()
                    }
                }
            }

            // Starts capture on IO, so the button handler returns without waiting for it; output
            // goes to LOGCAT_FILE_LOCATION.
            launch(Dispatchers.IO) {
                adbLogService.startAdbLogs(LOGCAT_FILE_LOCATION)
            }
            _results.postValue(app.resources.getString(R.string.logcat_started))
        }
        // Flipped after both branches: the stop branch leaves it false, and the start branch sets
        // it true, possibly before startAdbLogs has begun on IO. The label refresh below then
        // reflects the new state.
        adbLogService.runningLogcat = !adbLogService.runningLogcat
        updateLogcatText()
    }

    /**
     * On API 23 and later only a Wi-Fi or Ethernet active network counts as connected. Below that,
     * any connected active network counts.
     */
    fun previewUpdates() {
        launch(dispatchers.io) {
            _results.postValue("")
            try {
                val context = AppContextHolder.appContext
                val cm =
                    context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val isConnected: Boolean
                @Suppress("DEPRECATION")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val network = cm.activeNetwork
                    // Example: with only a cellular network active, both hasTransport checks
                    // return false, so isConnected is false and the results show
                    // error_previewing_updates without calling the update service.
                    isConnected = network?.let {
                        val capabilities = cm.getNetworkCapabilities(network)
                        capabilities?.let {
                            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                                    || capabilities.hasTransport(
                                NetworkCapabilities.TRANSPORT_ETHERNET
                            )
                        } ?: false
                    } ?: false
                } else {
                    val activeNetworkInfo = cm.activeNetworkInfo
                    isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected
                }

                if (isConnected) {
                    // Loading is raised only on the connected path; the finally block clears it on
                    // every path, including exceptions.
                    _previewsLoading.postValue(true)
                    logInfo("UpdateCheck") { log("Performing online update preview") }
                    val updates = availableCheckService.getPreviewUpdates()
                    _results.postValue(updates)
                } else {
                    _results.postValue(app.getString(R.string.error_previewing_updates))
                }
            } catch (e: Exception) {
                logError("UpdateCheck") { log("Error previewing updates: ", e) }
                // Any exception replaces the results with its message, which may be null.
                _results.postValue(e.message)
            } finally {
                _previewsLoading.postValue(false)
            }
        }
    }

    /**
     * Runs identifyUser in the class scope. The cast requires the injected FeatureFlagSource to be
     * a FeatureFlagService.
     */
    fun sendLdAttributes() {
        launch {
            (launchDarklyService as LaunchDarklyService).identifyUser()
        }
    }

    /**
     * Passes the negation of the stored flag to apiSelector. updateApiText then reads
     * settings.isTestServer again, so the label changes only if setTestServer updates that
     * setting.
     */
    fun toggleApi() {
        apiSelector.setTestServer(!settings.isTestServer)
        updateApiText()
    }

    fun toggleAutomaticUpgrade() {
        settings.automaticUpgradeEnabled = !settings.automaticUpgradeEnabled
        updateAutomaticUpgradeText()
    }

    fun toggleUsbUpdatingRestriction() {
        settings.isUsbUpdateUnrestricted = !settings.isUsbUpdateUnrestricted
        updateUsbUpdatingText()
    }

    /**
     * Example: when isTestServer is true, the test string is put into using_api_format.
     */
    fun updateApiText() {
        val str = if (settings.isTestServer) app.getString(R.string.test) else app.getString(R.string.prod)
        _usingApiText.postValue(app.getString(R.string.using_api_format, str))
    }

    fun updateAutomaticUpgradeText() {
        val str = if (settings.automaticUpgradeEnabled) app.getString(R.string.enabled) else app.getString(R.string.disabled)
        _automaticUpgradeEnabledText.postValue(app.getString(R.string.auto_upgrade_enabled_format, str))
    }

    fun updateLogcatText() {
        if (adbLogService.runningLogcat) {
            _logcatText.postValue(app.getString(R.string.stop_logcat_logs))
        } else {
            _logcatText.postValue(app.getString(R.string.run_logcat_logs))
        }
    }

    /**
     * The mapping is inverted: an unrestricted USB update shows the disabled string, meaning the
     * restriction is off, and a restricted one shows enabled.
     */
    fun updateUsbUpdatingText() {
        val application = getApplication<Application>()
        val str = if (settings.isUsbUpdateUnrestricted) application.getString(R.string.disabled) else application.getString(R.string.enabled)
        _usbUpdatingText.postValue(application.getString(R.string.usb_update_restriction_format, str))
    }

    /**
     * Runs settings.toString() on the default dispatcher and logs the same text it posts to the
     * results.
     */
    fun displaySettings() {
        viewModelScope.launch(dispatchers.default) {
            _results.postValue("")
            _previewsLoading.postValue(true)
            val s = settings.toString()
            logInfo("Settings") { log(s) }
            _results.postValue(s)
            _previewsLoading.postValue(false)
        }
    }

    /**
     * viewModelScope launches on the main dispatcher by default, so the tuner version and flag
     * lookups below run there.
     */
    fun displayFlags() {
        viewModelScope.launch {
            _results.postValue("")
            _previewsLoading.postValue(true)
            // Spaces and colons become hyphens. Example: "1.2 build:3" becomes "1.2-build-3", so
            // the flag key used later is "tv-tuner-1.2-build-3".
            val tvTunerVersion =
                platformCurrentVersion.getTunerVersion().replace(" ", "-").replace(":", "-")

            val stringBuilder = StringBuilder(app.resources.getString(R.string.show_feature_flags))
                .appendLine()
                .appendLine()

            // These are declared without initialisers and assigned inside the also block, which
            // Kotlin accepts because also runs its lambda exactly once. Each one is then
            // definitely set before the report is built.
            val firstFlag: String
            val secondFlag: String
            val thirdTvTuner: String
            val standalone: EvaluationDetail<String>
            val eru: EvaluationDetail<String>
            val launcher: EvaluationDetail<String>
            val webview: EvaluationDetail<String>
            val shouldDownloadUpdate: EvaluationDetail<Boolean>
            val brainboard: EvaluationDetail<String>
            val isOverriding: EvaluationDetail<Boolean>
            val tvTuner: EvaluationDetail<String>
            val shouldSkipAutoUpdate: EvaluationDetail<Boolean>
            val tvTunerDomestic: EvaluationDetail<String>
            val tvTunerInternational: EvaluationDetail<String>
            val shouldAllowTunerUpdatesForCurrentVersion: EvaluationDetail<Boolean>
            val canRestart: EvaluationDetail<Boolean>
            val shouldUploadFailedLogs: EvaluationDetail<Boolean>
            val reboot: EvaluationDetail<Boolean>
            // The injected FeatureFlagSource must be a LaunchDarklyService, or this cast throws.
            // ensureClient runs before getClient below, so the client exists when it is asked for.
            with(launchDarklyService as LaunchDarklyService) {
                ensureClient()
                this
            }.also { flags ->
                val isUsingTestServer = settings.isTestServer
                // Three keys are built from device values. Example: a softwareNumber of 42 gives
                // the key "tvTuner-42".
                firstFlag = "brainboard-${flags.settings.machineSoftwareNumber}"
                secondFlag = "android-${flags.deviceInfo.androidVersion}"
                thirdTvTuner = "tvTuner-${flags.settings.softwareNumber}"

                // The client is chosen by the same isTestServer flag that toggleApi flips, so the
                // flags come from the environment shown in the API label.
                val client = flags.getClient(isUsingTestServer)
                standalone = client.P("app-com.solmelia.standalone", "")
                eru = client.P("app-com.solmelia.eru", "")
                launcher = client.P("app-com.solmelia.launcher", "")
                webview = client.P("app-com.android.webview", "")
                // String lookups go through P with "" as the second argument, and boolean lookups
                // go through d with true or false.
                shouldDownloadUpdate =
                    client.d("feature-should-download-update-during-workout", true)
                brainboard = client.P(firstFlag, "")
                isOverriding = client.d(secondFlag, false)
                tvTuner = client.P(thirdTvTuner, "")
                shouldSkipAutoUpdate = client.d("feature-should-skip-auto-update", false)
                tvTunerDomestic = client.P("tv-tuner-domestic", "")
                tvTunerInternational = client.P("tv-tuner-international", "")
                shouldAllowTunerUpdatesForCurrentVersion =
                    client.d("tv-tuner-$tvTunerVersion", true)
                canRestart = client.d("feature-can-restart-with-unknown-bb-state", false)
                shouldUploadFailedLogs =
                    client.d("feature-should-upload-failed-update-logs", false)
                reboot = client.d("feature-should-reboot-console-on-bounce", false)
            }

            // Each section holds the key, " -> ", c() of its detail, then b() on the next line,
            // followed by a blank line. The print order differs from the lookup order: the tuner
            // entries come before secondFlag and the boolean flags.
            stringBuilder
                .append("app-com.solmelia.standalone -> ${standalone.c()}")
                .appendLine()
                .append(standalone.b())
                .appendLine()
                .appendLine()

            stringBuilder
                .append("app-com.solmelia.eru -> ${eru.c()}")
                .appendLine()
                .append(eru.b())
                .appendLine()
                .appendLine()

            stringBuilder
                .append("app-com.solmelia.launcher -> ${launcher.c()}")
                .appendLine()
                .append(launcher.b())
                .appendLine()
                .appendLine()

            stringBuilder
                .append("app-com.android.webview -> ${webview.c()}")
                .appendLine()
                .append(webview.b())
                .appendLine()
                .appendLine()

            stringBuilder
                .append("$firstFlag -> ${brainboard.c()}")
                .appendLine()
                .append(brainboard.b())
                .appendLine()
                .appendLine()

            stringBuilder
                .append("$thirdTvTuner -> ${tvTuner.c()}")
                .appendLine()
                .append(tvTuner.b())
                .appendLine()
                .appendLine()

            stringBuilder
                .append("tv-tuner-domestic -> ${tvTunerDomestic.c()}")
                .appendLine()
                .append(tvTunerDomestic.b())
                .appendLine()
                .appendLine()

            stringBuilder
                .append("tv-tuner-international -> ${tvTunerInternational.c()}")
                .appendLine()
                .append(tvTunerInternational.b())
                .appendLine()
                .appendLine()

            stringBuilder
                .append("tv-tuner-$tvTunerVersion -> ${shouldAllowTunerUpdatesForCurrentVersion.c()}")
                .appendLine()
                .append(shouldAllowTunerUpdatesForCurrentVersion.b())
                .appendLine()
                .appendLine()

            stringBuilder
                .append("$secondFlag -> ${isOverriding.c()}")
                .appendLine()
                .append(isOverriding.b())
                .appendLine()
                .appendLine()

            stringBuilder
                .append("feature-should-download-update-during-workout -> ${shouldDownloadUpdate.c()}")
                .appendLine()
                .append(shouldDownloadUpdate.b())
                .appendLine()
                .appendLine()

            stringBuilder
                .append("feature-should-skip-auto-update -> ${shouldSkipAutoUpdate.c()}")
                .appendLine()
                .append(shouldSkipAutoUpdate.b())
                .appendLine()
                .appendLine()

            stringBuilder
                .append("feature-can-restart-with-unknown-bb-state -> ${canRestart.c()}")
                .appendLine()
                .append(canRestart.b())
                .appendLine()
                .appendLine()

            stringBuilder
                .append("feature-should-upload-failed-update-logs -> ${shouldUploadFailedLogs.c()}")
                .appendLine()
                .append(shouldUploadFailedLogs.b())
                .appendLine()
                .appendLine()

            // The last section has no trailing blank lines, so the report does not end with empty
            // lines.
            stringBuilder
                .append("feature-should-reboot-console-on-bounce -> ${reboot.c()}")
                .appendLine()
                .append(reboot.b())

            // The whole report replaces the results in a single post.
            _results.postValue(stringBuilder.toString())
            _previewsLoading.postValue(false)
        }
    }

    companion object {
        /**
         * Absolute external-storage path handed to startAdbLogs each time capture starts.
         */
        private const val LOGCAT_FILE_LOCATION = "/sdcard/eru/logcat.txt"
    }
}
