/*
 * Flashes a FITPRO2 board from a text file of hex lines and checks that the board received every
 * byte at its address, that progress ended at 100 and that a new device appeared.
 */
package com.solmelia.eru.firmware

import com.solmelia.eru.app.KoinTest
import firmware.FirmwareUpdater
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.usb.StandInMainBoard
import stubs.usb.StandInUsbConnection
import stubs.usb.StandInUsbRequest
import usb.UsbDeviceType

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [StandInUsbRequest::class, StandInUsbConnection::class])
class FitPro2FlashTest : KoinTest() {
    @Test
    fun writesTheWholeImageAndTheBoardComesBack() = runBlocking {
        val board = StandInMainBoard(UsbDeviceType.FITPRO2)
        loadNoOpPrivilegedCommands()
        val image = ByteArray(300) { (it * 31 + 5).toByte() }
        // 300 bytes give 600 hex characters, cut into 64-character lines (32 bytes each): nine
        // full lines and a last line of 24 characters.
        val file = File.createTempFile("board", ".txt").apply { writeText(hex(image).chunked(64).joinToString("\n")) }
        val updater = GlobalContext.get().get<FirmwareUpdater>()
        val progress = mutableListOf<Int>()
        updater.progress.subscribe { progress += it }
        // The device is saved before the flash so it can be compared with the one present
        // afterwards.
        val firstDevice = board.device

        updater.sendCommand(file.path)

        assertArrayEquals(image, board.image.values.toByteArray())
        // The board keeps the image by address, so the keys must be exactly 0 to 299 in order,
        // with no gaps or repeats.
        assertEquals((0 until 300).toList(), board.image.keys.toList())
        assertEquals(100, progress.last())
        // it restarted on its own after the flash and is there again
        assertEquals(false, firstDevice == board.device)
    }
}
