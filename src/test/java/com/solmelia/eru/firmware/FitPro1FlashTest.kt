/*
 * Flashes a FITPRO1 board through FirmwareUpdater with a .cyacd file written by writeCyacd.
 * StandInMainBoard records the rows it receives, how often it left the bootloader and its mode,
 * and the test checks those along with the progress reports.
 */
package com.solmelia.eru.firmware

import com.solmelia.eru.app.KoinTest
import firmware.FirmwareUpdater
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
import usb.UsbManager2

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [StandInUsbRequest::class, StandInUsbConnection::class])
class FitPro1FlashTest : KoinTest() {
    @Test
    fun flashesEveryRowOfTheCyacdFileAndReportsProgressTo100() = runBlocking {
        val board = StandInMainBoard(UsbDeviceType.FITPRO1)
        loadNoOpPrivilegedCommands()
        // Keys are Pair(array id, row number): four 128-byte rows in array 0 at rows 0x10 to 0x13,
        // plus a 40-byte row in array 1 at row 0x0101. Each row holds different data.
        val rows = (0 until 4).associate { Pair(0, 0x10 + it) to ByteArray(128) { b -> (b * 7 + it).toByte() } } +
            mapOf(Pair(1, 0x0101) to ByteArray(40) { (0xF0 - it).toByte() })
        val updater = GlobalContext.get().get<FirmwareUpdater>()
        val progress = mutableListOf<Int>()
        // Progress is subscribed to before the flash starts, so every report is collected; only
        // the last one is checked.
        updater.progress.subscribe { progress += it }

        updater.sendCommand(writeCyacd(rows).path)

        // Every row must arrive at its own array and row, with nothing extra.
        assertEquals(rows.keys, board.rows.keys)
        rows.forEach { (key, data) -> assertArrayEquals(data, board.rows[key]) }
        assertEquals(100, progress.last())
        // The board must leave the bootloader exactly once and end in FITPRO1 mode, with
        // UsbManager2 seeing an attachable device again.
        assertEquals(1, board.exits)
        assertEquals(UsbDeviceType.FITPRO1, board.mode)
        assertEquals(true, GlobalContext.get().get<UsbManager2>().hasAttachableDevice())
    }
}
