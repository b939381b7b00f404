/*
 * Backs a screen that lists version and device details as twelve rows, each a VersionItem that
 * starts with the loading text. loadVersions runs on the IO dispatcher: it posts the environment
 * and bootloader status, resets every row to the loading text through showLoading, fetches a
 * VersionInfo, writes each row through get, and posts onVersionsUpdated again so observers redraw.
 * getShownVersionsForAdapter then filters the rows by tablet configuration and TV tuner presence.
 * A second path counts rapid taps on a hidden button and posts onSecretScreenUnlocked when they
 * meet the timing and state checks. onResume reloads the rows and re-arms that unlock.
 */
package com.solmelia.eru.viewmodel

import android.app.Application
import android.net.wifi.WifiManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import org.threeten.bp.Duration
import org.threeten.bp.Instant
import com.solmelia.eru.R
import com.solmelia.eru.ipc.clients.GetConsoleInfo
import com.solmelia.eru.privileged.PrivilegedCommands
import com.solmelia.eru.services.ConsoleHelpService
import com.solmelia.eru.services.LocalSettings
import com.solmelia.eru.services.PrivilegedModeService
import com.solmelia.eru.services.TabletConfigurationService
import com.solmelia.eru.services.TvTunerService
import com.solmelia.eru.util.VersionInfo
import com.solmelia.eru.util.VersionInfoFactory
import analytics2.RecoveryCallbacks as Analytics
import analytics2.RecoveryCallbacks
import model.VersionItem
import app.core.DispatcherProvider
import kotlinx.coroutines.launch
import updatecheck.ConsoleUpdateInfo
import updatecheck.PlatformVersionProvider
import usb.UsbManager2
import app.base.BaseViewModel
import app.state.LaunchState

class MainViewModel(
  analytics: Analytics,
  val localSettings: LocalSettings,
  private val privCmds: PrivilegedCommands,
  private val wifiManager: WifiManager,
  val getConsoleInfo: GetConsoleInfo,
  private val consoleUpdateInfo: ConsoleUpdateInfo,
  private val eruAnalytics: RecoveryCallbacks,
  private val consoleHelpService: ConsoleHelpService,
  val platformVersion: PlatformVersionProvider,
  private val tabletConfigurationService: TabletConfigurationService,
  private val tvTunerService: TvTunerService,
  private val usbManager: UsbManager2,
  private val dispatcher: DispatcherProvider,
  private val privilegedModeService: PrivilegedModeService,
  application: Application
) : BaseViewModel(analytics, application) {

  /**
   * Loading text that is the first value of every row and the fallback for any null version string
   * through valueOrDefault.
   */
  private val DEFAULT_VALUE =
    application.applicationContext.resources.getString(R.string.loading)

  /**
   * The order of this list is the order in which rows reach the adapter.
   */
  val versions =
    listOf(
      createDefaultVersionModel(R.string.admin_app_label),
      createDefaultVersionModel(R.string.wolf_label),
      createDefaultVersionModel(R.string.ifit_launcher_label),
      createDefaultVersionModel(R.string.android_webview_label),
      createDefaultVersionModel(R.string.software_number_label),
      createDefaultVersionModel(R.string.connected_machine_label),
      createDefaultVersionModel(R.string.brainboard_version_label),
      createDefaultVersionModel(R.string.tv_tuner_version_label),
      createDefaultVersionModel(R.string.system_version_label),
      createDefaultVersionModel(R.string.ip_address_label),
      createDefaultVersionModel(R.string.mac_address_label),
      createDefaultVersionModel(R.string.uuid_label),
    )
  /**
   * Holds the same VersionItem objects as versions, so a value set through get also changes the
   * row in versions.
   */
  private val versionsMap =
    versions.map { modelItem -> modelItem.labelId to modelItem }.toMap()

  /**
   * getValue throws NoSuchElementException for a labelId that is not one of the twelve rows.
   */
  fun get(labelId: Int): VersionItem = versionsMap.getValue(labelId)

  fun clearUpdateFiles() {
    consoleHelpService.clearUpdateFiles()
  }

  /**
   * Clears the cache first, then the update files.
   */
  fun clearCache() {
    consoleHelpService.clearCache()
    clearUpdateFiles()
  }

  /**
   * Number of taps needed within maxTimeBetweenSecretClicks to unlock the secret settings.
   */
  private val secretClicksNeeded = 5
  private val secretClicks: MutableList<Instant> = arrayListOf()
  /**
   * Allows only one unlock per visit: unlockSecretSettings clears it and onResume sets it again.
   */
  private var firstNavigation: Boolean = true

  private val _environment: MutableLiveData<Int> = MutableLiveData<Int>()
  private val _inBootloader: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
  private val _onVersionsUpdated = MutableLiveData<LaunchState>()
  private val _onSecretScreenUnlocked = MutableLiveData<LaunchState>()
  /**
   * The time between the first and the last of the five taps must be strictly under this value.
   */
  val maxTimeBetweenSecretClicks: Duration
    get() = Duration.ofSeconds(3L)

  val environment: LiveData<Int> = _environment
  val inBootloader: LiveData<Boolean> = _inBootloader

  val onVersionsUpdated: LiveData<LaunchState> = _onVersionsUpdated
  val onSecretScreenUnlocked: LiveData<LaunchState> = _onSecretScreenUnlocked

  fun ensureScreenBrightness() {
    privCmds.screenBrightness = 100f
  }

  /**
   * Returns the loaded versions to show in the adapter
   *
   * Filters out versions based on device type:
   * - Standalone devices that are not connected headless hide the brainboard version
   * - The connected machine is shown only when connected headless
   * - TV tuner is shown only if the hardware is present
   */
  fun getShownVersionsForAdapter(): List<VersionItem> {
    val newVersions: MutableList<VersionItem> = mutableListOf()
    versions.forEach {
      when (it.labelId) {
        // Hidden only on a standalone device that is not connected headless; for example,
        // standalone true and headless false drops the row, while any non-standalone device keeps
        // it.
        R.string.brainboard_version_label -> {
          if (
            !tabletConfigurationService.isStandaloneDevice ||
            tabletConfigurationService.isConnectedHeadless
          ) {
            newVersions.add(it)
          }
        }
        R.string.tv_tuner_version_label ->
          if (tvTunerService.isTvTunerAttached()) {
            newVersions.add(it)
          }
        R.string.connected_machine_label -> {
          if (tabletConfigurationService.isConnectedHeadless) {
            newVersions.add(it)
          }
        }
        else -> newVersions.add(it)
      }
    }
    return newVersions
  }

  fun loadVersions() {
    // Runs off the main thread, so every LiveData update in this block uses postValue and not
    // setValue.
    viewModelScope.launch(dispatcher.io) {
      _environment.postValue(
        if (localSettings.isTestServer) R.string.test else R.string.prod
      )
      _inBootloader.postValue(usbManager.hasConnectableDevice())
      // Posts the loading state before the slow fetch, so observers show placeholders while the
      // versions load.
      showLoading()
      val versions: VersionInfo =
        VersionInfoFactory.getVersionsWithConsoleInfo(
          platformVersion,
          wifiManager,
          getConsoleInfo,
          tvTunerService,
          privCmds
        )
      get(R.string.admin_app_label).value = versions.eruVersion.valueOrDefault()
      get(R.string.wolf_label).value = versions.wolfVersion.valueOrDefault()
      get(R.string.ifit_launcher_label).value = versions.launcherVersion.valueOrDefault()
      get(R.string.android_webview_label).value =
        versions.webviewVersion.valueOrDefault()
      get(R.string.software_number_label).value =
        versions.softwareNumber.toString()
      get(R.string.connected_machine_label).value =
        versions.connectedMachineNumber.toString()
      get(R.string.brainboard_version_label).value =
        versions.brainboardVersion.valueOrDefault()
      get(R.string.tv_tuner_version_label).value =
        versions.tvTunerVersion.valueOrDefault()
      get(R.string.system_version_label).value = versions.systemVersion.valueOrDefault()
      get(R.string.ip_address_label).value = versions.ipAddress.valueOrDefault()
      get(R.string.mac_address_label).value = versions.macAddress.valueOrDefault()
      get(R.string.uuid_label).value = consoleUpdateInfo.updateInfo.guid.toString()
      // Second update notice, sent after all rows hold their fetched values.
      _onVersionsUpdated.postValue(LaunchState(true))
    }
  }

  fun showLoading() {
    versions.forEach { it.value = DEFAULT_VALUE }
    _onVersionsUpdated.postValue(LaunchState(true))
  }

  fun createDefaultVersionModel(labelId: Int) =
    VersionItem(labelId, DEFAULT_VALUE)

  /**
   * Extension that applies only inside this class and swaps null for the loading text.
   */
  fun String?.valueOrDefault(): String {
    return this ?: DEFAULT_VALUE
  }

  /**
   * Reloads the rows on every resume and allows one more secret unlock.
   */
  override fun onResume() {
    super.onResume()
    loadVersions()
    firstNavigation = true
  }

  fun unlockSecretSettings() {
    _onSecretScreenUnlocked.postValue(LaunchState(true))
    firstNavigation = false
    eruAnalytics.logAnalyticsCall { it.backgroundUpdate() }
    eruAnalytics.sendEvent("Secret Settings Entered")
  }

  fun manualUpdateCheck() {
    localSettings.updatingFromDashboard = true
    eruAnalytics.logAnalyticsCall { it.versionUpdates("") }
    eruAnalytics.sendEvent("Manual Check Update Occurred")
  }

  // Keeps only the latest clicks and unlocks the secret settings once enough of them
  // happened within the allowed time
  fun onSecretButtonClicked() {
    // Trims the list to four entries before the add, so it never holds more than five tap times
    // and the oldest tap drops out first.
    while (secretClicks.size >= secretClicksNeeded) {
      secretClicks.removeAt(0)
    }
    secretClicks.add(Instant.now())
    // Example: taps at 0.0, 0.5, 1.0, 1.5 and 2.9 seconds span 2.9 seconds, which is under 3, so
    // settings unlock if the other checks pass; a fifth tap at exactly 3.0 seconds does not
    // unlock, because the comparison is strict.
    if (
      secretClicks.size == secretClicksNeeded &&
        Duration.between(secretClicks.first(), secretClicks.last()).compareTo(maxTimeBetweenSecretClicks) < 0 &&
        firstNavigation &&
        privilegedModeService.devFileExists()
    ) {
      unlockSecretSettings()
    }
  }
}
