package com.solmelia.eru.activity

import com.solmelia.eru.R
import com.solmelia.eru.app.KoinTest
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
import usb.ConsoleUpdateHolder

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [StandInUsbRequest::class, StandInUsbConnection::class])
class RecoveryActivityTest : KoinTest() {
    @Test
    fun withoutABoardInItsBootloaderNothingIsRecovered() {
        val activity = Robolectric.buildActivity(RecoveryActivity::class.java).setup().get()
        assertTrue(idleUntil { activity.viewModel.currentState.value == RecoveryViewModel.State.NO_BOOTLOADER_ATTACHED })
        assertEquals(activity.getString(R.string.recovery_no_bootloader), activity.binding.headerText.text.toString())
    }

    @Test
    fun aBoardWithoutASoftwareNumberGoesManualAndAnEmptyNumberShowsTheError() {
        StandInMainBoard(ConsoleUpdateHolder.BOOTLOADER)
        val activity = Robolectric.buildActivity(RecoveryActivity::class.java).setup().get()
        assertTrue(idleUntil { activity.viewModel.currentState.value == RecoveryViewModel.State.MANUAL })
        assertEquals(activity.getString(R.string.recovery_manual), activity.binding.headerText.text.toString())

        activity.binding.firmwareField.setText("")
        activity.binding.manualFlashButton.performClick()
        assertTrue(idleUntil { activity.binding.messageText.text.toString() == activity.getString(R.string.recovery_manual_text_error) })
    }
}
