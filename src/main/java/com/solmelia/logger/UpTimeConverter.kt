/*
 * Logback converter printing milliseconds since device boot, deep sleep included, ignoring the
 * event's own data.
 */
package com.solmelia.logger

import android.os.SystemClock
import ch.qos.logback.classic.pattern.ClassicConverter
import ch.qos.logback.classic.spi.ILoggingEvent

class UpTimeConverter : ClassicConverter() {
    override fun convert(event: ILoggingEvent): String = SystemClock.elapsedRealtime().toString()
}
