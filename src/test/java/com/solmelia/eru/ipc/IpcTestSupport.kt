package com.solmelia.eru.ipc

import android.app.ActivityManager
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.os.Looper
import android.os.Messenger
import app.console.CONSOLE_APP_PACKAGE
import app.console.consoleServiceIntent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.console.ConsoleAppStandIn

/** Binds the stand-in console app for the app's console-service intent and reports it running. */
fun ConsoleAppStandIn.install(): ConsoleAppStandIn = also { installConsoleApp(messenger) }

/** Binds [messenger] as the console app's IPC service and reports the console app running. */
fun installConsoleApp(messenger: Messenger) {
    val app: Application = RuntimeEnvironment.getApplication()
    // Whoever binds consoleServiceIntent() gets this messenger's binder.
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
        consoleServiceIntent(), ComponentName(CONSOLE_APP_PACKAGE, "IpcService"), messenger.binder
    )
    val activityManager = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    // Replaces the running-process list with just the console app, so a check for its process
    // finds it.
    shadowOf(activityManager).setProcesses(listOf(ActivityManager.RunningAppProcessInfo().apply { processName = CONSOLE_APP_PACKAGE }))
}

/**
 * Runs a suspending call off the main thread while the main looper runs the service connection
 * and the Messenger replies, as a device would.
 */
fun <T> whileLooping(block: suspend () -> T): T {
    // Runs on IO so the main thread stays free to idle the looper that delivers the replies.
    val result = GlobalScope.async(Dispatchers.IO) { block() }
    // Looping stops after 15 s; after that await waits with the main looper no longer idled.
    val deadline = System.currentTimeMillis() + 15_000
    while (!result.isCompleted && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        // A short pause between looper passes.
        Thread.sleep(5)
    }
    return runBlocking { result.await() }
}
