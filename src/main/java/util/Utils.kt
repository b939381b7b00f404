package util

import com.segment.analytics.Properties

/**
 * Keys go through toString, so non-string keys become text and a null key becomes "null".
 */
object Utils {
    /** The event's properties as Segment's own property map. */
    @JvmStatic
    fun toProperties(map: Map<*, *>): Properties = Properties().apply { map.forEach { (key, value) -> putValue(key.toString(), value) } }
}
