/*
 * Gathers app package versions, the build and A/B slot, and the Wi-Fi MAC and IPv4 address into
 * one VersionInfo. getVersionsWithConsoleInfo first runs getVersions. It then adds the tuner
 * version and console part numbers, which need suspending calls. Console failures do not abort the
 * result; tuner failures are not caught.
 */
package com.solmelia.eru.util

import android.net.wifi.WifiManager
import android.os.Build
import app.deviceadmin.DeviceInfoProvider
import com.solmelia.eru.ipc.clients.GetConsoleInfo
import com.solmelia.eru.privileged.PrivilegedCommands
import com.solmelia.eru.services.TvTunerService
import updatecheck.PlatformVersionProvider

object VersionInfoFactory {

    @Suppress("DEPRECATION")
    fun getVersions(platformVersion: PlatformVersionProvider, wifiManager: WifiManager, privCmds: PrivilegedCommands): VersionInfo {
        val info = VersionInfo()
        // The provider must also implement DeviceInfoProvider, or this cast throws
        // ClassCastException.
        info.eruVersion = (platformVersion as DeviceInfoProvider).getFullVersion("com.solmelia.eru")
        info.launcherVersion = platformVersion.getFullVersion("com.solmelia.launcher")
        info.webviewVersion = platformVersion.getFullVersion("com.android.webview")
        info.wolfVersion = platformVersion.getFullVersion("com.solmelia.standalone")
        // The trailing newline puts the slot on its own line. Without A/B updates, the string
        // still ends with it.
        info.systemVersion = "Internal: ${Build.VERSION.INCREMENTAL}\nDisplay: ${Build.DISPLAY}" + "\n"
        if (privCmds.hasABUpdateEnabled()) {
            info.systemVersion += "Slot: ${privCmds.getCurrentPartition()}"
        }

        try {
            info.macAddress = wifiManager.connectionInfo.macAddress
        } catch (se: SecurityException) {
            info.macAddress = "Permission Required"
        }
        // The address is packed with the first octet in the lowest byte
        val ip = wifiManager.connectionInfo.ipAddress
        info.ipAddress = String.format(
            "%d.%d.%d.%d",
            ip and 0xff,
            ip shr 8 and 0xff,
            ip shr 16 and 0xff,
            ip shr 24 and 0xff
        )
        return info
    }

    suspend fun getVersionsWithConsoleInfo(platformVersion: PlatformVersionProvider, wifiManager: WifiManager, getConsoleInfo: GetConsoleInfo, tvTunerService: TvTunerService, privCmds: PrivilegedCommands): VersionInfo {
        val info = getVersions(platformVersion, wifiManager, privCmds)
        // An exception from the tuner service is not caught here and propagates to the caller.
        val tvTunerType = tvTunerService.getTunerType().toString()
        // The tuner type's first letter (D for domestic, ...) is appended to the tuner version.
        info.tvTunerVersion = (platformVersion as DeviceInfoProvider).getTunerVersion() + tvTunerType.take(1)

        try {
            val cInfo = getConsoleInfo.getInfo()
            info.softwareNumber = cInfo.partNumber
            // This falls back to the console's own part number when machineInfo is missing or its
            // part number is null.
            info.connectedMachineNumber = cInfo.machineInfo?.partNumber ?: cInfo.partNumber
            info.brainboardVersion = platformVersion.describeConsoleType()
        } catch (t: Throwable) {
            info.brainboardVersion = "UNKNOWN"
            info.softwareNumber = 0
        }
        return info
    }

}
