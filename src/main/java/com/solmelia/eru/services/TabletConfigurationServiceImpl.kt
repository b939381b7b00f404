/*
 * Applies device-level tablet settings through PrivilegedCommands and works out the device's mode
 * from LocalSettings, the vault config directory and attached USB devices. toggleDevMode ties the
 * parts together. It flips the stored developer-mode flag, then sets the user-setup flag, the
 * built-in apps and the launcher choice from the new value. It then reports the change to
 * analytics and broadcasts the launcher debug setting. basicSetup stands apart and applies a fixed
 * set of system settings.
 */
package com.solmelia.eru.services

import analytics2.RecoveryCallbacks as Analytics
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import com.solmelia.eru.privileged.PrivilegedCommands
import java.io.File
import logging.logDebug
import logging.logError
import logging.logInfo
import org.koin.core.component.KoinComponent
import usb.UsbManager2

class TabletConfigurationServiceImpl(
    private val localSettings: LocalSettings,
    private val privCmds: PrivilegedCommands,
    private val buildInfo: BuildInfo,
    private val analytics: Analytics,
    private val usbManager: UsbManager2,
    private val context: Context
): TabletConfigurationService, KoinComponent {

    /**
     * toggleBuiltInAppsEnabled passes every entry here to setPackageEnabled, whether or not it is
     * installed on the build.
     */
    override val builtInPackages = arrayOf(
        "com.android.calendar",
        "com.android.providers.calendar",
        "com.android.browser",
        "com.android.calculator2",
        "com.android.camera2",
        "com.mediatek.camera",
        "com.mediatek.emcamera",
        "com.android.deskclock",
        "com.android.providers.downloads.ui",
        "com.android.email",
        "com.android.music",
        "com.android.soundrecorder",
        "com.android.exchange",
        "com.android.mms",
        "com.android.gallery3d",
        "com.android.voicedialer",
        "com.android.dialer",
        "com.android.contacts",
        "com.android.gesture.builder",
        "com.cyanogenmod.filemanager",
        "com.android.quicksearchbox",
        "com.example.android.apis",
        "com.android.customlocale2",
        "com.android.development_settings",
        "com.android.settings",
        "com.genymotion.superuser",
        "com.android.development",
        "com.estrongs.android.pop",
        "com.svox.pico",
        "jp.co.omronsoft.openwnn",
        "com.android.documentsui",
        "com.mediatek.filemanager",
        "com.android.mtp",
        "com.antutu.ABenchMark",
    )

    /**
     * The File is rebuilt on each access, so exists and listFiles each see the directory's current
     * state.
     */
    private val file: File get() = File(VAULT_CONFIG_PATH)

    private companion object {
        // Used with matches, so the whole name must fit: vault.json, mirror.json,
        // strength_mirror.json and vault-2.json match, but myvault.json and vault.json.bak do not.
        private const val VAULT_FILE_REGEX =
            "((vault)|((strength)?[_-]?mirror))([_-]?([A-Za-z0-9]+)?)?\\.json\$"

        @SuppressLint("SdCardPath")
        private const val VAULT_CONFIG_PATH = "/sdcard/.wolfConfig/"

        private const val LAUNCHER_DEBUG_INTENT = "com.solmelia.launcher.DEBUG_STATE"
        private const val LAUNCHER_DEBUG_KEY = "debug"
    }

    /**
     * The settings are written in a fixed order with no error handling, so an exception from one
     * call skips the calls after it.
     */
    override fun basicSetup() {
        logInfo("Configuration") { "Performing Basic Setup" }
        privCmds.setImmersiveFull("*")
        privCmds.screenBrightness = localSettings.screenBrightness
        privCmds.setBluetoothEnabled(true)
        privCmds.autoTimeUpdateEnabled = true
        privCmds.setNonMarketAppsEnabled(true)
    }

    /**
     * This is true only when both machineInfo levels exist and masterPartNumber differs from the
     * nested partNumber; a null outer machineInfo gives false.
     */
    override val isConnectedHeadless: Boolean
        get() = localSettings.machineInfo?.let { machineInfo ->
            machineInfo.machineInfo != null &&
                    machineInfo.masterPartNumber != machineInfo.machineInfo?.partNumber
        } ?: false

    override val isStandaloneDevice: Boolean
        get() {
            // Since && binds tighter than ||, this reads (vault file || no known software number)
            // && no attachable && no connectable USB device; for example, vault.json with a
            // connectable device attached still gives false.
            return try {
                // Without a vault config file, a known software number rules out standalone mode
                (file.exists() && file.listFiles().any {
                    it.name.matches(VAULT_FILE_REGEX.toRegex())
                } || !localSettings.haveKnownSoftwareNumber) &&
                        !usbManager.hasAttachableDevice() &&
                        !usbManager.hasConnectableDevice()

            } catch (e: Exception) {
                // This catches every exception, including the one thrown when listFiles returns
                // null for a path that is not a readable directory, and reports the device as not
                // standalone.
                logError("Configuration", e) { "Error checking for vault config file" }
                false
            }
        }

    override fun toggleBuiltInAppsEnabled(isEnabled: Boolean) {
        // A failing package ends the loop: earlier packages keep the new state, later ones stay
        // unchanged, and the error is logged only at debug level.
        try {
            logInfo("Configuration") { "Setting BuiltIn Apps to $isEnabled" }
            builtInPackages.forEach {
                privCmds.setPackageEnabled(it, isEnabled)
            }
        } catch (e: Exception) {
            logDebug("Configuration") { e.message.toString() }
        }
    }

    override fun toggleDevLauncherEnabled(isEnabled: Boolean) {
        // Disabling swaps launchers only when the solmelia launcher is installed; otherwise the
        // stock launcher is enabled, so one launcher is left on.
        val androidLauncherPackage = if (buildInfo.isBCM) {
            "com.android.launcher"
        } else "com.android.launcher3"

        val iFitLauncherPackage = "com.solmelia.launcher"

        val isiFitLauncherPackageInstalled = privCmds.getIsPackageInstalled(iFitLauncherPackage)

        if (isEnabled) {
            privCmds.setPackageEnabled(androidLauncherPackage, true)
            privCmds.setPackageEnabled(iFitLauncherPackage, false)
        } else {
            if (isiFitLauncherPackageInstalled) {
                privCmds.setPackageEnabled(iFitLauncherPackage, true)
                privCmds.setPackageEnabled(androidLauncherPackage, false)
            } else {
                privCmds.setPackageEnabled(androidLauncherPackage, true)
            }
        }
    }

    override fun toggleDevMode() {
        // The flag is flipped first, and every step below reads the new value; calling the helpers
        // before this line would apply the old mode.
        localSettings.inDeveloperMode = !localSettings.inDeveloperMode

        logInfo("Configuration") { "Toggling Developer Mode to ${localSettings.inDeveloperMode}" }
        privCmds.setUserSetupComplete(localSettings.inDeveloperMode)
        toggleBuiltInAppsEnabled(localSettings.inDeveloperMode)
        toggleDevLauncherEnabled(localSettings.inDeveloperMode)

        if (localSettings.inDeveloperMode) {
            analytics.reportEnteredPrivilegedMode()
            analytics.track("Entered Privileged Mode")
        } else {
            analytics.reportExitedPrivilegedMode()
            analytics.track("Exited Privileged Mode")

            logInfo("DeviceAdmin") { "Launching WOLF" }
            privCmds.launchPackage("com.solmelia.standalone")
        }

        // The broadcast is sent in both directions and carries launcherDebug, which this method
        // does not change, rather than the developer-mode flag.
        val intent = Intent(LAUNCHER_DEBUG_INTENT)
        intent.putExtra(LAUNCHER_DEBUG_KEY, localSettings.launcherDebug)
        context.sendBroadcast(intent)
    }
}
