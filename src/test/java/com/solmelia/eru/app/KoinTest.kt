package com.solmelia.eru.app

import java.util.concurrent.atomic.AtomicBoolean
import org.junit.After
import org.koin.core.context.stopKoin

/**
 * Robolectric keeps one class loader for all tests, so App's start-once flag and Koin's global
 * context outlive a test: each test ends by stopping Koin and clearing the flag and the error
 * listeners App added, and the next
 * test's App starts the program again.
 */
abstract class KoinTest {
    @After
    fun stopApp() {
        stopKoin()
        logging.LoggerFactory.errorListeners.clear()
        // The flag is private, so it is reached by reflection; get(null) works because it is
        // static.
        val flag = App::class.java.getDeclaredField("initialized").apply { isAccessible = true }
        (flag.get(null) as AtomicBoolean).set(false)
    }
}
