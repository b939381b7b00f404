package com.solmelia.eru.activity

import android.view.View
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
    fun showsTheCopyStateThenTheErrorOfAStickWithABadAppUrl() {
        val folder = File("/storage/stick1/console_updates_396").apply { mkdirs() }
        File(folder, "apps.json").writeText("""{"info":{"apps":{"updates":[{"fqn":"com.solmelia.standalone","version":"2.0","url":"http://updates/standalone.apk"}]}}}""")
        val controller = Robolectric.buildActivity(UsbActivity::class.java).create()
        val activity = controller.get()
        val seen = mutableListOf<UsbViewModel.ViewState>()
        activity.viewModel.state.observeForever { seen += it }
        controller.start().resume().visible()

        assertTrue(idleUntil { activity.binding.errorView.visibility == View.VISIBLE })
        assertEquals(View.GONE, activity.binding.copyProgress.visibility)
        assertEquals(activity.getString(R.string.usb_error_url_format), activity.viewModel.mainText.value)
        assertEquals(UsbViewModel.ViewState.JSON_URL_FORMAT_ERROR, seen.last())

        activity.binding.closeButton.performClick()
        assertTrue(activity.isFinishing)
    }
}
