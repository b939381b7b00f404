/*
 * Console kinds as a plain enum; unlike ConsoleState, entries carry no numeric code.
 */
package com.solmelia.shire.fitpro.equipment.dataobjects

enum class ConsoleType {
    TREADMILL,
    INCLINE_TRAINER,
    ELLIPTICAL,
    BIKE,
    STRIDER,
    FREE_STRIDER,
    VERTICAL_ELLIPTICAL,
    SPIN_BIKE,
    ROWER,
    NONE,
}
