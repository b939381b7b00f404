/*
 * Brand names as a plain enum; NONE comes first, so its ordinal is zero.
 */
package com.solmelia.shire.fitpro.equipment.dataobjects

enum class Manufacturer {
    NONE,
    ICON,
    FREEMOTION,
    PROFORM,
    NORDICTRACK,
    WEIDER,
    HEALTHRIDER,
    REEBOK,
    WORKOUTWAREHOUSE,
    WESLO,
    UTS,
    RIP60,
    GOLDSGYM,
    IFIT,
    ALTRA, SEARS
}
