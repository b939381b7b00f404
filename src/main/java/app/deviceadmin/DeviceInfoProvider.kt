/*
 * Answers platform version queries by delegating to injected clients. Package versions come from
 * the privileged command channel. The console description combines console info with USB device
 * checks, and the tuner version comes from its IPC client. Several absent or failed values become
 * fixed placeholder strings instead of errors.
 */
package app.deviceadmin

import app.console.ConsoleInfoException

import com.solmelia.eru.ipc.clients.GetConsoleInfo
import com.solmelia.eru.ipc.clients.GetTVTunerVersion
import com.solmelia.eru.privileged.PrivilegedCommands

import app.core.DeviceInfoSource

import logging.LoggerFactory as L

import updatecheck.PlatformVersionProvider

import usb.UsbManager2

class DeviceInfoProvider(
    private val commands: PrivilegedCommands,
    private val getConsoleInfo: GetConsoleInfo,
    private val deviceInfo: DeviceInfoSource,
    private val usbManager: UsbManager2,
    private val getTVTunerVersion: GetTVTunerVersion,
) : PlatformVersionProvider {
    /**
     * A null version from the command channel becomes the literal "package-not-installed".
     */
    override fun getFullVersion(fqn: String): String = commands.getFullVersion(fqn) ?: "package-not-installed"

    override suspend fun describeConsoleType(): String {
        val console = try {
            getConsoleInfo.getInfo().machineInfo
        } catch (ex: ConsoleInfoException) {
            // Only ConsoleInfoException is caught: it is logged and the method returns "UNKNOWN
            // TYPE" early, before any USB checks run.
            return "UNKNOWN TYPE".also { L.error("DeviceAdmin") { "Error getting console info: $ex"} }
        }
        val connectable = usbManager.hasConnectableDevice()
        // Branch order matters. A connectable USB device wins even when console is null, so "In
        // Bootloader" beats "Detached". With a FitPro device, library version 3 and build 12 yield
        // "3.12".
        return when {
            connectable -> "In Bootloader"
            console == null -> "Detached"
            usbManager.hasFitProDevice() -> "${console.masterLibraryVersion}.${console.masterLibraryBuild}"
            usbManager.hasClaimableDevice() -> console.firmwareVersion
            else -> "UNKNOWN TYPE"
        }
    }

    override fun getDeviceName() = deviceInfo.osIncremental
    /**
     * A blank version, including one made only of whitespace, is reported as "Not Connected".
     */
    override suspend fun getTunerVersion() = getTVTunerVersion.getVersion().version.let { if (it.isBlank()) "Not Connected" else it }
}
