/*
 * Declares the device's settings contract: read-only software numbers and app boot time, plus
 * mutable values for the update flow, device and console info, UI state, developer and test flags,
 * and a store of last-sent timestamps keyed by string. Callers share one implementation's state
 * through these properties, and clearPreferences resets it.
 */
package com.solmelia.eru.services

import app.machine.DeviceSource
import app.machine.MachineInfo
import org.threeten.bp.LocalDateTime as Clock
import com.solmelia.eru.ipc.clients.UserInfo
import com.solmelia.eru.services.updates.UpdateState
import com.solmelia.eru.services.updates.legacy.LegacyUpdatingConverter

interface LocalSettings
{
  val softwareNumber: Int
  val machineSoftwareNumber: Int
  // Whether softwareNumber holds a known value rather than a fallback; check it before relying on
  // softwareNumber.
  val haveKnownSoftwareNumber: Boolean

  var useUpdateFallback: Boolean
  var enableAppDowngrade: Boolean

  var machineInfo: DeviceSource?

  var updateFromCsHelp: Boolean

  var updatingFromDashboard: Boolean

  var stalledReboot: Boolean
  var systemUpdateAttemptCount: Int
  var cachedSystemMilliseconds: Long

  var backupConsoleUUID: String
  var consoleInfo: MachineInfo?

  var updateErrors: List<String?>
  var updateState: UpdateState

  var legacyUpdateState: LegacyUpdatingConverter.LegacyInstallType
  var legacyUpdateResults: Map<LegacyUpdatingConverter.LegacyUpdateType, String>

  var lastUserScreenTouch: Clock

  var isTabletConfigComplete: Boolean
  var isTestServer: Boolean

  var hasDeviceIdentifiedToAnalytics: Boolean
  var automaticUpgradeEnabled: Boolean
  var isUsbUpdateUnrestricted: Boolean
  var screenBrightness: Float
  var launcherDebug: Boolean

  var inDeveloperMode: Boolean
  var lastUserInfo: UserInfo

  val appBootCompleted: Clock

  fun clearPreferences()


  // The nullable Long lets a key with no stored timestamp be told apart from a stored one;
  // lastSentMillisMap exposes the same entries together.
  fun getValueInLastSentMillis(key: String): Long?
  fun putValueInLastSentMillis(key: String, value: Long): Long?

  val lastSentMillisMap: Map<String, Long>

  var pendingUpdateCurrentVersions: Map<String, String?>
  var installedAppsInfoList: List<String>

   companion object{
    const val DEFAULT_EMAIL = ""
  }
}
