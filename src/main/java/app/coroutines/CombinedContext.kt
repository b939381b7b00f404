/*
 * Implements a coroutine context as a left-leaning chain. Each node holds one element, and its
 * left part is either another node or a single element. Lookup, removal, size and equality walk
 * from the newest element leftward, while fold visits the leftmost element first. plus folds the
 * added context into this one and drops any element with the same key before appending, so an
 * added element replaces the old one.
 */
package app.coroutines

import java.io.Serializable
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

class CombinedContext(
        val left: CoroutineContext,
        val element: CoroutineContext.Element
): CoroutineContext, Serializable {

    override fun equals(other: Any?): Boolean {
        if(this === other) return true
        if(other is app.coroutines.CombinedContext) {
            // Equal sizes, plus every element of this chain found in other, make the two chains
            // hold the same elements.
            if(other.size() != size()) return false
            var cur = this
            while(true) {
                if(other[cur.element.key] != cur.element) return false
                val next = cur.left
                if(next is app.coroutines.CombinedContext) {
                    cur = next
                } else {
                    // The cast assumes that the chain ends in one element rather than an empty
                    // context.
                    val last = next as CoroutineContext.Element
                    return other[last.key] == last
                }
            }
        }
        return false
    }

    /**
     * Left is folded first, so [A, B] gives operation(operation(initial, A), B).
     */
    override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R): R = operation(left.fold(initial, operation), element)

    override fun <E: CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? {
        var cur = this
        while(true) {
            cur.element[key]?.let { return it }
            val next = cur.left
            if(next is app.coroutines.CombinedContext) cur = next else return next[key]
        }
    }

    override fun hashCode() = element.hashCode() + left.hashCode()

    /**
     * A match in this node returns left as is. Otherwise the node is rebuilt only if left changed,
     * and it collapses to its bare element once left becomes empty.
     */
    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        if(element[key] != null)
            return left
        else {
            val newLeft = left.minusKey(key)
            return when {
                newLeft === left -> this
                newLeft === EmptyCoroutineContext -> element
                else -> app.coroutines.CombinedContext(newLeft, element)
            }
        }
    }

    /**
     * Example: [A, B] + C, where C shares B's key, removes B to leave A and then builds
     * CombinedContext(A, C).
     */
    override fun plus(context: CoroutineContext): CoroutineContext = if(context === EmptyCoroutineContext) this else context.fold<CoroutineContext>(this) {
        acc,
        added
        ->
        val removed = acc.minusKey(added.key)
        // If removal emptied the accumulator, the added element stands alone.
        if (removed === EmptyCoroutineContext) added else app.coroutines.CombinedContext(removed, added)
    }

    fun size(): Int {
        // Starts at 2 to count this node's element plus the single element at the chain's end.
        var count = 2
        var cur = this
        while(true) {
            val next = cur.left
            if(next !is app.coroutines.CombinedContext) return count
            count++
            cur = next
        }
    }

    /**
     * Two elements A and B print as "[A, B]".
     */
    override fun toString() = "[" + fold("") {
        acc,
        next
        -> acc + if (acc.isEmpty()) next.toString() else ", $next"
    } + "]"
}
