package com.solmelia.eru.activity

import com.solmelia.eru.R
import com.solmelia.eru.app.KoinTest
import com.solmelia.eru.viewmodel.UsbViewModel
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The stick is looked for under /storage (UsbStickServiceTest): the test makes it and removes what it made. */
@RunWith(RobolectricTestRunner::class)
class UsbActivityTest : KoinTest() {
    private val made = listOf(File("/storage"), File("/sdcard")).filter { !it.exists() }

    @After
    fun removeFolders() {
        made.forEach { it.deleteRecursively() }
    }

    @Test
    fun aStickWithoutUpdatesAsksToRemoveItAndCloseFinishes() {
        val folder = File("/storage/stick1/console_updates_396").apply { mkdirs() }
        File(folder, "apps.json").writeText("{\"apps\":[]}")
        val controller = Robolectric.buildActivity(UsbActivity::class.java).create()
        val activity = controller.get()
        val seen = mutableListOf<UsbViewModel.ViewState>()
        activity.viewModel.state.observeForever { seen += it }
        controller.start().resume().visible()

        assertTrue("$seen", idleUntil { seen.lastOrNull() == UsbViewModel.ViewState.NO_UPDATES_CONTINUE })
        assertEquals(activity.getString(R.string.usb_no_updates_remove_usb), activity.binding.mainTextView.text.toString())

        activity.binding.closeButton.performClick()
        assertTrue(activity.isFinishing)
    }
}
