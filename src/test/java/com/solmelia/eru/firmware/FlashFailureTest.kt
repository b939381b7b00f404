/*
 * Runs a FITPRO1 flash against a StandInMainBoard set to one fault at a time and checks the
 * UsbException message FirmwareUpdater throws.
 */
package com.solmelia.eru.firmware

import com.solmelia.eru.app.KoinTest
import firmware.FirmwareUpdater
import firmware.UsbException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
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
class FlashFailureTest : KoinTest() {
    /**
     * Writes one 64-byte row at array 0, row 1, and returns the UsbException's message, or an
     * empty string when that message is null.
     */
    private fun flashFails(board: StandInMainBoard): String {
        loadNoOpPrivilegedCommands()
        val file = writeCyacd(mapOf(Pair(0, 1) to ByteArray(64) { it.toByte() }))
        try {
            runBlocking { GlobalContext.get().get<FirmwareUpdater>().sendCommand(file.path) }
        } catch (e: UsbException) {
            return e.message.orEmpty()
        }
        // fail throws, but Kotlin sees a Java void method, so the throw below is what lets the
        // function end without returning a String.
        fail("the flash went through")
        throw AssertionError()
    }

    @Test
    fun aBadChecksumFailsTheFlash() {
        val board = StandInMainBoard(UsbDeviceType.FITPRO1).apply { fault = StandInMainBoard.Fault.BAD_CHECKSUM }
        val message = flashFails(board)
        // BAD_CHECKSUM makes the board answer with a bad checksum, which must fail the flash with
        // "bad checksum" in the message.
        assertTrue(message, message.contains("bad checksum"))
    }

    @Test
    fun anErrorStatusFailsTheFlashWithThatStatus() {
        val board = StandInMainBoard(UsbDeviceType.FITPRO1).apply { fault = StandInMainBoard.Fault.ERROR_STATUS }
        val message = flashFails(board)
        // ERROR_STATUS makes the board answer with status 10; the message must carry the status
        // number and its text.
        assertTrue(message, message.contains("status 10: The flash row is not valid"))
    }
}
