/*
 * Applies the ThreadContextElements of a coroutine context to the current thread and returns a
 * state that restoreThreadContext takes back to reset the thread name. That state is a marker when
 * there are no elements, the single element's saved value when there is one, or a ThreadState when
 * there are several.
 */
package app.threading

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

private val noThreadElements = ThreadContextMarker("NO_THREAD_ELEMENTS")

/**
 * Folding from 0 gives 0 for no elements, the element itself for one, and the count for two or
 * more; for example, two elements give the element after the first and 2 after the second.
 */
private val countElements = { count: Any?, element: CoroutineContext.Element -> if (element is ThreadContextElement<*>) (count as? Int ?: 1).let { if (it == 0) element else it + 1 } else count }
private val restoreElement = { found: ThreadContextElement<*>?, element: CoroutineContext.Element -> found ?: element as? ThreadContextElement<*> }
@Suppress("UNCHECKED_CAST")
private val threadStateFactory = { state: ThreadState, element: CoroutineContext.Element -> if (element is ThreadContextElement<*>) state.append(element as ThreadContextElement<Any?>, element.updateThreadContext(state.context)); state }

@Suppress("UNCHECKED_CAST")
fun CoroutineContext.restoreThreadContext(oldState: Any) {
    if (oldState === noThreadElements) return
    if (oldState is ThreadState) {
        // Each saved value is the thread name to put back
        for (i in oldState.elements.size - 1 downTo 0) {
            oldState.elements[i]!!
            Thread.currentThread().name = oldState.oldValues[i] as String
        }
        return
    }
    fold(null, restoreElement) as ThreadContextElement<Any?>
    Thread.currentThread().name = oldState as String
}

@Suppress("UNCHECKED_CAST")
fun CoroutineContext.updateThreadContext(oldState: Any?): Any {
    // A non-null oldState is used in place of the fold result, so the element count is skipped.
    val context = oldState ?: fold(0, countElements)!!

    when (context) {
        0 -> {
            return noThreadElements as Any
        }
        is Int -> return fold(ThreadState(this, context), threadStateFactory)
    }

    return (context as ThreadContextElement<Any>).updateThreadContext(this)
}
