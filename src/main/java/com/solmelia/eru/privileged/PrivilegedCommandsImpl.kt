/*
 * Carries out device-level commands by writing platform settings and system properties and by
 * calling PackageManager, ActivityManager, UsbManager, AppOpsManager and the package installer
 * directly. Most commands are a single call. Package lookups go through packageInfo, so an unknown
 * package reads as not installed instead of throwing. uninstallApp is the one suspending command:
 * it turns the installer's broadcast result into a coroutine result, with a timeout. Apart from
 * the context, no state is kept between calls.
 */
package com.solmelia.eru.privileged

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.AppOpsManager
import android.app.PendingIntent
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.os.SystemProperties
import android.provider.Settings
import android.widget.Toast
import app.console.CONSOLE_APP_PACKAGE
import java.security.MessageDigest
import java.util.Locale
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import logging.LoggerFactory

/**
 * The privileged commands as a system app runs them, through the platform's own APIs and
 * settings.
 */
@SuppressLint("MissingPermission", "WrongConstant")
class PrivilegedCommandsImpl(private val context: Context) : PrivilegedCommands {
    /**
     * These getters ask the context again on every use; nothing is cached.
     */
    private val packageManager: PackageManager get() = context.packageManager
    private val resolver get() = context.contentResolver
    private val activityManager get() = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    private val usbManager get() = context.getSystemService(Context.USB_SERVICE) as UsbManager

    override fun setUserSetupComplete(complete: Boolean) {
        Settings.Secure.putInt(resolver, "user_setup_complete", if (complete) 1 else 0)
    }

    override fun setDeveloperOptionsDisabled() {
        Settings.Global.putInt(resolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0)
    }

    /**
     * An unset property counts as false.
     */
    override fun hasABUpdateEnabled(): Boolean = SystemProperties.getBoolean("ro.build.ab_update", false)

    override val installedPackages: MutableList<ApplicationInfo>
        get() = packageManager.getInstalledApplications(0)

    /**
     * Any exception is logged at info level and turned into false, so grantManifestPermissions
     * goes on with the next permission.
     */
    override fun setPackagePermissionEnabled(fqn: String, permission: String): Boolean = try {
        packageManager.grantRuntimePermission(fqn, permission, Process.myUserHandle())
        true
    } catch (e: Exception) {
        LoggerFactory.getLogger("Privileged")?.info("Could not grant $permission to $fqn: $e")
        false
    }

    /**
     * The enabled state is set first. The toast is posted to the main looper so that it can be
     * shown whichever thread calls this.
     */
    override fun setPackageEnabled(fqn: String, value: Boolean, displayToast: Boolean) {
        val state = if (value) PackageManager.COMPONENT_ENABLED_STATE_ENABLED else PackageManager.COMPONENT_ENABLED_STATE_DISABLED
        packageManager.setApplicationEnabledSetting(fqn, state, 0)
        if (displayToast) Handler(Looper.getMainLooper()).post {
            Toast.makeText(context, "$fqn ${if (value) "enabled" else "disabled"}", Toast.LENGTH_SHORT).show()
        }
    }

    @Suppress("DEPRECATION")
    override fun setNonMarketAppsEnabled(value: Boolean) {
        Settings.Secure.putInt(resolver, Settings.Secure.INSTALL_NON_MARKET_APPS, if (value) 1 else 0)
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the start comes from a non-activity context; a
     * package with no launch intent is skipped silently.
     */
    override fun launchPackage(fqn: String) {
        packageManager.getLaunchIntentForPackage(fqn)?.let {
            context.startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    /**
     * Works like launchPackage, with the text put in the MESSAGE_EXTRA extra of the launcher's
     * intent.
     */
    override fun launchLauncherWithMessage(message: String) {
        packageManager.getLaunchIntentForPackage(LAUNCHER_PACKAGE)?.let {
            context.startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(MESSAGE_EXTRA, message))
        }
    }

    /**
     * Force-stops CONSOLE_APP_PACKAGE through stopApp.
     */
    override fun wolfGoKillYourself() = stopApp(CONSOLE_APP_PACKAGE)

    override fun stopApp(fqn: String) {
        activityManager.forceStopPackage(fqn)
    }

    /**
     * With force, the package is force-stopped first so that the launch starts a fresh process;
     * without it, a running app is only brought forward.
     */
    override fun restartPackage(fqn: String, force: Boolean) {
        if (force) stopApp(fqn)
        launchPackage(fqn)
    }

    /**
     * Relies on packageInfo returning null for a missing package.
     */
    override fun getIsPackageInstalled(fqn: String): Boolean = packageInfo(fqn) != null

    /**
     * A missing package gives 0.
     */
    @Suppress("DEPRECATION")
    override fun apkVersionCode(fqn: String): Int = packageInfo(fqn)?.versionCode ?: 0

    /**
     * Only the first signature is hashed, and each digest byte becomes two lowercase hex digits
     * (bytes 0x0a, 0xff give "0aff"). A missing package or one with no signatures returns
     * UNKNOWN_MD5.
     */
    @Suppress("DEPRECATION")
    override fun getApkSignatureMd5(fqn: String): String? {
        val signature = packageInfo(fqn, PackageManager.GET_SIGNATURES)?.signatures?.firstOrNull()
            ?: return PrivilegedCommands.UNKNOWN_MD5
        return MessageDigest.getInstance("MD5").digest(signature.toByteArray()).joinToString("") { "%02x".format(it) }
    }

    override fun getFullVersion(fqn: String): String? = packageInfo(fqn)?.versionName

    /**
     * Keeps the part before the first hyphen, e.g. "2.4.1-rc3" gives "2.4.1"; an unknown package
     * or a missing version name gives an empty string.
     */
    override fun apkVersionName(fqn: String): String = getFullVersion(fqn)?.substringBefore('-') ?: ""

    /** Starts the uninstall and waits (at most [UNINSTALL_TIMEOUT_MS]) for the status the system sends to [UNINSTALL_ACTION]. */
    override suspend fun uninstallApp(fqn: String): Boolean {
        // A package that isn't installed counts as a failure, and no uninstall is started.
        if (!getIsPackageInstalled(fqn)) return false
        // If no result comes within UNINSTALL_TIMEOUT_MS (60 s), status is null and the call
        // returns false.
        val status = withTimeoutOrNull(UNINSTALL_TIMEOUT_MS) {
            suspendCancellableCoroutine<Int> { continuation ->
                val receiver = object : BroadcastReceiver() {
                    override fun onReceive(receiverContext: Context, intent: Intent) {
                        // The receiver removes itself on the first result, so a later broadcast is
                        // not handled.
                        context.unregisterReceiver(this)
                        continuation.resume(intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE))
                    }
                }
                context.registerReceiver(receiver, IntentFilter(UNINSTALL_ACTION))
                // On timeout or cancellation, the receiver is removed here instead.
                continuation.invokeOnCancellation { context.unregisterReceiver(receiver) }
                // setPackage keeps the broadcast inside this app; it must use the same action as
                // the filter registered above.
                val intent = Intent(UNINSTALL_ACTION).setPackage(context.packageName)
                // FLAG_MUTABLE lets the installer add EXTRA_STATUS to the intent; a missing status
                // reads as STATUS_FAILURE.
                packageManager.packageInstaller.uninstall(fqn, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE).intentSender)
            }
        }
        // Success needs both the installer's status and the package actually being gone.
        return status == PackageInstaller.STATUS_SUCCESS && !getIsPackageInstalled(fqn)
    }

    override fun grantNetworkSettings(fqn: String) {
        // An unknown package returns without doing anything.
        val uid = packageInfo(fqn)?.applicationInfo?.uid ?: return
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        appOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, uid, fqn, AppOpsManager.MODE_ALLOWED)
    }

    /**
     * The slot suffix of an A/B device, such as "_a"; empty when the property is unset.
     */
    override fun getCurrentPartition(): String = SystemProperties.get("ro.boot.slot_suffix", "")

    @Suppress("DEPRECATION")
    override fun setBluetoothEnabled(enabled: Boolean) {
        BluetoothAdapter.getDefaultAdapter()?.let { if (enabled) it.enable() else it.disable() }
    }

    /** Starts the console's touch watch service, where the system has one. */
    override fun startTouchWatchService() {
        val intent = Intent(TOUCH_WATCH_ACTION)
        packageManager.resolveService(intent, 0)?.serviceInfo?.let {
            context.startService(intent.setClassName(it.packageName, it.name))
        }
    }

    /**
     * Each permission the manifest lists is granted on its own. Failures are logged and skipped,
     * and no overall result is returned.
     */
    override fun grantManifestPermissions(packageName: String) {
        packageInfo(packageName, PackageManager.GET_PERMISSIONS)?.requestedPermissions?.forEach {
            setPackagePermissionEnabled(packageName, it)
        }
    }

    override fun grantUsbPermission(fqn: String, usbDevice: UsbDevice): Boolean = try {
        usbManager.grantPermission(usbDevice, fqn)
        true
    } catch (e: Exception) {
        LoggerFactory.getLogger("Privileged")?.info("Could not grant USB permission to $fqn: $e")
        false
    }

    /**
     * map calls every device before all checks the results, so each device is tried even after a
     * failure. The result is true only if each grant worked, and also true when no device is
     * attached.
     */
    override fun grantUsbPermission(fqn: String): Boolean =
        usbManager.deviceList.values.map { grantUsbPermission(fqn, it) }.all { it }

    /**
     * Changes only the JVM default locale and this context's resources; no system setting is
     * written here.
     */
    override fun setSystemLanguage(language: String) {
        val locale = parseLocale(language)
        Locale.setDefault(locale)
        val configuration = context.resources.configuration.apply { setLocale(locale) }
        @Suppress("DEPRECATION")
        context.resources.updateConfiguration(configuration, context.resources.displayMetrics)
    }

    override fun setImmersiveFull(packageName: String) {
        // Overwrites the whole policy_control value, so only the last package given stays
        // immersive.
        Settings.Global.putString(resolver, "policy_control", "immersive.full=$packageName")
    }

    /**
     * Reads 1 as on; a missing setting reads as off.
     */
    override var autoTimeUpdateEnabled: Boolean
        get() = Settings.Global.getInt(resolver, Settings.Global.AUTO_TIME, 0) == 1
        set(value) {
            Settings.Global.putInt(resolver, Settings.Global.AUTO_TIME, if (value) 1 else 0)
        }

    /** 0 to 1, kept by the system as 0 to 255. */
    override var screenBrightness: Float
        get() = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 255) / 255f
        set(value) {
            // The value is clamped to 0..1 and truncated, e.g. 0.5 becomes 127, which reads back
            // as about 0.498; an unset setting reads as 1.
            Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, (value.coerceIn(0f, 1f) * 255).toInt())
        }

    /**
     * Starts the service by its explicit class name within this app's package.
     */
    override fun startKeepWolfAliveService() {
        context.startService(Intent().setClassName(context, KEEP_WOLF_ALIVE_SERVICE))
    }

    override fun stopKeepWolfAliveService() {
        context.stopService(Intent().setClassName(context, KEEP_WOLF_ALIVE_SERVICE))
    }

    /**
     * Hyphens and underscores both split the value, e.g. "pt-BR" gives Locale("pt", "BR"). Four or
     * more parts throw IllegalArgumentException, which setSystemLanguage passes on.
     */
    fun parseLocale(value: String): java.util.Locale {
        val parts = value.replace('-', '_').split("_")
        return when (parts.size) {
            1 -> java.util.Locale(parts[0])
            2 -> java.util.Locale(parts[0], parts[1])
            3 -> java.util.Locale(parts[0], parts[1], parts[2])
            else -> throw IllegalArgumentException("Invalid locale: $value")
        }
    }

    /**
     * Only NameNotFoundException becomes null; any other failure still propagates.
     */
    private fun packageInfo(fqn: String, flags: Int = 0) = try {
        packageManager.getPackageInfo(fqn, flags)
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    companion object {
        const val LAUNCHER_PACKAGE = "com.solmelia.launcher"
        const val MESSAGE_EXTRA = "message"
        /**
         * The registered filter and the broadcast intent both use this action, so they must stay
         * matched.
         */
        const val UNINSTALL_ACTION = "com.solmelia.eru.UNINSTALL_RESULT"
        /**
         * The upper bound of uninstallApp's wait, in milliseconds.
         */
        const val UNINSTALL_TIMEOUT_MS = 60_000L
        const val TOUCH_WATCH_ACTION = "com.solmelia.eru.TOUCH_WATCH"
        const val KEEP_WOLF_ALIVE_SERVICE = "com.solmelia.eru.services.KeepTheWolfAliveService"
    }
}
