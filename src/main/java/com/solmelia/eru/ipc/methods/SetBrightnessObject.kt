/*
 * Holds a requested brightness value and whether it should be persisted.
 */
package com.solmelia.eru.ipc.methods

data class SetBrightnessObject(
    val Brightness: Float,
    val ShouldSaveBrightness: Boolean
)
