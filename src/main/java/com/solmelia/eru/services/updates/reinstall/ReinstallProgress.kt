/*
 * Immutable snapshot of the reinstall stage, its percent and subtitle; the defaults mean no stage,
 * with progress at -1.
 */
package com.solmelia.eru.services.updates.reinstall

data class ReinstallProgress(
    val currentStage : Stage = Stage.NONE,
    val currentStageProgress : Int = -1,
    val currentStageProgressSubtitle : String = "") {

    enum class Stage {
        UNINSTALLING,
        CHECKING,
        DOWNLOADING,
        INSTALLING,
        NONE
    }
}
