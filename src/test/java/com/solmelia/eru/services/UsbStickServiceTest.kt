/*
 * Checks, under Robolectric with the Koin graph from KoinTest, that UsbStickService finds a folder
 * named console_updates_396 under /storage and returns it with 396 and false. The test also checks
 * that this folder is not counted as a generic stick. Finally it checks that the stick's files,
 * subfolders included, are copied into /sdcard/Download.
 */
package com.solmelia.eru.services

import com.solmelia.eru.app.KoinTest
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

/** The service looks in /storage and copies to /sdcard/Download, so the test makes both and removes what it made. */
@RunWith(RobolectricTestRunner::class)
class UsbStickServiceTest : KoinTest() {
    /**
     * Worked out when the class is built, before the test writes anything, so only roots that did
     * not already exist are deleted afterwards; a root that was already there is left in place,
     * along with whatever the test wrote into it.
     */
    private val made = listOf(File("/storage"), File("/sdcard")).filter { !it.exists() }

    @After
    fun removeFolders() {
        made.forEach { it.deleteRecursively() }
    }

    @Test
    fun findsAnUpdateStickAndCopiesItsFiles() = runBlocking {
        val folder = File("/storage/stick1/console_updates_396").apply { mkdirs() }
        File(folder, "apps.json").writeText("{\"apps\":[]}")
        File(folder, "firmware").mkdirs()
        File(folder, "firmware/board.cyacd").writeText(":00")
        val service = GlobalContext.get().get<UsbStickService>()

        val stick = service.getUsbUpdateStick()

        assertEquals(UsbStickService.UsbUpdateStick(folder, 396, false), stick)
        // The folder carrying the update name must not also be reported as a plain stick.
        assertFalse(service.hasGenericUsbStick())
        // The copy keeps the folder layout: firmware/board.cyacd lands under Download/firmware,
        // not flat in Download.
        assertTrue(service.copyUsbFiles(stick))
        assertEquals("{\"apps\":[]}", File("/sdcard/Download/apps.json").readText())
        assertEquals(":00", File("/sdcard/Download/firmware/board.cyacd").readText())
    }
}
