package app.core

import kotlinx.coroutines.CoroutineDispatcher

/** The coroutine dispatchers the app runs its work on: main thread, blocking I/O and CPU work. */
interface DispatcherProvider {
    /**
     * Passed in rather than taken from Dispatchers, so a test can supply its own.
     */
    val main: CoroutineDispatcher
    val io: CoroutineDispatcher
    val default: CoroutineDispatcher
}
