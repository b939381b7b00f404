package analytics2

import com.solmelia.eru.services.updates.UpdateState

/**
 * The analytics events the app reports (AnalyticsReporter sends them to Segment). Its users also
 * name it analytics.Analytics, AnalyticsTracker, AnalyticsCallbacks and
 * analytics2.Analytics: they import this interface under those names.
 */
interface RecoveryCallbacks {
    /**
     * The default is evaluated on each call, so every call without properties gets its own empty
     * mutable map.
     */
    fun track(event: String, properties: MutableMap<String, Any?> = mutableMapOf())
    fun flush()
    fun identifyUser()
    fun reportDeviceStorage(message: String)
    fun reportHttpException(message: String, code: Int, url: String)
    fun reportNoSuchDownload()
    fun reportBackgroundUpdate()
    fun reportInstalledApps(app: String, location: String)
    fun reportBrainboardFlash(automatic: Boolean, file: String)
    /**
     * The reason is nullable, so implementations must accept a failed download with no reason.
     */
    fun reportUpdateDownloadFailed(url: String, reason: String?)
    /**
     * Reports the failed recovery with its file, the URL it came from and the machine's software
     * number.
     */
    fun reportBrainboardRecoveryFailed(automatic: Boolean, file: String, url: String, machineSoftwareNumber: Int, reason: String)
    /**
     * Only the pair's first value has a fixed type; the second may be of any type, null included.
     */
    fun reportUpdateFailed(update: Pair<String, *>, message: String)
    fun reportInvalidUpdateUrl(updateType: UpdateState, url: String)
    fun reportNoBrainboard()
    fun reportUuidRegenerated(oldUuid: String)
    fun reportLogsSent()
    fun reportCleanupSkipped(version: String)
    /**
     * Any enum type may be passed as the recovery type.
     */
    fun reportRecoverySuccess(automatic: Boolean, recoveryType: Enum<*>)
    fun reportUpdateSuccess(update: Pair<String, *>)
    /**
     * Keys and values are both non-null strings.
     */
    fun reportUpdateTypes(updates: Map<String, String>)

    // Events that were sent only from the callbacks
    fun reportSecretSettingsEntered()
    fun reportEnteredPrivilegedMode()
    fun reportExitedPrivilegedMode()
    fun reportPrivilegedModeDialogOpened()
    fun reportBlankLdVersions()
    fun reportWolfReinstalledAfterCrashLoop()
    fun reportManualUpdateCheck()
    fun reportReinstallLauncherRequested()
    fun reportReinstallWolfRequested()
    fun reportResetEruRequested()
    fun reportDevFileOnBoot()
    fun reportGenericUsbUpdate()

    // The screens' calls (MainViewModel, CsHelpViewModel), each on a report above
    /** A plain named event. */
    fun sendEvent(event: String) = track(event)

    /**
     * Sends the same event as reportBackgroundUpdate, so overriding that one changes this one too.
     */
    fun backgroundUpdate() = reportBackgroundUpdate()

    /** The manual update check from the main screen. */
    fun versionUpdates(version: String) = reportManualUpdateCheck()

    /** A CS help button pressed, named by the event. */
    fun reportCsHelpAction(action: String) = track(action)
}
