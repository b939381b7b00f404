package updatecheck

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * The full update check (UpdateChecker): apps, main board, TV tuner and system from one source,
 * and storing what it found as the pending updates. Its users also name it UpdateSource and
 * UpdateCheckContract.
 */
interface UpdateCheck {
    suspend fun checkAllUpdates(manifest: AbstractUpdateSource): UpdateCheckResult

    /**
     * Works on the given result in place; it returns nothing.
     */
    suspend fun checkAppUpdates(manifest: AbstractUpdateSource, result: UpdateCheckResult)

    fun storePendingUpdates(result: UpdateCheckResult)

    companion object {
        // The tag the validator's software number checks also log under.
        val logger: Logger = LoggerFactory.getLogger("UpdateCheck")
    }
}
