/*
 * Device kinds, each tied to a one-byte id, with parse mapping a received byte back to its entry;
 * ids leave gaps and are not in declaration order, so lookup scans entries instead of indexing by
 * ordinal.
 */
package com.solmelia.shire.fitpro.equipment.dataobjects

enum class Device(
    val id: Byte,
) {
    NONE(0),
    MULTIPLE_DEVICES(1),
    MAIN(2),
    PORTAL(3),
    TREADMILL(4),
    INCLINE_TRAINER(5),
    ELLIPTICAL(6),
    FITNESS_BIKE(7),
    SPIN_BIKE(8),
    VERTICAL_ELLIPTICAL(9),
    VIBRATION(10),
    STAIR_CLIMBER(11),
    SKIER(12),
    FITNESS_WEIGHT_MACHINE(13),
    DOUBLE_STACK_WEIGHT_MACHINE(14),
    DUMBBELL_WEIGHT_HOLDER(15),
    SINGLE_JOIN_PLATE_WEIGHT_MACHINE(16),
    DOUBLE_JOIN_PLATE_WEIGHT_MACHINE(17),
    FREE_OLYMPIC_WEIGHT_MACHINE(18),
    FREE_STRIDER(19),
    ROWER(20),
    AUDIO_CONTROL(48),
    BIKE_POWER(49),
    BIKE_SPEED_AND_CADENCE(50),
    BLOOD_PRESSURE(51),
    ENVIRONMENT(52),
    FITNESS_EQUIPMENT_DEVICE(53),
    GEOCACHE(54),
    HEART_RATE_MONITOR(55),
    LIGHT_ELECTRIC_VEHICLE(56),
    MULTI_SPORT_SPEED_DISTANCE(57),
    /**
     * Ids 40 and 41 sit below the 48 to 57 block declared above them, so declaration order does
     * not follow id order.
     */
    STRIDE_BASED_SPEED_DISTANCE(40),
    WEIGHT_SCALE(41),
    AUDIO(64),
    SPEED(65),
    GRADE(66),
    WATTS(67),
    TORQUE(68),
    RESISTANCE(69),
    PULSE(70),
    KEY_PRESS(71),
    BIKE_GEAR(72),
    STRIDE(73),
    FAN(74),
    SAFETY(75),
    MODE(76),
    DISTANCE(77),
    USER_TIME(78),
    USER_DATA(79),
    WORKOUT_CONTROL(81),
    REPS(83),
    BURN_RATE(84),
    ;

    companion object {
        /**
         * Linear search over every entry; an unassigned byte such as 21 throws
         * IllegalArgumentException with no message instead of returning NONE.
         */
        fun parse(code: Byte): Device =
            values().find { it.id == code } ?: throw IllegalArgumentException()
    }
}
