/*
 * Holds one snapshot of a help operation's stage, a progress number and a subtitle, with
 * value-based equality, hashing and text output built from all three fields, so two snapshots with
 * equal fields compare equal.
 */
package com.solmelia.eru.viewmodel

/**
 * A default instance has stage TEXT_ONLY, progress -1 and an empty subtitle.
 */
class CsHelpProgress(
    val currentStage: Stage = Stage.TEXT_ONLY,
    val currentStageProgress: Int = -1,
    val currentStageProgressSubtitle: String = ""
) {

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is CsHelpProgress) return false
    if (currentStage != other.currentStage) return false
    if (currentStageProgress != other.currentStageProgress) return false
    if (currentStageProgressSubtitle != other.currentStageProgressSubtitle) return false
    return true
  }

  /**
   * Folds the three fields together with the multiplier 31, so instances that are equal by equals
   * always get the same hash.
   */
  override fun hashCode(): Int {
    var result = currentStage.hashCode()
    result = 31 * result + currentStageProgress
    result = 31 * result + currentStageProgressSubtitle.hashCode()
    return result
  }

  override fun toString(): String {
    return "CsHelpProgress(currentStage=$currentStage, currentStageProgress=$currentStageProgress, currentStageProgressSubtitle=$currentStageProgressSubtitle)"
  }

  enum class Stage {
    TEXT_ONLY,
    PROGRESS_BAR,
    LOADING_SPINNER
  }
}
