package timing

import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId

/** Milliseconds since the epoch of this wall-clock time in the device's zone. */
fun LocalDateTime.toMillis(): Long = atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
