package com.solmelia.eru.services

import android.app.ActivityManager
import android.content.Context
import com.solmelia.eru.activity.RecoveryActivity
import com.solmelia.eru.services.updates.UpdateState
import org.koin.core.context.GlobalContext

/* What the watchdog (KeepTheWolfAliveService) leaves alone: an update or a main-board recovery under way. */

/** An update is being installed (the saved update state is not NOT_UPDATING). */
fun isUpdating(context: Context): Boolean =
    GlobalContext.get().get<LocalSettings>().updateState != UpdateState.NOT_UPDATING

/** The recovery screen is open in one of this app's tasks. */
fun isRecovering(context: Context): Boolean {
    // appTasks lists only this app's tasks.
    val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    // Only each task's top activity is compared, so a recovery screen under another screen is not
    // seen. A task with no top activity does not count.
    return activityManager.appTasks.any { it.taskInfo.topActivity?.className == RecoveryActivity::class.java.name }
}
