/*
 * Schedules an hourly wake-up alarm that broadcasts to StandaloneBounceReceiver, unless a matching
 * PendingIntent already exists. Because of that check, repeated calls do not stack alarms.
 */
@file:JvmName("StandaloneBounceReceiverKt")

package com.solmelia.eru.receivers

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.SystemClock

fun scheduleBounceTimerIfNotRunning(context: Context) {
    // Both lookups use this explicit intent with request code 0, so the FLAG_NO_CREATE probe
    // matches the PendingIntent that the scheduling call creates.
    val bounceReceiverIntent = Intent(context, StandaloneBounceReceiver::class.java)
    // an existing PendingIntent means the alarm is already scheduled
    val bounceAlive =
        PendingIntent.getBroadcast(
            context,
            0,
            bounceReceiverIntent,
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE,
        ) != null

    if (bounceAlive) {
        return
    }
    val alarm =
        context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    val pendingIntent =
        PendingIntent.getBroadcast(
            context,
            0,
            bounceReceiverIntent,
            PendingIntent.FLAG_IMMUTABLE,
        )
    // The alarm first fires one hour from now, then hourly on elapsed time, and it wakes the
    // device. Called at 01:10, it fires at 02:10, which passes the receiver's hour-2 check.
    alarm.setRepeating(
        AlarmManager.ELAPSED_REALTIME_WAKEUP,
        SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR,
        AlarmManager.INTERVAL_HOUR,
        pendingIntent,
    )
}
