package com.solmelia.eru.services

/** The TV tuner board (TvTunerServiceImpl): its type, whether it is attached, and its update. */
interface TvTunerService {
    suspend fun getTunerType(): TvTunerType

    /**
     * This does not suspend, unlike getTunerType, so it can be called outside a coroutine.
     */
    fun isTvTunerAttached(): Boolean

    /** Flashes the tuner with the file at path; true when it reports success. */
    suspend fun updateTuner(path: String): Boolean
}
