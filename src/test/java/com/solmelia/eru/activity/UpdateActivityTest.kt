/*
 * Robolectric tests that drive the update screen end to end against an UpdateServerStandIn, a
 * ConsoleAppStandIn and the recorders for install session, recovery and TV board. Most tests go
 * through updateFromTheScreen. It opens the main screen and clicks its update button. It then
 * starts UpdateActivity from the intent that click produced and steps the device and the main
 * looper until the test's condition holds or 30 seconds pass. tunerUpdateOnTheFlags sets up the
 * tuner cases by writing the tuner list and the flag file into the server folder and pointing the
 * flags property at the server. clearServer resets the system properties after each test, and the
 * KoinTest base stops Koin.
 */
package com.solmelia.eru.activity

import com.solmelia.eru.R
import com.solmelia.eru.app.KoinTest
import com.solmelia.eru.ipc.install
import com.solmelia.eru.services.LocalSettings
import com.solmelia.eru.services.serverOnTestApi
import com.solmelia.eru.services.UpdateAvailableCheckService
import com.solmelia.eru.services.updates.runLooping
import com.solmelia.eru.services.updates.CONSOLE_INFO
import com.solmelia.eru.services.updates.DeviceForUpdates
import com.solmelia.eru.services.updates.offersApps
import android.os.Looper
import app.core.DeviceInfoSource
import com.solmelia.eru.services.TvTunerServiceImpl
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemProperties
import standin.console.ConsoleAppStandIn
import stubs.installer.StandInInstallSession
import stubs.recovery.StandInReboot
import stubs.recovery.StandInRecovery
import stubs.server.UpdateServerStandIn
import stubs.tvboard.StandInTvBoard

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [StandInInstallSession::class])
class UpdateActivityTest : KoinTest() {
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * System properties are JVM-wide and outlive a test, so a later test would otherwise see an
     * earlier test's flags URL or tuner state file.
     */
    @After
    fun clearServer() {
        System.clearProperty("eru.server.test")
        System.clearProperty("launchdarkly.flags")
        System.clearProperty(TvTunerServiceImpl.STATE_FILE_SETTING)
    }

    /** The main screen's update button: check, download, install (the launcher's switches the launchers) and the result on the update screen, which then closes. */
    @Test
    fun updatesFromTheMainScreenAndShowsTheResult() {
        // Each test gets its own server folder under the JUnit temporary folder; offersApps
        // returns the bytes of the APKs it publishes, in the order the packages are named.
        val server = serverOnTestApi(tmp.newFolder("server"))
        val apks = server.offersApps("com.solmelia.standalone", "com.solmelia.launcher")
        // The setting is changed on the Koin-provided LocalSettings before the screen opens, so
        // the screen's check reads it.
        GlobalContext.get().get<LocalSettings>().useUpdateFallback = true
        // The same DeviceForUpdates instance is passed to the loop and read afterwards, so its
        // installed list records what the update flow installed.
        val device = DeviceForUpdates(server)

        // The loop ends once the success string is among the screen's texts; the helper fails the
        // test if that never happens within 30 seconds.
        val screen = updateFromTheScreen(server, device) { it.getString(R.string.update_successful) in it.binding.root.texts() }

        // The ByteArrays are turned into lists because arrays compare by identity in equals; the
        // comparison also checks that the install order matches the order the server offered.
        assertEquals(apks.map { it.toList() }, device.installed.map { it.toList() })
        assertTrue(screen.binding.root.texts().toString(), screen.binding.root.texts().none { "download failed" in it })
        // Pressing the action button on the result screen finishes the activity.
        screen.binding.actionButton.performClick()
        assertTrue(screen.isFinishing)
    }

    /** The result of an update names the download that failed, with its reason, and none that succeeded. */
    @Test
    fun theResultNamesOnlyTheDownloadThatFailed() {
        val server = serverOnTestApi(tmp.newFolder("server"))
        server.offersApps("com.solmelia.standalone", "com.solmelia.launcher")
        GlobalContext.get().get<LocalSettings>().useUpdateFallback = true

        // The second argument names the launcher's APK file; the assertion below shows that this
        // download is the one that fails. The loop stops when the results heading appears, whether
        // or not the update succeeded.
        val texts = updateFromTheScreen(server, DeviceForUpdates(server, setOf("com.solmelia.launcher-2.0.0.1.apk"))) { screen -> screen.binding.root.texts().any { screen.getString(R.string.tvTuner_update_results) in it } }
            .binding.root.texts()

        // One text view can hold several result lines, so texts are split into lines before
        // filtering. Exactly one failure line is expected, for the launcher and not for the
        // standalone app.
        assertEquals(listOf("com.solmelia.launcher download failed because UNKNOWN_REASON"), texts.flatMap { it.lines() }.filter { "download failed" in it })
    }

    /** A console without A/B: the update screen hands the downloaded package to recovery and the console reboots to install it. */
    @Test
    @Config(shadows = [StandInInstallSession::class, StandInReboot::class])
    fun aSystemUpdateWithoutABGoesToRecoveryAndReboots() {
        // Setting the Android property ro.build.ab_update to false makes the console report no A/B
        // partitions.
        ShadowSystemProperties.override("ro.build.ab_update", "false")
        // StandInRecovery.install records the packages handed to recovery, the command written and
        // the reboot reasons.
        StandInRecovery.install()
        val server = serverOnTestApi(tmp.newFolder("server"))
        // The 200-byte image goes under files/ota.zip in the server folder, the path the url in
        // android.json ends with.
        val ota = ByteArray(200) { (it * 7).toByte() }.also { server.folder.resolve("files").mkdirs(); server.folder.resolve("files/ota.zip").writeBytes(it) }
        // The entry uses the device's own incremental as base_version and version, with "$base.1"
        // as update_version. For an incremental "123" that gives base "123" and update "123.1".
        val base = GlobalContext.get().get<DeviceInfoSource>().osIncremental
        server.folder.resolve("android.json").writeText("""[{"name":"os","base_version":"$base","version":"$base","update_version":"$base.1","url":"https://files.example/files/ota.zip"}]""")
        GlobalContext.get().get<LocalSettings>().useUpdateFallback = true

        // No device is passed, so the default DeviceForUpdates is used; the loop ends as soon as
        // recovery has recorded any reboot.
        val texts = updateFromTheScreen(server) { StandInRecovery.reboots.isNotEmpty() }.binding.root.texts()

        assertTrue(texts.toString(), texts.none { "failed to update" in it })
        assertArrayEquals(ota, StandInRecovery.packages.single().bytes)
        // The command must begin with the update_package line pointing at the path recovery
        // received, followed by a newline.
        assertTrue(StandInRecovery.command!!.startsWith("--update_package=${StandInRecovery.packages.single().path}\n"))
        // Exactly one reboot, with the reason "recovery-update".
        assertEquals(listOf("recovery-update"), StandInRecovery.reboots)
    }

    /** An attached tuner older than the flags' version: the update screen downloads its image and flashes it through the TV board. */
    @Test
    fun aTunerUpdateIsFlashedThroughTheTvBoard() {
        val server = tunerUpdateOnTheFlags()
        val image = ByteArray(300) { (it * 5).toByte() }.also { server.folder.resolve("files").mkdirs(); server.folder.resolve("files/tuner.bin").writeBytes(it) }

        // The tuner reports 2023-01-01, earlier than the 2024-06-01 version the flags offer, so an
        // update is due. These entries are merged over the defaults in updateFromTheScreen.
        val console = mapOf("GetTVTunerVersion" to """{"Version":"2023-01-01 00:00:00"}""", "GetTVTunerModelNumber" to """{"ModelNumber":"T.MS3553T.07"}""")
        val texts = updateFromTheScreen(server, console = console) { it.getString(R.string.update_successful) in it.binding.root.texts() }.binding.root.texts()

        assertTrue(texts.toString(), texts.none { "failed to update" in it })
        assertArrayEquals(image, StandInTvBoard.upgrades.single().image)
        // The TV board records the statuses it was set to, in order; this flow is expected to set
        // 0, 1 and 3.
        assertEquals(listOf(0, 1, 3), StandInTvBoard.statuses)
    }

    /** The tuner reports a version that is not a timestamp: the check on the flags still finds the system update, with no turn to the fallback API. */
    @Test
    fun aTunerVersionThatIsNotATimestampLeavesTheOtherUpdatesFound() {
        val base = GlobalContext.get().get<DeviceInfoSource>().osIncremental
        // The extra flag switches on "android-$base" for this device's incremental, next to the
        // tuner and app flags.
        val server = tunerUpdateOnTheFlags(""""android-$base":{"value":true}""")
        server.folder.resolve("android.json").writeText("""[{"name":"os","base_version":"$base","version":"$base","update_version":"$base.1","url":"https://files.example/files/ota.zip"}]""")
        // The console app is installed directly here, since the check service is called without
        // opening any screen.
        ConsoleAppStandIn(mapOf("GetAttachedConsoleInfo" to CONSOLE_INFO, "GetTVTunerVersion" to """{"Version":"V2.1"}""", "GetTVTunerModelNumber" to """{"ModelNumber":"T.MS3553T.07"}""")).install()

        // server.use closes the server after the check; runLooping runs the check with an empty
        // first block.
        val result = server.use { runLooping({}) { GlobalContext.get().get<UpdateAvailableCheckService>().getAvailableUpdates(false) } }

        assertEquals(setOf("System"), result.availableUpdates.keys)
        // Requests are recorded by path, so this proves the fallback console-apps-updates endpoint
        // was never asked.
        assertTrue(server.requests.toString(), server.requests.none { "/v1/console-apps-updates/" in it })
    }

    /** An attached tuner and the update server with a tuner image newer than 2023 on the flags (the apps' flags at 0.0.0.0, and [flags] more); returns the server. */
    private fun tunerUpdateOnTheFlags(vararg flags: String): UpdateServerStandIn {
        StandInTvBoard.install()
        // The tuner state file points at a temp file holding "HDMI=1", so each test gets its own
        // tuner state.
        System.setProperty(TvTunerServiceImpl.STATE_FILE_SETTING, tmp.newFile("state").apply { writeText("HDMI=1\n") }.path)
        val server = serverOnTestApi(tmp.newFolder("server"))
        val version = "2024-06-01 00:00:00"
        server.folder.resolve("tv-tuner.json").writeText("""[{"id":"t1","name":"tuner","version":"$version","domestic":true,"url":"https://files.example/files/tuner.bin"}]""")
        val apps = listOf("com.solmelia.standalone", "com.solmelia.eru", "com.solmelia.launcher", "com.android.webview")
        server.folder.resolve("flags.json").writeText(((apps.map { "app-$it" to "0.0.0.0" } + ("tv-tuner-domestic" to version))
            .map { """"${it.first}":{"value":"${it.second}"}""" } + flags).joinToString(",", "{", "}"))
        // The flags property takes the server's URL, so the flags are read from flags.json through
        // the server.
        System.setProperty("launchdarkly.flags", server.url())
        return server
    }

    /** Opens the update screen from the main screen's button against [server] and plays [device] until [done] holds for the screen; returns the screen. */
    private fun updateFromTheScreen(server: UpdateServerStandIn, device: DeviceForUpdates = DeviceForUpdates(server), console: Map<String, String> = emptyMap(), done: (UpdateActivity) -> Boolean): UpdateActivity {
        // Map plus keeps the right-hand value on a duplicate key, so a test's console entries add
        // to or replace the defaults ("GetConsoleState" answers "1").
        ConsoleAppStandIn(mapOf("GetAttachedConsoleInfo" to CONSOLE_INFO, "GetConsoleState" to "1") + console).install()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.binding.secretUpdateButton.performClick()
        // The button only starts an intent; that recorded intent is used below to build
        // UpdateActivity, so the extras the main screen put in reach it.
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(UpdateActivity::class.java.name, opened.component!!.className)
        // The server is closed once the loop and the final assertion finish, including when that
        // assertion throws.
        return server.use {
            val screen = Robolectric.buildActivity(UpdateActivity::class.java, opened).setup().get()
            val deadline = System.currentTimeMillis() + 30_000
            // The condition is checked before each step, so a screen that is already done costs no
            // device step. The deadline is wall-clock time, not looper time.
            while (!done(screen) && System.currentTimeMillis() < deadline) {
                device.step()
                // lets the screen's delays on the main thread (its download poll) run
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                // The short real sleep lets work on other threads progress, which idling the
                // looper does not do.
                Thread.sleep(10)
            }
            // The texts are the failure message, so a timeout shows what the screen said at the
            // end.
            screen.also { assertTrue(it.binding.root.texts().toString(), done(it)) }
        }
    }
}
