/*
 * Drives CsHelpActivity's buttons against an update server kept in a temporary folder and checks
 * the effect of each. It covers the date and time pickers, the automatic-time switch through
 * PrivilegedCommands, feedback posted to the server, opening RecoveryActivity, resetting this app,
 * and reinstalling an app through a package-installer session. Background work is awaited with
 * idleUntil, or with idleWithClockUntil where delayed main-looper messages must fire. Cleanup
 * clears the eru.server.test property and removes the /sdcard folders that the test created.
 */
package com.solmelia.eru.activity

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.os.Looper
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.solmelia.eru.R
import com.solmelia.eru.app.KoinTest
import com.solmelia.eru.privileged.PrivilegedCommands
import com.solmelia.eru.services.LocalSettings
import com.solmelia.eru.services.completeDownloads
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubs.installer.StandInInstallSession
import stubs.installer.StandInPackageInstaller
import com.solmelia.eru.services.serverOnTestApi

@RunWith(RobolectricTestRunner::class)
class CsHelpActivityTest : KoinTest() {
    @get:Rule
    val tmp = TemporaryFolder()
    /**
     * This is computed when the test instance is built, before any test creates these folders, so
     * only folders that were missing are deleted afterwards.
     */
    private val made = listOf(File("/sdcard"), File("/sdcard/eru")).filter { !it.exists() }

    @After
    fun removeFolders() {
        // The property is cleared after each test so that a server choice does not carry over into
        // later tests.
        System.clearProperty("eru.server.test")
        made.forEach { it.deleteRecursively() }
    }

    /**
     * TemporaryFolder.newFolder throws if the folder already exists, so each test calls this only
     * once.
     */
    private fun serverOnTestApi() = serverOnTestApi(tmp.newFolder("server"))

    @Test
    fun setsDateAndTimeSwitchesAutomaticTimeSendsLogsAndOpensRecovery() {
        val server = serverOnTestApi()
        File("/sdcard/eru").mkdirs()
        val activity = Robolectric.buildActivity(CsHelpActivity::class.java).setup().get()
        val binding = activity.binding

        binding.setDateButton.performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2031, 2, 5) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(idleUntil { activity.calendar.get(java.util.Calendar.YEAR) == 2031 })
        assertEquals(activity.getString(R.string.set_date, activity.viewModel.setDateString(activity.calendar)), binding.setDateButton.text.toString())
        binding.setTimeButton.performClick()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(21, 40) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(idleUntil { activity.calendar.get(java.util.Calendar.HOUR_OF_DAY) == 21 })
        assertEquals(activity.getString(R.string.set_time, activity.viewModel.setTimeString(activity.calendar)), binding.setTimeButton.text.toString())

        val privileged = GlobalContext.get().get<PrivilegedCommands>()
        val automatic = privileged.autoTimeUpdateEnabled
        binding.useAutomaticDateTimeSwitch.performClick()
        // The switch flips the privileged flag, and the date button ends up enabled only when
        // automatic time is now off; for example, if it was on before, the flag becomes false and
        // the button becomes enabled.
        assertTrue(idleUntil { privileged.autoTimeUpdateEnabled == !automatic && binding.setDateButton.isEnabled == automatic })

        binding.firmwareButton.performClick()
        val feedback = ShadowDialog.getLatestDialog() as AlertDialog
        feedback.findViewById<EditText>(R.id.feedbackEdit)!!.setText("screen froze")
        feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The server stays open until the result text shows the done message, and only after that
        // is its posted folder read.
        server.use { assertTrue(idleUntil { binding.resultsText.text.toString() == activity.getString(R.string.send_logs_done) }) }
        // single throws unless exactly one posted file has this prefix; its text must contain both
        // the typed feedback and the fixed heading.
        val ticket = server.folder.resolve("posted").listFiles()!!.single { it.name.startsWith("jira") }.readText()
        assertTrue(ticket, "screen froze" in ticket && "Feedback sent from Eru" in ticket)

        binding.standaloneButton.performClick()
        // nextStartedActivity removes the intent it returns, so each recorded start can be checked
        // only once.
        assertEquals(RecoveryActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    /**
     * Lets the main looper run with its clock moving: the view model's jobs run on the main
     * dispatcher, where the flag wait's timeouts (RetryPolicy) and the download polls are delayed
     * main-looper messages, which the paused looper only runs when its clock is advanced.
     */
    private fun idleWithClockUntil(done: () -> Boolean) = idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); done() }

    /** With no newer build of this app on the server, the reset button clears the cache and shows the reset done. */
    @Test
    fun resetButtonResetsThisApp() {
        val server = serverOnTestApi()
        // The reset must delete this file from the cache directory.
        val cached = File(RuntimeEnvironment.getApplication().cacheDir, "old.txt").apply { writeText("x") }
        val activity = Robolectric.buildActivity(CsHelpActivity::class.java).setup().get()

        activity.binding.resetEruButton.performClick()
        // The cache check comes after the server is closed, once the result text reports the reset
        // as complete.
        server.use { assertTrue(idleWithClockUntil { activity.binding.resultsText.text.toString() == activity.getString(R.string.update_reset_eru_complete) }) }
        assertFalse(cached.exists())
    }

    /** The reinstall option downloads the app listed on the server, uninstalls the installed one and installs the download through a package-installer session. */
    @Test
    @Config(shadows = [StandInInstallSession::class, StandInPackageInstaller::class])
    fun reinstallButtonDownloadsAndReinstallsTheApp() {
        val server = serverOnTestApi()
        // The package is registered as installed so that the reinstall has an installed copy to
        // remove.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply { packageName = "com.solmelia.standalone" })
        // apps.json lists the same package at version 2.0 with an https URL on localhost, and the
        // file behind that URL holds the text "apk".
        server.folder.resolve("apps.json").writeText("""[{"name":"Standalone","fqn":"com.solmelia.standalone","version":"2.0","url":"https://localhost/files/standalone-2.0.apk"}]""")
        server.folder.resolve("files").apply { mkdirs() }.resolve("standalone-2.0.apk").writeText("apk")
        // committed is shared by every test, so it is emptied before the activity starts.
        StandInInstallSession.committed.clear()
        val activity = Robolectric.buildActivity(CsHelpActivity::class.java).setup().get()

        activity.binding.reinstallWolfButton.performClick()
        // The wait keeps calling completeDownloads until one call returns 1.
        server.use { assertTrue(idleWithClockUntil { completeDownloads(server) == 1 }) }
        assertTrue(idleWithClockUntil { StandInInstallSession.committed.isNotEmpty() })
        // The committed session must hold exactly the bytes of the downloaded file.
        assertEquals("apk", String(StandInInstallSession.committed.single().bytes))
        // The activity reports success only after the session is answered with STATUS_SUCCESS.
        StandInInstallSession.committed.single().answer(PackageInstaller.STATUS_SUCCESS)
        assertTrue(idleWithClockUntil { activity.binding.resultsText.text.toString() == activity.getString(R.string.reinstall_success, "com.solmelia.standalone") })
    }
}
