/*
 * Drives an update screen. It either resumes an install that settings mark as in progress,
 * installs a download that has already finished, or checks online, starts a download and polls it
 * until done. Every path feeds UpdateProgress values into updateValues, which turns the stage into
 * text through stageMap and picks the progress bar or circle through changeProgress. A Mutex lets
 * only one run proceed at a time. The finally block of checkAndInstallUpdates hides progress,
 * posts SUCCESS, and launches the standalone package either at once or after a five-minute timer.
 */
package com.solmelia.eru.viewmodel

import android.app.Application
import android.app.DownloadManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import device.createUpdateScope
import device.getDownloadProgress
import device.isDownloadComplete
import device.pollDelay
import device.startDownload
import app.deviceadmin.DeviceInfoProvider
import app.util.AppContextHolder
import analytics2.RecoveryCallbacks as Analytics
import analytics2.RecoveryCallbacks
import com.solmelia.eru.R
import com.solmelia.eru.privileged.PrivilegedCommands
import com.solmelia.eru.services.LocalSettings
import com.solmelia.eru.services.TimerService
import com.solmelia.eru.services.UpdateAvailableCheckService
import com.solmelia.eru.services.updates.CollectiveUpdateService
import com.solmelia.eru.services.updates.UpdateErrorService
import com.solmelia.eru.services.updates.UpdateProgress
import com.solmelia.eru.services.updates.UpdateProgress.InstallType
import com.solmelia.eru.services.updates.UpdateState
import com.solmelia.shire.update.UpdateListener
import com.solmelia.shire.update.UpdateManifestImpl
import app.core.DispatcherProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import logging.LoggerFactory
import updatecheck.PlatformVersionProvider
import app.base.BaseViewModel
import app.state.LaunchState
import java.util.concurrent.TimeUnit

/**
 * updateManifest is cast to UpdateManifestImpl and currentVersion to DeviceInfoProvider in the
 * code below, so callers must pass those implementations. The launch calls in
 * installAvailableUpdates run in the scope delegated to createUpdateScope().
 */
class UpdateViewModel(
    private val settings: LocalSettings,
    private val privCmds: PrivilegedCommands,
    private val currentVersion: PlatformVersionProvider,
    private val updateManifest: UpdateListener,
    private val downloads: DownloadManager,
    private val updateService: CollectiveUpdateService,
    private val availableCheckService: UpdateAvailableCheckService,
    private val updateErrorService: UpdateErrorService,
    private val eruAnalytics: RecoveryCallbacks,
    private val timerService: TimerService,
    private val dispatcher: DispatcherProvider,
    analytics: Analytics,
    private val app: Application
) :
    BaseViewModel(analytics, app),
    CoroutineScope by createUpdateScope() {
    /**
     * Each private MutableLiveData is written only here, and the screen sees it through the
     * read-only LiveData beside it. Most writes use postValue, so they can come from any thread
     * and arrive on the main thread later.
     */
    private val _mainText = MutableLiveData<String?>()
    val mainText: LiveData<String?> = _mainText
    private val _subText = MutableLiveData<String?>()
    val subText: LiveData<String?> = _subText
    private val _progress = MutableLiveData<Int?>()
    val progress: LiveData<Int?> = _progress

    private val _results = MutableLiveData<String?>()
    val results: LiveData<String?> = _results
    private val _canRetry = MutableLiveData<Boolean?>()
    val canRetry: LiveData<Boolean?> = _canRetry
    private val _closeable = MutableLiveData<Boolean?>()
    val closeable: LiveData<Boolean?> = _closeable
    /**
     * If something outside sets this to false, the polling loop in
     * displayDownloadProgressUntilComplete stops and returns false. The loop sets it back to true
     * on the way out, so the next poll displays progress again.
     */
    var shouldShowProgress: Boolean = true
    private val _updateState = MutableLiveData<ViewState?>()
    val updateState: LiveData<ViewState?> = _updateState

    private val _doReturn = MutableLiveData<LaunchState?>()
    val doReturn: LiveData<LaunchState?> = _doReturn

    private val _showProgressBar = MutableLiveData<Boolean?>()
    val showProgressBar: LiveData<Boolean?> = _showProgressBar
    private val _showProgressCircle = MutableLiveData<Boolean?>()
    val showProgressCircle: LiveData<Boolean?> = _showProgressCircle

    /**
     * Resource strings are resolved once, when the view model is built. NONE maps to an empty
     * string, so the disconnected case shows only its subtitle.
     */
    private val stageMap: HashMap<UpdateProgress.Stage?, String?> =
        hashMapOf(
            UpdateProgress.Stage.PREPARING to app.getString(R.string.preparing_for_updates),
            UpdateProgress.Stage.CHECKING_AVAILABLE to app.getString(R.string.checking_available),
            UpdateProgress.Stage.PENDING_RESTART to app.getString(R.string.update_restart_pending),
            UpdateProgress.Stage.COPYING_USB to app.getString(R.string.copying),

            UpdateProgress.Stage.DOWNLOADING to app.getString(R.string.downloading),
            UpdateProgress.Stage.INSTALLING to app.getString(R.string.installing),

            UpdateProgress.Stage.UNNECESSARY to app.getString(R.string.update_unnecessary),
            UpdateProgress.Stage.SUCCESSFUL to app.getString(R.string.update_successful),
            UpdateProgress.Stage.HAS_FAILURES to app.getString(R.string.update_has_failures),
            UpdateProgress.Stage.NONE to "",
        )

    /**
     * Guards against overlapping update runs: checkAndInstallUpdates returns early
     * while another run holds the lock.
     */
    private val mutex = Mutex()

    /**
     * Joins the error lines in errorsString.
     */
    protected val separator: String = "\n"

    companion object {}

    /**
     * States of the screen. The shown code posts MAIN from init and SUCCESS from the finally block
     * of checkAndInstallUpdates.
     */
    enum class ViewState {
        MAIN, ERROR, PENDING_RESTART, SUCCESS
    }

    /**
     * setValue must run on the main thread, so the view model has to be constructed there. The
     * other fields use postValue, so their first values arrive slightly later.
     */
    init {
        _canRetry.setValue(false)
        _closeable.setValue(false)
        _updateState.postValue(ViewState.MAIN)
        _showProgressCircle.postValue(true)

        _mainText.postValue(stageMap.get(UpdateProgress.Stage.PREPARING))
    }

    /**
     * Cancels the five-minute timer that checkAndInstallUpdates starts when updatingFromDashboard
     * is true. The key must match the one used there.
     */
    fun cancelTimer() {
        timerService.cancelTimer("doneTimerKey")
    }

    /**
     * BRAINBOARD installs show the determinate bar, and TV_TUNER, SYSTEM and APPS show the
     * spinner. NONE switches to the bar only while the stage is DOWNLOADING; for any other stage
     * it leaves both flags as they were.
     */
    fun changeProgress(progress: UpdateProgress) {
        when (progress.install) {
            InstallType.BRAINBOARD -> {
                _showProgressBar.postValue(true)
                _showProgressCircle.postValue(false)
            }

            InstallType.TV_TUNER, InstallType.SYSTEM, InstallType.APPS -> {
                _showProgressBar.postValue(false)
                _showProgressCircle.postValue(true)
            }

            InstallType.NONE -> {
                if (progress.currentStage === UpdateProgress.Stage.DOWNLOADING) {
                    _showProgressCircle.postValue(false)
                    _showProgressBar.postValue(true)
                }
            }

            else -> {}
        }
    }

    /**
     * Tries the cheapest path first: resume an install already under way, then install a download
     * that is already complete, and only then query the server. The close callback runs either at
     * once or when the timer fires, depending on updatingFromDashboard.
     */
    suspend fun checkAndInstallUpdates(
        close: () -> Unit
    ) {
        // tryLock does not wait. A second caller returns at once while a run is active, and in
        // that case identifyUser is not called.
        if (!mutex.tryLock()) return
        eruAnalytics.identifyUser()
        try {
            // Any state other than NOT_UPDATING means an earlier run got as far as installing, so
            // it goes straight to installation.
            if (settings.updateState != UpdateState.NOT_UPDATING) {
                val _log = LoggerFactory.getLogger("UpdateCheck")
                if (_log != null && _log.isInfoEnabled) {
                    _log.info("UpdateState: " + settings.updateState)
                }
                installAvailableUpdates()
            } else if ((updateManifest as UpdateManifestImpl).countEntries() > 0 && isDownloadComplete(
                    downloads,
                    updateManifest
                )
            ) {
                installAvailableUpdates()
            } else if (checkAvailableUpdatesAndBeginDownload()) {
                if (displayDownloadProgressUntilComplete()) {
                    installAvailableUpdates()
                }
            }
        } finally {
            // Runs after every branch, including early returns and exceptions, so the progress
            // indicators are always hidden and SUCCESS is posted whichever path ran.
            _showProgressCircle.postValue(false)
            _showProgressBar.postValue(false)
            _updateState.postValue(ViewState.SUCCESS)
            // A null flag counts the same as false here, so only an explicit true defers the
            // launch.
            if (settings.updatingFromDashboard != true) {
                settings.updatingFromDashboard = false
                startWolf()
                close.invoke()
            } else {
                val _log = LoggerFactory.getLogger("DeviceAdmin")
                if (_log != null && _log.isInfoEnabled) {
                    _log.info("If done button not pressed in 5 min, launch wolf")
                }
                // TimeUnit.MINUTES.toMillis(5) gives 300000 ms. If the timer is not cancelled
                // first, it launches the package and closes the screen.
                timerService.startTimerwithTimeout(
                    "doneTimerKey",
                    TimeUnit.MINUTES.toMillis(5),
                ) {
                    val _log = LoggerFactory.getLogger("DeviceAdmin")
                    if (_log != null && _log.isInfoEnabled) {
                        _log.info("5 minutes since update finished")
                    }
                    startWolf()
                    close.invoke()
                }
            }

            // Releasing the lock last keeps a new run from starting while this one is still
            // posting its final state.
            mutex.unlock()
        }
    }

    /**
     * Returns true only when a download has been started, either from manifest entries already
     * present or from a fresh online check. It returns false and posts a final stage when there is
     * nothing to fetch or no usable connection.
     */
    protected suspend fun checkAvailableUpdatesAndBeginDownload(): Boolean {
        val appContext = AppContextHolder.context

        val manager =
            appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        var connected: Boolean
        // On API 23 and later, only Wi-Fi or Ethernet transports count as connected, so a
        // cellular-only network is treated as offline. Older versions accept any connected
        // network.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network = manager.activeNetwork
            val capabilities = network?.let { manager.getNetworkCapabilities(it) }

            connected = capabilities != null && (capabilities.hasTransport(
                NetworkCapabilities.TRANSPORT_WIFI
            ) || capabilities.hasTransport(
                NetworkCapabilities.TRANSPORT_ETHERNET
            ))
        } else {
            val networkInfo = manager.getActiveNetworkInfo()
            connected = networkInfo != null && networkInfo.isConnected
        }

        if (connected) {
            // A non-empty manifest means updates were found earlier. startDownload is called again
            // so the download is running before the poll loop begins.
            if ((updateManifest as UpdateManifestImpl).countEntries() > 0) {
                val _log = LoggerFactory.getLogger("User Interface")
                if (_log != null && _log.isInfoEnabled) {
                    _log.info("Updates already available, ensuring download is started")
                }
                startDownload(downloads, updateManifest)
                return true
            } else {
                val _log = LoggerFactory.getLogger("User Interface")
                if (_log != null && _log.isInfoEnabled) {
                    _log.info("No updates currently available, checking for updates")
                }
                updateValues(
                    UpdateProgress(
                        currentStage = UpdateProgress.Stage.CHECKING_AVAILABLE
                    )
                )
                // settings.useUpdateFallback is passed on to the availability check unchanged.
                val availableUpdates =
                    availableCheckService.getAvailableUpdates(settings.useUpdateFallback)
                if (hasAvailableUpdates(availableUpdates)) {
                    val _log = LoggerFactory.getLogger("User Interface")
                    if (_log != null && _log.isInfoEnabled) {
                        _log.info("Updates available online, beginning download")
                    }
                    // The found updates are saved before the download starts, and startDownload
                    // then works from updateManifest.
                    availableCheckService.saveAvailableUpdates(availableUpdates)
                    startDownload(downloads, updateManifest)
                    return true
                }
                // Connected, but the server has nothing new. The screen shows the "unnecessary"
                // text and the caller skips installation.
                updateValues(
                    UpdateProgress(
                        currentStage = UpdateProgress.Stage.UNNECESSARY
                    )
                )
            }
        } else {
            // With no usable network the main text comes from NONE, which is empty, and only the
            // subtitle explains the problem.
            updateValues(
                UpdateProgress(
                    currentStage = UpdateProgress.Stage.NONE,
                    currentStageProgressSubtitle = app.getString(R.string.internet_connection_required)
                )
            )
        }
        return false
    }

    /**
     * Errors are kept while an update is still in progress, so they can still appear in the
     * results later.
     */
    fun clearErrors() {
        if (settings.updateState == UpdateState.NOT_UPDATING) {
            updateErrorService.clearErrors()
        }
    }

    /**
     * Returns true when the download finishes. It returns false when polling is stopped through
     * shouldShowProgress or when connectivity drops. While a download is pending, the screen is
     * marked closeable.
     */
    protected suspend fun displayDownloadProgressUntilComplete(): Boolean {
        val _log = LoggerFactory.getLogger("User Interface")
        var downloadComplete = false
        try {
            downloadComplete = isDownloadComplete(downloads, updateManifest)
            if (downloadComplete) {
                return true
            } else {
                _closeable.postValue(true)
            }
        } catch (_: Exception) {
            if (_log != null) if (_log.isErrorEnabled) _log.error("No such download")
            eruAnalytics.reportNoSuchDownload()
        }
        val _log2 = LoggerFactory.getLogger("User Interface")
        if (_log2 != null && _log2.isInfoEnabled) {
            _log2.info("Downloading updates, displaying progress")
        }

        // The loop has no exit other than the three returns inside it. Each pass rechecks
        // connectivity, posts progress, waits with pollDelay(50) and checks completion again.
        do {
            try {
                if (downloadComplete) {
                    _closeable.postValue(false)
                    return true
                }
                if (!shouldShowProgress) {
                    shouldShowProgress = true
                    return false
                }

                val appContext = AppContextHolder.context

                val manager =
                    appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

                var connected: Boolean
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val network = manager.activeNetwork
                    val capabilities = network?.let { manager.getNetworkCapabilities(it) }

                    connected = capabilities != null && (capabilities.hasTransport(
                        NetworkCapabilities.TRANSPORT_WIFI
                    ) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
                } else {
                    val networkInfo = manager.getActiveNetworkInfo()
                    connected = networkInfo != null && networkInfo.isConnected
                }

                if (!connected) {
                    val _log = LoggerFactory.getLogger("User Interface")
                    if (_log != null && _log.isInfoEnabled) {
                        _log.info("Lost Internet connectivity, no longer monitoring downloads")
                    }
                    // LaunchState(true) is posted so the screen can react to losing the network,
                    // and closeable is reset before returning.
                    _doReturn.postValue(LaunchState(true))
                    _closeable.postValue(false)
                    return false
                }
                // The progress value is converted with toInt() and shown under the DOWNLOADING
                // stage, which also switches the screen to the bar for NONE-type progress.
                val downloadProgress = getDownloadProgress(downloads, updateManifest)
                updateValues(
                    UpdateProgress(
                        currentStage = UpdateProgress.Stage.DOWNLOADING,
                        currentStageProgress = downloadProgress.toInt()
                    )
                )
                pollDelay(50)
                downloadComplete = isDownloadComplete(downloads, updateManifest)
            } catch (_: Exception) {

                if (_log != null) if (_log.isErrorEnabled) _log.error("No such download")
                eruAnalytics.reportNoSuchDownload()
                pollDelay(50)
            }
        } while (true)
    }

    /**
     * Read from updateErrorService on every access, so it always reflects the current list.
     */
    val errors: List<String>
        get() = updateErrorService.updateErrors

    /**
     * Joins errors with newlines. For example, ["a", "b"] becomes "a\nb", and an empty list gives
     * "".
     */
    val errorsString: String
        get() {
            return errors.joinToString(separator)
        }

    /**
     * observeForever and removeObserver must run on the main thread, so both are launched on
     * dispatcher.main, while installUpdates runs on the IO dispatcher. Intermediate progress
     * reaches updateValues through the observer, and the value returned at the end is applied
     * directly.
     */
    suspend fun installAvailableUpdates() {
        val installObserver = Observer<UpdateProgress> {
            updateValues(
                it
            )
        }
        launch(dispatcher.main) {
            updateService.installProgress.observeForever(
                installObserver
            )
        }
        updateValues(withContext(Dispatchers.IO) { updateService.installUpdates() })
        launch(dispatcher.main) {
            updateService.installProgress.removeObserver(
                installObserver
            )
        }
    }


    val isTest: Boolean
        get() = settings.isTestServer


    /**
     * Builds the results text only on the test server and only when pending versions are stored.
     * After posting it, the stored map is cleared, so the same results are not shown twice.
     */
    private suspend fun showUpdateResults() {
        if (!settings.isTestServer) {
            val _log = LoggerFactory.getLogger("User Interface")
            if (_log != null && _log.isInfoEnabled) {
                _log.info("Not on test server, not showing update results")
            }
            return
        }
        if (settings.pendingUpdateCurrentVersions.isEmpty()) {
            val _log = LoggerFactory.getLogger("User Interface")
            if (_log != null && _log.isInfoEnabled) {
                _log.info("No pending updates, not showing update results")
            }
            return  //don't bother if there's nothing
        }

        val sb: StringBuilder = java.lang.StringBuilder()
        val it = settings.pendingUpdateCurrentVersions.entries.iterator()

        while (it.hasNext()) {
            val entry = it.next()
            try {
                // The "System", "Brainboard" and "TvTuner" keys use their own DeviceInfoProvider
                // lookups, and any other key is looked up by name. For example, key "System" with
                // stored value "A" and a lookup returning "B" yields "System:\nA -> B\n\n".
                val version: String? = when (entry.key) {
                    "System" -> {
                        (currentVersion as DeviceInfoProvider).getDeviceName()
                    }

                    "Brainboard" -> {
                        (currentVersion as DeviceInfoProvider).describeConsoleType()
                    }

                    "TvTuner" -> {
                        (currentVersion as DeviceInfoProvider).getTunerVersion()
                    }

                    else -> {
                        (currentVersion as DeviceInfoProvider).getFullVersion(entry.key)
                    }
                }
                sb.append(entry.key + ":\n" + entry.value + " -> " + version + "\n\n")
            } catch (e: Throwable) {
                val _log = LoggerFactory.getLogger("User Interface")
                if (_log != null && _log.isErrorEnabled) {
                    _log.error("Error getting current version for update results: " + e.message, e)
                    for (listener in LoggerFactory.errorListeners) {
                        listener("Error getting current version for update results: " + e.message, e)
                    }
                }
                sb.append(entry.key + ":\n" + entry.value + " -> Unknown, error during retrieval\n\n")
            }
        }

        // Two fixed resource strings and errorsString follow the per-component lines. errorsString
        // is read here, before updateValues clears the errors.
        sb.append(app.getString(R.string.brainboard_update_results)).append("\n")
            .append(
                app.getString(
                    R.string.tvTuner_update_results
                )
            ).append("\n").append(errorsString)
        _results.postValue(sb.toString())

        settings.setPendingUpdateCurrentVersions(emptyMap())
        val _log = LoggerFactory.getLogger("User Interface")
        if (_log != null && _log.isInfoEnabled) {
            _log.info("Posted update results to the success screen")
        }
    }

    /**
     * Hands control to the "com.solmelia.standalone" package through the privileged command
     * interface.
     */
    fun startWolf() {
        val _log = LoggerFactory.getLogger("User Interface")
        if (_log != null && _log.isInfoEnabled) {
            _log.info("Launching Wolf and closing Eru")
        }
        privCmds.launchPackage("com.solmelia.standalone")
    }


    /**
     * Central sink for every progress update. It sets the main text, subtitle and progress value,
     * and picks the indicator through changeProgress.
     */
    fun updateValues(progress: UpdateProgress) {
        // PREPARING changes only the main text, leaving the subtitle, progress value and indicator
        // flags as they were.
        if (progress.currentStage === UpdateProgress.Stage.PREPARING) {
            _mainText.postValue(stageMap.get(UpdateProgress.Stage.PREPARING))
            return
        }
        changeProgress(progress)
        val stageDescription = stageMap.get(progress.currentStage).toString()

        _mainText.postValue(stageDescription)
        _subText.postValue(progress.currentStageProgressSubtitle)
        _progress.postValue(progress.currentStageProgress)
        // Only the two final install stages trigger results. runBlocking waits until
        // showUpdateResults has posted the text, which reads the errors, and only then are the
        // errors cleared.
        if (progress.currentStage === UpdateProgress.Stage.SUCCESSFUL ||
            progress.currentStage === UpdateProgress.Stage.HAS_FAILURES
        ) {
            val _log = LoggerFactory.getLogger("User Interface")
            if (_log != null && _log.isInfoEnabled) {
                _log.info("Proceeding to Show Update Results if on Test Server")
            }
            runBlocking {
                showUpdateResults()
            }
            updateErrorService.clearErrors()
        }
    }
}
