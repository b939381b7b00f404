/*
 * Declares a continuation that carries its coroutine context and is resumed with an untyped
 * result.
 */
package app.coroutines

import kotlin.coroutines.CoroutineContext

interface Continuation<in T> {
    val context: CoroutineContext
    fun resumeWith(result: Any?)
}
