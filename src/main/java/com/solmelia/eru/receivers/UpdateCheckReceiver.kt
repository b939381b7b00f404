package com.solmelia.eru.receivers

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import logging.AppLog

fun scheduleUpdateCheck(context: Context, delay: Long = AlarmManager.INTERVAL_HOUR) {
    AppLog.getLogger("IdleUpdateCheck")?.takeIf { it.isInfoEnabled }
        ?.info("Scheduling idle update check if not scheduled")
    val updateCheckIntent = Intent(context, UpdateCheckReceiver::class.java)
    if (PendingIntent.getBroadcast(
            context, 0, updateCheckIntent,
            PendingIntent.FLAG_NO_CREATE
        ) != null
    ) {
        return
    }
    AppLog.getLogger("IdleUpdateCheck")?.takeIf { it.isInfoEnabled }
        ?.info("Scheduling idle update check in an hour")
    val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    val updateCheckPendingIntent = PendingIntent.getBroadcast(
        context, 0, updateCheckIntent, 0
    )
    alarmManager.setInexactRepeating(
        AlarmManager.ELAPSED_REALTIME_WAKEUP,
        SystemClock.elapsedRealtime() + delay, delay, updateCheckPendingIntent
    )
}
