/*
 * Console states carrying the integer codes they are read from; codes 15 to 19 are unassigned.
 */
package com.solmelia.shire.fitpro.equipment.dataobjects

enum class ConsoleState(val value: Int) {
    UNKNOWN(0),
    IDLE(1),
    RUNNING(2),
    PAUSE(3),
    RESULTS(4),
    DEBUG(5),
    LOG(6),
    MAINTENANCE(7),
    DMK(8),
    DEMO(9),
    WARM_UP(10),
    COOL_DOWN(11),
    SLEEP(12),
    RESUME(13),
    LOCKED(14),
    PAUSE_OVERRIDE(20),
    ;

    companion object {
        private val values: Map<Int, ConsoleState> by lazy {
            ConsoleState.values().map { it.value to it }.toMap()
        }

        /**
         * Map lookup by code; any unlisted value, such as 17 or -1, yields UNKNOWN instead of
         * null.
         */
        fun fromInt(value: Int) = values[value] ?: UNKNOWN
    }
}
