package serialization

import updatecheck.UpdateCheckResult

/** The reply data of GetIsUpdateAvailable: whether any update is available. */
fun UpdateCheckResult.toIpcData(): Any = hasAvailableUpdates()
