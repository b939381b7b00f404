package com.solmelia.eru.receivers

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
import android.content.Context

/** True while one of this app's screens is shown (its process runs in the foreground). */
fun isEruInForeground(context: Context): Boolean {
    val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    // runningAppProcesses may be null, and orEmpty makes that count as not in the foreground. Only
    // a process named after the package counts.
    return activityManager.runningAppProcesses.orEmpty()
        .any { it.processName == context.packageName && it.importance == IMPORTANCE_FOREGROUND }
}

fun Context.isInForeground(): Boolean = isEruInForeground(this)
