/*
 * Keeps a lazily created FIFO of Runnables and a use count for a coroutine dispatcher;
 * processNextTask runs queued tasks one per call on the caller's thread, and decrementUseCount
 * calls shutdown once the count reaches zero after any non-unconfined use.
 */
package app.eventloop

import kotlin.collections.ArrayDeque as ArrayQueue
import java.lang.Runnable as Task
import kotlinx.coroutines.CoroutineDispatcher as EventLoopBase

abstract class EventLoop : EventLoopBase() {
    @JvmField
    var useCount = 0L

    @JvmField
    var shutdownRequested = false

    @JvmField
    var queue: ArrayQueue<Task>? = null

    abstract val nextTime: Long

    fun processNextTask(): kotlin.Boolean {
        val q = queue ?: return false
        val task = q.removeFirstOrNull()
        return (task?.also { it.run() }) != null
    }

    fun incrementUseCount(unconfined: kotlin.Boolean) {
        useCount += useCountDelta(unconfined)
        if (!unconfined) shutdownRequested = true
    }

    fun decrementUseCount(unconfined: kotlin.Boolean) {
        useCount -= useCountDelta(unconfined)
        if (useCount <= 0) {
            if (shutdownRequested) shutdown()
        }
    }

    /**
     * Unconfined uses weigh 2^32 and others 1, so one long holds both tallies: one unconfined plus
     * two others is 4294967298, and isActiveUnconfined holds while the high part is nonzero.
     */
    fun useCountDelta(unconfined: kotlin.Boolean): kotlin.Long =
        if (unconfined) (1L shl 32) else 1L

    abstract fun getThread(): Thread

    abstract fun shutdown()

    val isActiveUnconfined: kotlin.Boolean
        get() = useCount >= useCountDelta(true)

    fun enqueue(task: Task) {
        val q = queue ?: ArrayQueue<Task>().also { queue = it }
        q.addLast(task)
    }
}
