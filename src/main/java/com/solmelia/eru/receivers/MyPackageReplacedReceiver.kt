/*
 * Runs after this app's package is replaced. It re-registers receivers (imported as
 * startEruServices), restarts the app package, converts legacy update files, and reopens whichever
 * screens LocalSettings says the update flow or CS Help needs. Everything runs inside runBlocking
 * on the delivering thread, so onReceive returns only after every step finishes. Of the settings
 * it reads, only updateFromCsHelp is cleared here.
 */
package com.solmelia.eru.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.di.ReceiverRegistrar.registerReceivers as startEruServices
import com.solmelia.eru.activity.CsHelpActivity
import com.solmelia.eru.activity.MainActivity
import com.solmelia.eru.activity.UpdateActivity
import com.solmelia.eru.privileged.PrivilegedCommands
import com.solmelia.eru.services.LocalSettings
import com.solmelia.eru.services.updates.UpdateState
import com.solmelia.eru.services.updates.legacy.LegacyUpdatingConverter
import kotlinx.coroutines.runBlocking
import logging.LoggerFactory
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class MyPackageReplacedReceiver : BroadcastReceiver(), KoinComponent {
    private val privCmds: PrivilegedCommands by lazy { get() }
    private val settings: LocalSettings by lazy { get() }
    private val legacy: LegacyUpdatingConverter by lazy { get() }

    override fun onReceive(context: Context?, intent: Intent?) {
        // With a null context nothing runs, including the restart and legacy conversion, which do
        // not themselves take the context.
        if (context != null) {
            runBlocking {
                LoggerFactory.getLogger("MyPackageReplaced")?.info("Received My Package Replaced")
                LoggerFactory.getLogger("MyPackageReplaced")?.info("Starting Eru services and timers")
                startEruServices(context, privCmds)

                privCmds.restartPackage("com.solmelia.eru", force = false)

                if (settings.legacyUpdateState == LegacyUpdatingConverter.LegacyInstallType.Eru) {
                    LoggerFactory.getLogger("MyPackageReplaced")?.info("Converting legacy update files")
                    legacy.convertLegacyUpdateFiles()
                }

                if (settings.updateState === UpdateState.ERU) {
                    LoggerFactory.getLogger("MyPackageReplaced")?.info("Just installed Eru, launching updates")

                    // For updates started from the dashboard, MainActivity is launched ahead of
                    // UpdateActivity.
                    if (settings.updatingFromDashboard) {
                        MainActivity.start(context)
                    }

                    UpdateActivity.start(context)
                }

                if (settings.updateFromCsHelp) {
                    LoggerFactory.getLogger("MyPackageReplaced")?.info("Eru just updated from CS, returning to CS Help")
                    // This flag is cleared before the activities start, so a later package
                    // replacement does not route back to CS Help.
                    settings.updateFromCsHelp = false

                    MainActivity.start(context)
                    // NEW_TASK is needed because a receiver's context is not an Activity.
                    // CLEAR_TOP reuses an existing CsHelpActivity and drops the activities above
                    // it.
                    val startActivityIntent = Intent(context.applicationContext, CsHelpActivity::class.java)
                    startActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(startActivityIntent)
                }
            }
        }
    }
}
