package app.threading

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

/** A named sentinel compared by identity (kotlinx.coroutines.internal.Symbol is internal there). */
internal class ThreadContextMarker(private val symbol: String) {
    override fun toString() = "<$symbol>"
}

/** The thread context elements of one context and the values they replaced (private in kotlinx). */
internal class ThreadState(@JvmField val context: CoroutineContext, n: Int) {
    /**
     * Both arrays have a fixed size n; an append past n throws ArrayIndexOutOfBoundsException.
     */
    @JvmField val elements = arrayOfNulls<ThreadContextElement<Any?>>(n)
    @JvmField val oldValues = arrayOfNulls<Any>(n)
    private var i = 0

    fun append(element: ThreadContextElement<Any?>, value: Any?) {
        // oldValues[k] pairs with elements[k], so both are written at the same index.
        oldValues[i] = value
        elements[i++] = element
    }
}
