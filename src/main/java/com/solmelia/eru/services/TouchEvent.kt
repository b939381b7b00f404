/*
 * Holds a touch's x and y, stamped with the current local time by default.
 */
package com.solmelia.eru.services

import org.threeten.bp.LocalDateTime as Clock

public data class TouchEvent(
    val x: Float,
    val y: Float,
    val touchTime: Clock = Clock.now()
)
