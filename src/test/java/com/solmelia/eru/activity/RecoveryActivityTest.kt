/*
 * Runs RecoveryActivity against a main board that StandInMainBoard attaches in bootloader mode,
 * and against an update server kept in a temporary folder. The board file is built from rows by
 * writeCyacd and is listed in brainboard.json under software numbers. Two tests check that the
 * board ends up with those rows, with the number taken either from the saved console info or from
 * typed input. The others check the NO_BOOTLOADER_ATTACHED state and the error shown for an empty
 * number. Downloads finish only when completeDownloads(server) is called, which happens inside the
 * wait loops.
 */
package com.solmelia.eru.activity

import com.solmelia.eru.R
import com.solmelia.eru.app.KoinTest
import com.solmelia.eru.firmware.writeCyacd
import com.solmelia.eru.services.LocalSettings
import com.solmelia.eru.services.completeDownloads
import com.solmelia.shire.fitpro.ConsoleInfoFromJson
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Rule
import org.junit.rules.TemporaryFolder
import org.koin.core.context.GlobalContext
import stubs.server.UpdateServerStandIn
import com.solmelia.eru.viewmodel.RecoveryViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.usb.StandInMainBoard
import stubs.usb.StandInUsbConnection
import stubs.usb.StandInUsbRequest
import usb.UsbDeviceType
import com.solmelia.eru.services.serverOnTestApi

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [StandInUsbRequest::class, StandInUsbConnection::class])
class RecoveryActivityTest : KoinTest() {
    @get:Rule
    val tmp = TemporaryFolder()

    @After
    fun clearServer() {
        // The property is cleared so that the server choice does not carry over into later tests.
        System.clearProperty("eru.server.test")
    }

    /**
     * There are two rows, keyed (0, 0x30) and (0, 0x31), each 64 bytes, where byte b is b * 3 plus
     * the row index; for example, row 0x31 byte 2 is 7, so the rows differ from each other.
     */
    private val rows = (0 until 2).associate { Pair(0, 0x30 + it) to ByteArray(64) { b -> (b * 3 + it).toByte() } }

    /** The update-server stand-in with a board file; the manifest is for [numbers] (empty: every machine). */
    private fun serverWithBoardFile(numbers: String): UpdateServerStandIn {
        val server = serverOnTestApi(tmp.newFolder("server"))
        // Kotlin's copyTo creates the files folder when it is missing.
        writeCyacd(rows).copyTo(server.folder.resolve("files/board.cyacd"))
        // The app takes only https board URLs; the download itself is played by completeDownloads.
        server.folder.resolve("brainboard.json").writeText(
            "[{\"id\":\"bb\",\"version\":\"2\",\"software_numbers\":[$numbers],\"url\":\"https://localhost/files/board.cyacd\"}]")
        return server
    }

    @Test
    fun flashesTheBoardWithTheFileForTheMachinesSoftwareNumber() {
        // The board is created before the activity, so it is already attached when recovery
        // starts.
        val board = StandInMainBoard(UsbDeviceType.BOOTLOADER)
        val server = serverWithBoardFile("396")
        // The saved part number 396 matches the manifest entry, so no number has to be typed.
        GlobalContext.get().get<LocalSettings>().consoleInfo = ConsoleInfoFromJson(partNumber = 396, masterLibraryVersion = 7)
        server.use {
            val activity = Robolectric.buildActivity(RecoveryActivity::class.java).setup().get()
            // completeDownloads runs on every pass of the loop because the board file arrives only
            // when it is called.
            assertTrue(idleUntil { completeDownloads(server); activity.viewModel.currentState.value == RecoveryViewModel.State.SUCCESSFUL })
            assertEquals(activity.getString(R.string.recovery_successful), activity.binding.headerText.text.toString())
        }
        // Every row in the file must have been written to the board with the same bytes.
        rows.forEach { (key, data) -> assertArrayEquals(data, board.rows[key]) }
    }

    /** With no saved software number, the number typed in picks its machine's firmware, not another machine's. */
    @Test
    fun flashesTheBoardWithTheFileForTheSoftwareNumberTypedIn() {
        val board = StandInMainBoard(UsbDeviceType.BOOTLOADER)
        val server = serverWithBoardFile("396123")
        // This file has the same row keys but zeroed bytes, so flashing it instead of board.cyacd
        // would fail the final row comparison.
        writeCyacd(rows.mapValues { ByteArray(64) }).copyTo(server.folder.resolve("files/other.cyacd"))
        server.folder.resolve("brainboard.json").apply {
            // The closing bracket is removed and a second entry, for 431977, is appended, which
            // keeps the array valid JSON.
            writeText(readText().removeSuffix("]") + ",{\"id\":\"bb2\",\"version\":\"2\",\"software_numbers\":[431977],\"url\":\"https://localhost/files/other.cyacd\"}]")
        }
        server.use {
            val activity = Robolectric.buildActivity(RecoveryActivity::class.java).setup().get()
            // No console info is saved in this test, so the view model waits in MANUAL for a
            // number.
            assertTrue(idleUntil { activity.viewModel.currentState.value == RecoveryViewModel.State.MANUAL })
            activity.binding.firmwareField.setText("396123")
            activity.binding.manualFlashButton.performClick()
            assertTrue(idleUntil { completeDownloads(server); activity.viewModel.currentState.value == RecoveryViewModel.State.SUCCESSFUL })
        }
        rows.forEach { (key, data) -> assertArrayEquals(data, board.rows[key]) }
    }
    @Test
    fun withoutABoardInItsBootloaderNothingIsRecovered() {
        // No board is created here, so nothing is attached.
        val activity = Robolectric.buildActivity(RecoveryActivity::class.java).setup().get()
        assertTrue(idleUntil { activity.viewModel.currentState.value == RecoveryViewModel.State.NO_BOOTLOADER_ATTACHED })
        assertEquals(activity.getString(R.string.recovery_no_bootloader), activity.binding.headerText.text.toString())
    }

    @Test
    fun aBoardWithoutASoftwareNumberGoesManualAndAnEmptyNumberShowsTheError() {
        StandInMainBoard(UsbDeviceType.BOOTLOADER)
        val activity = Robolectric.buildActivity(RecoveryActivity::class.java).setup().get()
        assertTrue(idleUntil { activity.viewModel.currentState.value == RecoveryViewModel.State.MANUAL })
        assertEquals(activity.getString(R.string.recovery_manual), activity.binding.headerText.text.toString())

        activity.binding.firmwareField.setText("")
        activity.binding.manualFlashButton.performClick()
        // An empty number starts no flash; the message text shows the error instead.
        assertTrue(idleUntil { activity.binding.messageText.text.toString() == activity.getString(R.string.recovery_manual_text_error) })
    }
}
