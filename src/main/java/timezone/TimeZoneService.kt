package timezone

import android.app.AlarmManager

/** Sets the device's time zone, as the console app asks over IPC. */
class TimeZoneService(private val alarmManager: AlarmManager) {
    /**
     * [timezone] is an IANA id such as "America/Denver"; [utcOffset] is the console app's offset
     * for it, which the id already fixes.
     */
    fun applyTimeZone(timezone: String, utcOffset: Int) {
        // Only the id reaches the system; setTimeZone needs the SET_TIME_ZONE permission.
        alarmManager.setTimeZone(timezone)
    }
}
