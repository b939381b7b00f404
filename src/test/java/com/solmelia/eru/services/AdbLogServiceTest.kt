/*
 * Checks that AdbLogServiceImpl captures logcat into a file and stops. The target is a temp file
 * that already holds text. The test polls for up to 5 s until at least three lines appear, then
 * stops the capture. The process must exit, every line must come from StandInLogcat, and the
 * earlier text must be gone.
 */
package com.solmelia.eru.services

import com.solmelia.eru.app.KoinTest
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdbLogServiceTest : KoinTest() {
    @Test
    fun startsALogcatCaptureIntoAFreshFileAndStopsIt() {
        val service = GlobalContext.get().get<AdbLogService>() as AdbLogServiceImpl
        val file = File.createTempFile("logcat", ".txt").apply { writeText("an earlier capture\n") }

        service.startAdbLogs(file.path)
        val deadline = System.currentTimeMillis() + 5000
        while (file.readLinesOrEmpty().size < 3 && System.currentTimeMillis() < deadline) Thread.sleep(50)
        service.stopAdbLogs()

        assertTrue(service.process.waitFor(5, TimeUnit.SECONDS))
        val lines = file.readLines()
        assertTrue(lines.size >= 3 && lines.all { "StandInLogcat" in it })
        assertFalse(lines.any { "earlier" in it })
    }

    private fun File.readLinesOrEmpty() = if (exists()) readLines() else emptyList()
}
