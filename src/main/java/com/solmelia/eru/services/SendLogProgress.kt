/*
 * Same shape as reset progress, for log uploads, with UPLOADING and NONE stages.
 */
package com.solmelia.eru.services

data class SendLogProgress(
        val currentStage: Stage = Stage.NONE,
        val currentStageProgress: Int = -1,
        val currentStageProgressSubtitle: String = ""
) {
    enum class Stage {
        UPLOADING,
        NONE
    }
}
