/*
 * Describes one snapshot of an update: its install type, its stage, whether it can be retried,
 * whether to launch standalone anyway, and the stage's progress with a subtitle.
 */
package com.solmelia.eru.services.updates

data class UpdateProgress(
    val install : InstallType = InstallType.NONE,
    val currentStage : Stage = Stage.NONE,
    val canRetry : Boolean = true,
    val launchStandaloneAnyway : Boolean = false,
    val currentStageProgress : Int = -1,
    val currentStageProgressSubtitle : String = "") {

    enum class Stage {
        PREPARING,
        CHECKING_AVAILABLE,
        COPYING_USB,
        PENDING_RESTART,
        DOWNLOADING,
        INSTALLING,
        UNNECESSARY,
        SUCCESSFUL,
        HAS_FAILURES,
        NONE,
    }

    enum class InstallType {
        APPS,
        BRAINBOARD,
        TV_TUNER,
        SYSTEM,
        NONE,
    }
}
