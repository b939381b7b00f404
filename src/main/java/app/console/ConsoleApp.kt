package app.console

import android.app.ActivityManager
import android.content.Context
import android.content.Intent

/** The console app ("Wolf") that this app serves and asks for console data. */
const val CONSOLE_APP_PACKAGE = "com.solmelia.standalone"

/** The action of the console app's IPC service, which answers IpcObject messages. */
const val CONSOLE_IPC_ACTION = "com.solmelia.standalone.IPC_SERVICE"

/** The intent that binds the console app's IPC service. */
fun consoleServiceIntent(): Intent = Intent(CONSOLE_IPC_ACTION).setPackage(CONSOLE_APP_PACKAGE)

/** True while the console app has a running process. */
fun Context.isWolfRunning(): Boolean {
    val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    return activityManager.runningAppProcesses.orEmpty().any { it.processName == CONSOLE_APP_PACKAGE }
}

/** Neither the console app nor the saved settings could tell the console's info. */
class ConsoleInfoException(message: String) : Exception(message)
