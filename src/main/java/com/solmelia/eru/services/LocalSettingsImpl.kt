/*
 * Stores the app's local settings as properties backed by a named SharedPreferences file, using
 * BasePrefs delegates that each map one property to a string key and give a default when the key
 * is unset. Simple values use the typed delegates, while maps, lists and user info are serialized
 * through Gson-based delegates. The Gson instance is set in the constructor before any of these
 * delegates are created. The software-number getters are not stored; they read machineInfo first
 * and fall back to consoleInfo. toString lists the public properties by reflection, and
 * clearPreferences empties the whole file.
 */
package com.solmelia.eru.services

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.content.edit
import com.google.gson.Gson
import com.solmelia.eru.ipc.clients.UserInfo
import com.solmelia.eru.services.updates.UpdateState
import com.solmelia.eru.services.updates.legacy.LegacyUpdatingConverter
import app.machine.DeviceSource
import app.machine.MachineInfo
import gsonpref.GsonProvider
import logging.LoggerFactory as AppLog
import org.threeten.bp.LocalDateTime
import prefs.BasePrefs
import kotlin.reflect.KVisibility
import kotlin.reflect.full.declaredMemberProperties

class LocalSettingsImpl(context: Context) : BasePrefs(context), LocalSettings {
    init {
        // Kotlin runs init blocks and property initializers in declaration order, so this runs
        // before the gsonPref delegates below are created.
        GsonProvider.gson = Gson()
    }

    override var systemUpdateAttemptCount: Int by intPref(
        key = "systemUpdateAttemptCountKey",
        default = 0 //Default is 0
    )

    override var updatingFromDashboard: Boolean by booleanPref(
        key = "isUpdatingFromDashboard",
        default = false
    )

    override var updateFromCsHelp: Boolean by booleanPref(
        key = "updatingFromCsHelp",
        default = false
    )

    override var inDeveloperMode: Boolean by booleanPref(
        key = "inDeveloperModeKey",
        default = false
    )

    override var isTabletConfigComplete: Boolean by booleanPref(
        key = "isTabletConfigCompleteKey",
        default = false
    )

    override var isTestServer: Boolean by booleanPref(
        key = "isTestServer",
        default = false
    )

    override var isUsbUpdateUnrestricted: Boolean by booleanPref(
        default = false,
        key = "isUsbUpdateUnrestricted"
    )

    override var screenBrightness: Float by floatPref(
        default = 1f,
        key = "screenBrightness"
    )

    /**
     * The default is evaluated once, when the object is constructed, so an unset key reads back
     * the construction time rather than the time of the read.
     */
    override var lastUserScreenTouch: LocalDateTime by clockPref(
        key = "lastUserScreenTouchKey",
        default = LocalDateTime.now()
    )

    /**
     * This value is not persisted; it holds the time this instance was created.
     */
    override val appBootCompleted = LocalDateTime.now()

    override var stalledReboot: Boolean by booleanPref(
        key = "stalledRebootKey",
        default = false
    )

    /**
     * Returns the meta-data bundle from this package's own application info, or null when none is
     * declared.
     */
    fun getSystemBundle(): Bundle? {
        val packageManager = context.packageManager
        val info = packageManager.getApplicationInfo(
            context.packageName,
            PackageManager.GET_META_DATA
        )
        return info.metaData
    }

    // Falls back to a fixed timestamp when the metadata value is missing or unreadable
    private fun getDefaultSystemTime(): Long {
        val systemBundle = getSystemBundle()
        // The elvis fallback applies to the whole try expression, so a null result and a caught
        // exception both end with the fixed timestamp.
        return try {
            // The value is read as a Float and truncated by toLong; the safe calls yield null only
            // when there is no meta-data bundle.
            val defaultSystemTime = systemBundle?.getFloat("defaultSystemTime")?.toLong()
            val logger = AppLog.getLogger("Settings")
            if (logger != null && logger.isInfoEnabled) {
                logger.info("defaultSystemTime is $defaultSystemTime")
            }
            defaultSystemTime
        } catch (error: Exception) {
            val logger = AppLog.getLogger("Settings")
            if (logger != null && logger.isErrorEnabled) {
                logger.error("unable to convert system time to Long", error)
                // The error listeners are notified only when error logging is enabled, because
                // this loop sits inside that check.
                AppLog.errorListeners.forEach { listener ->
                    listener("unable to convert system time to Long", error)
                }
            }
            null
        } ?: 1611596588000L
    }

    /**
     * getDefaultSystemTime runs while the object is being constructed, so the meta-data is read
     * once per instance.
     */
    override var cachedSystemMilliseconds: Long by longPref(
        default = getDefaultSystemTime(),
        key = "cachedSystemTime"
    )

    override var enableAppDowngrade: Boolean by booleanPref(
        key = "enableAppDowngradeKey",
        default = false
    )

    override var automaticUpgradeEnabled: Boolean by booleanPref(
        key = "automaticUpgradeEnabledKey",
        default = true,
    )

    override var pendingUpdateCurrentVersions: Map<String, String?> by gsonPref(
        key = "pendingUpdateCurrentVersionsKey",
        default = emptyMap()
    )


    override var consoleInfo: MachineInfo? by consoleInfoPref(
        key = "consoleInfoKey",
        default = null
    )

    override var machineInfo: DeviceSource? by machineInfoPref(key = "machineInfoKey")

    /**
     * When machineInfo is set, only its inner machineInfo is checked. For example, if machineInfo
     * is set with a null inner value and consoleInfo is set, the result is false. consoleInfo is
     * used only when machineInfo is null.
     */
    override val haveKnownSoftwareNumber: Boolean get() {
        return machineInfo?.let {
            it.machineInfo != null
        } ?: (consoleInfo != null)
    }

    override val machineSoftwareNumber: Int get() {
        // Falls through from the inner part number, to the console part number, to 0 when neither
        // is available.
        return machineInfo?.machineInfo?.partNumber ?: consoleInfo?.partNumber ?: 0
    }

    override val softwareNumber: Int get() {
        // Same fallback order as machineSoftwareNumber, but reads masterPartNumber from the outer
        // machineInfo.
        return machineInfo?.masterPartNumber ?: consoleInfo?.partNumber ?: 0
    }

    override var backupConsoleUUID: String by stringPref(key = "backupConsoleUUID")

    override var launcherDebug: Boolean by booleanPref(key = "launcherDebugKey", default = false)

    override var hasDeviceIdentifiedToAnalytics: Boolean by booleanPref(
        key = "deviceIdentifiedToAnalytics",
        default = false
    )

    override var updateErrors: List<String?> by gsonPref(
        default = emptyList(),
        key = "updateErrors"
    )

    override var lastUserInfo: UserInfo by gsonPref(
        key = "userInfo",
        default = UserInfo.DEFAULT
    )

    override var installedAppsInfoList: List<String> by gsonPref(
        key = "installedAppsInfo",
        default = emptyList()
    )

    override var legacyUpdateState: LegacyUpdatingConverter.LegacyInstallType by enumPref(
        key = "updateState",
        default = LegacyUpdatingConverter.LegacyInstallType.NotUpdating
    )

    /**
     * In Kotpref, true makes every property write use a synchronous commit instead of apply.
     */
    override val commitAllPropertiesByDefault: Boolean
        get() = true

    override val kotprefName: String
        get() = "eru-shared-prefs"

    /**
     * The arguments are positional here, default first and key second.
     */
    override var updateState: UpdateState by enumPref(
        UpdateState.NOT_UPDATING,
        "updateState2Key"
    )

    override var legacyUpdateResults: Map<LegacyUpdatingConverter.LegacyUpdateType, String> by gsonPref(
        key = "updateResultsKey",
        default = emptyMap()
    )

    /**
     * Changing this map in place is not saved by itself; only assigning the property goes through
     * the delegate's setter.
     */
    private var lastSentMillis: MutableMap<String, Long> by gsonPref(
        key = "lastSentMillis",
        default = mutableMapOf()
    )

    override var useUpdateFallback = false

    override val lastSentMillisMap: Map<String, Long> get() = lastSentMillis

    /**
     * Returns null when the key has never been stored.
     */
    override fun getValueInLastSentMillis(key: String): Long? = lastSentMillis[key]

    override fun putValueInLastSentMillis(key: String, value: Long): Long? {
        // put returns the previous value for the key, or null if there was none, and that is what
        // this method returns.
        val result = lastSentMillis.put(key, value)
        // The self-assignment sends the map through the delegate's setter, which is the step that
        // writes it to preferences.
        lastSentMillis = lastSentMillis
        return result
    }


    override fun toString(): String {
        return buildString {
            appendLine("Local Settings:")
            appendLine()
            // Only public declared properties are listed, so the private lastSentMillis is left
            // out. Each getter is called, so persisted values are read back at this point.
            this@LocalSettingsImpl::class.declaredMemberProperties
                .filter { it.visibility == KVisibility.PUBLIC }
                .forEach { member ->
                    appendLine("${member.name}: ${member.getter.call(this@LocalSettingsImpl)}")
                    appendLine()
                }
        }
    }

    override fun clearPreferences() {
        // Clears every key in the same file named by kotprefName. In-memory values such as
        // useUpdateFallback and appBootCompleted are not affected.
        context.getSharedPreferences(kotprefName, Context.MODE_PRIVATE).edit {
            clear()
        }
    }
}
