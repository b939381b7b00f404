package updatecheck

import com.launchdarkly.sdk.android.LDAllFlagsListener
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/**
 * Waits for the next flag change of a manual poll (ensureVariations): the first change resumes the
 * stored continuation, later ones find it gone.
 */
class FlagListener : LDAllFlagsListener {
    @Volatile
    var continuation: CancellableContinuation<Unit>? = null

    override fun onChange(flagKeys: List<String>) {
        // Taking and clearing under the lock lets only one change resume the waiter when changes
        // race.
        val waiting = synchronized(this) { continuation.also { continuation = null } } ?: return
        // A waiter cancelled meanwhile is skipped.
        if (waiting.isActive) waiting.resume(Unit)
    }
}
