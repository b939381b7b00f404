/*
 * Robolectric tests of the USB update screen, which make stick folders under /storage on the host
 * file system and wait for the view model to reach a given state. openScreen observes the view
 * model's state before the activity starts, so every state from start on is recorded in order.
 * Each test then polls idleUntil on the last recorded state and checks the text the screen shows
 * for it. made records which of /storage and /sdcard did not exist before the test, so
 * removeFolders deletes only those.
 */
package com.solmelia.eru.activity

import com.solmelia.eru.R
import com.solmelia.eru.app.KoinTest
import com.solmelia.eru.services.BuildInfo
import com.solmelia.eru.services.BuildInfoImpl
import com.solmelia.eru.services.LocalSettings
import com.solmelia.shire.fitpro.ConsoleInfoFromJson
import java.nio.file.Files
import org.koin.core.context.GlobalContext
import com.solmelia.eru.viewmodel.UsbViewModel
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBuild
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module

/** The stick is looked for under /storage (UsbStickServiceTest): the test makes it and removes what it made. */
@RunWith(RobolectricTestRunner::class)
class UsbActivityTest : KoinTest() {
    /**
     * JUnit builds a new instance for each test, so this check runs again before every test.
     */
    private val made = listOf(File("/storage"), File("/sdcard")).filter { !it.exists() }

    @After
    fun removeFolders() {
        made.forEach { it.deleteRecursively() }
    }

    /** Opens the USB screen; returns it and the states its view model goes through. */
    private fun openScreen(): Pair<UsbActivity, List<UsbViewModel.ViewState>> {
        // The controller is only created here, so the observer is in place before start and resume
        // can move the state.
        val controller = Robolectric.buildActivity(UsbActivity::class.java).create()
        val seen = mutableListOf<UsbViewModel.ViewState>()
        // observeForever needs no lifecycle owner, so states are collected even while the activity
        // is not started.
        controller.get().viewModel.state.observeForever { seen += it }
        controller.start().resume().visible()
        return controller.get() to seen
    }

    @Test
    fun aStickWithoutUpdatesAsksToRemoveItAndCloseFinishes() {
        // The number in console_updates_396 is the console's part number; the apps.json here lists
        // no apps.
        val folder = File("/storage/stick1/console_updates_396").apply { mkdirs() }
        File(folder, "apps.json").writeText("{\"apps\":[]}")
        val (activity, seen) = openScreen()

        assertTrue("$seen", idleUntil { seen.lastOrNull() == UsbViewModel.ViewState.NO_UPDATES_CONTINUE })
        assertEquals(activity.getString(R.string.usb_no_updates_remove_usb), activity.binding.mainTextView.text.toString())

        activity.binding.closeButton.performClick()
        assertTrue(activity.isFinishing)
    }

    /** Android 5.1 built before 2018-03-31 (a 10-digit build stamp): a stick without updates asks for a restart. */
    @Test
    fun anOldAndroidBuildAsksForARestart() {
        ShadowBuild.setVersionIncremental("eng.2018030112")
        // The override keeps every BuildInfo member from BuildInfoImpl except sdkVersion, which is
        // set to 22 (Android 5.1).
        loadKoinModules(module(override = true) { single<BuildInfo> { object : BuildInfo by BuildInfoImpl() { override val sdkVersion = 22 } } })
        File("/storage/stick1/console_updates_396").apply { mkdirs() }.resolve("apps.json").writeText("{\"apps\":[]}")
        val (_, seen) = openScreen()

        assertTrue("$seen", idleUntil { seen.lastOrNull() == UsbViewModel.ViewState.NO_UPDATES_RESTART })
    }

    /** The stick mounts after the screen opens; an app on it is newer than the installed one, but a file on it cannot be read (a broken link). */
    @Test
    fun aStickWithUpdatesShowsCopyThenTheErrorWhenTheCopyFails() {
        // Part number 396 matches the console_updates_396 folder the test makes below.
        GlobalContext.get().get<LocalSettings>().consoleInfo = ConsoleInfoFromJson(partNumber = 396, masterLibraryVersion = 7)
        val (activity, seen) = openScreen()
        // The COPY state is reached before any stick folder exists; the stick's files are written
        // only after this wait.
        assertTrue("$seen", idleUntil { seen.lastOrNull() == UsbViewModel.ViewState.COPY })
        assertEquals(activity.getString(R.string.copy_usb_files), activity.binding.mainTextView.text.toString())

        val folder = File("/storage/stick1/console_updates_396/apps").apply { mkdirs() }
        File(folder, "apps.json").writeText("{\"info\":{\"apps\":{\"updates\":[{\"fqn\":\"com.example.tool\",\"version\":\"2.1\",\"url\":\"https://localhost/com.example.tool-2.1.apk\"}]}}}")
        File(folder, "com.example.tool-2.1.apk").writeText("apk")
        // The link points at a file that never exists, so reading gone.apk fails.
        Files.createSymbolicLink(File(folder, "gone.apk").toPath(), File(folder, "missing").toPath())

        assertTrue("$seen", idleUntil { seen.lastOrNull() == UsbViewModel.ViewState.ERROR })
        assertEquals(activity.getString(R.string.usb_updates_error), activity.binding.mainTextView.text.toString())
    }
}
