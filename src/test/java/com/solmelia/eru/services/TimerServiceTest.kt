package com.solmelia.eru.services

import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class TimerServiceTest {
    /** A key started again before its timer fired (the update screen's done timer, the secret screen's logcat stop): only the newer block runs. */
    @Test
    fun startingAKeyAgainRunsOnlyTheNewerBlock() {
        val timers = TimerService()
        val ran = Collections.synchronizedList(mutableListOf<String>())
        val done = CountDownLatch(1)
        timers.startTimerwithTimeout("doneTimerKey", 100) { ran += "earlier" }
        timers.startTimerwithTimeout("doneTimerKey", 300) { ran += "newer"; done.countDown() }

        assertTrue(done.await(3, TimeUnit.SECONDS))
        // Gives a replaced block that fires late time to land in ran before it is checked.
        Thread.sleep(100)
        assertEquals(listOf("newer"), ran)
    }
}
