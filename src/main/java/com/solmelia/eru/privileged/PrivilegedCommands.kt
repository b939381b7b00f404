package com.solmelia.eru.privileged

import android.content.pm.ApplicationInfo
import android.hardware.usb.UsbDevice

/**
 * Commands that can be executed that require privileged permissions
 */
interface PrivilegedCommands {

    /**
     * Simply sets the user setup completed state.
     */
    fun setUserSetupComplete(complete: Boolean)

    /**
     * Programmatically disables developer options
     */
    fun setDeveloperOptionsDisabled()

    /**
     * Determines if A/B updates are enabled.
     */
    fun hasABUpdateEnabled(): Boolean

    /**
     * Gets a list of the currently installed packages.
     */
    val installedPackages: MutableList<ApplicationInfo>

    /**
     * Sets permission for a package privilege.
     *
     * @param fqn The PackageName of the process to grant
     * @param permission The privilege as a string.  You can use `android.Manifest.permission_group`
     * after you import it
     * @return true on success; otherwise returns false
     */
    fun setPackagePermissionEnabled(fqn: String, permission: String): Boolean

    /**
     * Will enable or disable a package that is installed on the device.
     *
     * @param fqn The name of the package to use
     * @param value True to enable, False to hide/disable.
     * @param displayToast if true, a toast will be displayed to the user
     */
    fun setPackageEnabled(fqn: String, value: Boolean = true, displayToast: Boolean = true)

    /**
     * Enables or disables installing apps from outside the market.
     */
    fun setNonMarketAppsEnabled(value: Boolean)

    /**
     * Will launch the provided app package.
     */
    fun launchPackage(fqn: String)

    /**
     * Launches the launcher with the provided message.
     */
    fun launchLauncherWithMessage(message: String)

    /**
     * Kills wolf go.
     */
    fun wolfGoKillYourself()

    /**
     * Check if the provided process is installed.
     */
    fun getIsPackageInstalled(fqn: String): Boolean

    /**
     * Gets the application's version code for the provided package.
     */
    fun apkVersionCode(fqn: String): Int

    /**
     * Gets the MD5 of the signature of the provided package.
     */
    fun getApkSignatureMd5(fqn: String): String?

    /**
     * Gets the application's full version (eg. 5.2.3-prod) for the provided package.
     */
    fun getFullVersion(fqn: String): String?

    /**
     * Gets the application's version name for the provided package.
     */
    fun apkVersionName(fqn: String): String

    /**
     * Attempts to remove an app.  Returns true if it was uninstalled; otherwise false
     */
    suspend fun uninstallApp(fqn: String): Boolean

    /**
     * Will grant access to read/write settings with the provided app's package name.
     */
    fun grantNetworkSettings(fqn: String)

    /**
     * Will get the current partition of the boot loader.
     */
    fun getCurrentPartition(): String

    /**
     * Will enable/disable bluetooth.
     */
    fun setBluetoothEnabled(enabled: Boolean)

    /**
     * Starts the touch watch service.
     */
    fun startTouchWatchService()

    /**
     * Will grant all possible user app permissions
     */
    fun grantManifestPermissions(packageName: String)

    /**
     * Will grant permission to any usb device.
     */
    fun grantUsbPermission(fqn: String, usbDevice: UsbDevice): Boolean

    /**
     * Will grant permission to any usb device.
     */
    fun grantUsbPermission(fqn: String): Boolean

    /**
     * Set the system language
     */
    fun setSystemLanguage(language: String)

    /**
     * Sets full immersive mode for the provided package
     */
    fun setImmersiveFull(packageName: String)

    /**
     * Whether the system time is updated automatically.
     */
    var autoTimeUpdateEnabled: Boolean

    /**
     * Force the screen brightness to be at this setting.
     */
    var screenBrightness: Float

    /**
     * Stops the provided app package.
     */
    fun stopApp(fqn: String)

    /**
     * Stops the provided app package when forced, then launches it again.
     */
    fun restartPackage(fqn: String, force: Boolean)

    /**
     * Kick off the service that keeps wolf alive
     */
    fun startKeepWolfAliveService()

    /**
     * Stop the service that keeps wolf alive
     */
    fun stopKeepWolfAliveService()

    /**
     * UNKNOWN_MD5 is the text returned in place of a signature MD5 when the signature is unknown.
     * Compare against this constant, not a literal, so callers keep matching if the text changes.
     */
    companion object {
        /**
         * MD5 value used when the signature is unknown.
         */
        const val UNKNOWN_MD5 = "UNKNOWN"
    }
}
