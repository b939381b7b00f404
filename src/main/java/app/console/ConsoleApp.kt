package app.console

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import app.machine.DeviceSource

/** The console app ("Wolf") that this app serves and asks for console data. */
const val CONSOLE_APP_PACKAGE = "com.solmelia.standalone"

/** The action of the console app's IPC service, which answers IpcObject messages. */
const val CONSOLE_IPC_ACTION = "com.solmelia.standalone.IPC_SERVICE"

/** The intent that binds the console app's IPC service. */
fun consoleServiceIntent(): Intent = Intent(CONSOLE_IPC_ACTION).setPackage(CONSOLE_APP_PACKAGE)

/** True while the console app has a running process. */
fun Context.isWolfRunning(): Boolean {
    val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    // A null process list counts as not running, and only a process named exactly the package
    // matches, not one whose name adds a suffix after a colon.
    return activityManager.runningAppProcesses.orEmpty().any { it.processName == CONSOLE_APP_PACKAGE }
}

/** Neither the console app nor the saved settings could tell the console's info. */
class ConsoleInfoException(message: String) : Exception(message)

/** The console's master part number and, when known, the machine attached to it. */
fun buildDeviceRecord(source: DeviceSource): MinimumConsoleInfo {
    // Without machine info the record carries only the master part number and a null attached
    // entry.
    val aux = source.machineInfo?.let { m ->
        AttachedMachineInfo(
            m.partNumber,
            m.masterLibraryVersion,
            m.masterLibraryBuild,
            m.firmwareVersion,
            m.brainboardSerialNumber,
        )
    }
    return MinimumConsoleInfo(source.masterPartNumber, aux)
}
