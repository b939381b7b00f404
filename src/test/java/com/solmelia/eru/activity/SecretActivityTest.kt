/*
 * Clicks SecretActivity's buttons and switches and checks each one against LocalSettings, the view
 * model or AdbLogServiceImpl. The first test covers the API server toggle, the settings and flags
 * display, the previews, and the update-fallback switch. The second starts and stops logcat into
 * /sdcard/eru/logcat.txt, then toggles the USB update restriction. Every expected value is worked
 * out from the setting as read before the click, so the tests do not depend on the stored
 * defaults.
 */
package com.solmelia.eru.activity

import com.solmelia.eru.R
import com.solmelia.eru.app.KoinTest
import com.solmelia.eru.services.AdbLogService
import com.solmelia.eru.services.AdbLogServiceImpl
import com.solmelia.eru.services.LocalSettings
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SecretActivityTest : KoinTest() {
    private val made = listOf(File("/sdcard"), File("/sdcard/eru")).filter { !it.exists() }

    @After
    fun removeFolders() {
        made.forEach { it.deleteRecursively() }
    }

    @Test
    fun buttonsAndSwitchesDoWhatTheViewModelSays() {
        val activity = Robolectric.buildActivity(SecretActivity::class.java).setup().get()
        val binding = activity.binding
        val settings = GlobalContext.get().get<LocalSettings>()
        // The setting is read before the click so that the expectations follow whatever value is
        // stored.
        val testServer = settings.isTestServer

        binding.apiButton.performClick()
        // The setting flips as soon as the click runs; only the button label is waited for.
        assertEquals(!testServer, settings.isTestServer)
        // The label names the server now in use; for example, if testServer was false, the label
        // uses R.string.test.
        val server = activity.getString(if (testServer) R.string.prod else R.string.test)
        assertTrue(idleUntil { binding.apiButton.text == activity.getString(R.string.using_api_format, server) })

        binding.displaySettingsButton.performClick()
        // The result text must match settings.toString() exactly.
        assertTrue(idleUntil { binding.resultsText.text.toString() == settings.toString() })
        binding.displayFlagsButton.performClick()
        assertTrue(idleUntil { binding.resultsText.text.startsWith(activity.getString(R.string.show_feature_flags)) })
        binding.previewButton.performClick()
        assertTrue(idleUntil { binding.resultsText.text.isNotBlank() && !binding.viewModel!!.previewsLoading.value!! })

        val fallback = settings.useUpdateFallback
        binding.automaticUpgradeSwitch.performClick()
        assertTrue(idleUntil { settings.useUpdateFallback == !fallback })
    }

    /** The logcat button runs the stand-in logcat (stubs/bin) into /sdcard/eru/logcat.txt and stops it. */
    @Test
    fun logcatStartsAndStopsAndTheUsbRestrictionToggles() {
        File("/sdcard/eru").mkdirs()
        val activity = Robolectric.buildActivity(SecretActivity::class.java).setup().get()
        val binding = activity.binding
        val logs = GlobalContext.get().get<AdbLogService>() as AdbLogServiceImpl
        // The file is deleted first, so file.exists() proves that this run wrote it.
        val file = File("/sdcard/eru/logcat.txt").apply { delete() }

        binding.logcatButton.performClick()
        // process is read through runCatching, so any exception while it is not yet set counts as
        // not running.
        assertTrue(idleUntil { binding.logcatButton.text == activity.getString(R.string.stop_logcat_logs) && file.exists() && file.readLines().isNotEmpty() && runCatching { logs.process.isAlive }.getOrDefault(false) })
        assertTrue(logs.runningLogcat)
        assertEquals(activity.getString(R.string.logcat_started), binding.resultsText.text.toString())

        binding.logcatButton.performClick()
        // The second click must leave the process stopped and the label back to its start text.
        assertTrue(idleUntil { binding.logcatButton.text == activity.getString(R.string.run_logcat_logs) && !logs.process.isAlive })
        assertEquals(activity.getString(R.string.logcat_stopped), binding.resultsText.text.toString())

        val settings = GlobalContext.get().get<LocalSettings>()
        val unrestricted = settings.isUsbUpdateUnrestricted
        binding.usbRestrictionButton.performClick()
        assertEquals(!unrestricted, settings.isUsbUpdateUnrestricted)
        // The label shows the restriction's new state: if the file was restricted before
        // (unrestricted false), it is now unrestricted and the label reads disabled.
        val state = activity.getString(if (unrestricted) R.string.enabled else R.string.disabled)
        assertTrue(idleUntil { binding.usbRestrictionButton.text == activity.getString(R.string.usb_update_restriction_format, state) })
    }
}
