/*
 * Snapshot of a reset run: stage, percent (-1 when unset) and subtitle text.
 */
package com.solmelia.eru.services

data class ResetEruProgress(
        val currentStage: Stage = Stage.NONE,
        val currentStageProgress: Int = -1,
        val currentStageProgressSubtitle: String = ""
) {
    enum class Stage {
        CHECKING,
        DOWNLOADING,
        INSTALLING,
        RESETTING,
        NONE
    }
}
