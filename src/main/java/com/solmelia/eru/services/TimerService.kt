/*
 * Runs delayed blocks by key, each on its own java.util.Timer held in a synchronized map. An entry
 * stays from scheduling until its block finishes or cancelTimer removes it.
 */
package com.solmelia.eru.services

import java.util.Collections
import java.util.Timer
import java.util.TimerTask
import logging.logInfo

open class TimerService {

    open val timerMap: MutableMap<String, Timer> = Collections.synchronizedMap(mutableMapOf())

    fun cancelTimer(key: String) {
        logInfo("Timer") { "Cancelling timer with key: $key" }
        timerMap[key]?.cancel()
        timerMap.remove(key)
    }

    /**
     * Reusing a key cancels the earlier timer of that key, so only the newest block fires.
     */
    fun startTimerwithTimeout(
        key: String,
        timeout: Long,
        block: () -> Unit
    ) {
        logInfo("Timer") { "Creating timer with key: $key" }
        timerMap[key]?.cancel()
        timerMap[key] = Timer()
        timerMap[key]?.schedule(
            object : TimerTask() {
                override fun run() {
                    block()
                    // This line runs only if block returns normally; if block throws, the entry
                    // stays in timerMap.
                    cancelTimer(key)
                }
            },
            timeout
        )
    }
}
