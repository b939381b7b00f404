package com.solmelia.eru.services

/** The tuner model: domestic, international, or not known (no tuner, or another model). */
enum class TvTunerType {
    DOMESTIC,
    INTERNATIONAL,
    /**
     * UNKNOWN covers both a missing tuner and an unrecognised model.
     */
    UNKNOWN,
}
