package com.solmelia.eru.activity

import app.core.ConsoleRepository
import com.solmelia.eru.R
import com.solmelia.eru.app.KoinTest
import com.solmelia.eru.ipc.install
import com.solmelia.eru.services.LocalSettings
import com.solmelia.eru.services.onWifi
import com.solmelia.eru.services.updates.CONSOLE_INFO
import com.solmelia.eru.services.updates.DeviceForUpdates
import com.solmelia.eru.services.updates.offersApps
import android.os.Looper
import java.time.Duration
import org.junit.After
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
import standin.console.ConsoleAppStandIn
import stubs.installer.StandInInstallSession
import stubs.server.UpdateServerStandIn

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [StandInInstallSession::class])
class UpdateActivityTest : KoinTest() {
    @get:Rule
    val tmp = TemporaryFolder()

    @After
    fun clearServer() {
        System.clearProperty("eru.server.test")
    }

    /** The main screen's update button: check, download, install (the launcher's switches the launchers) and the result on the update screen, which then closes. */
    @Test
    fun updatesFromTheMainScreenAndShowsTheResult() {
        val server = UpdateServerStandIn(tmp.newFolder("server"))
        val apks = server.offersApps("com.solmelia.standalone", "com.solmelia.launcher")
        System.setProperty("eru.server.test", server.url())
        onWifi()
        GlobalContext.get().get<ConsoleRepository>().setTestServer(true)
        GlobalContext.get().get<LocalSettings>().useUpdateFallback = true
        ConsoleAppStandIn(mapOf("GetAttachedConsoleInfo" to CONSOLE_INFO, "GetConsoleState" to "1")).install()
        val device = DeviceForUpdates(server)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.binding.secretUpdateButton.performClick()
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(UpdateActivity::class.java.name, opened.component!!.className)

        val screen = server.use {
            Robolectric.buildActivity(UpdateActivity::class.java, opened).setup().get().also { screen ->
                assertTrue(screen.binding.root.texts().toString(), idleUntil {
                    device.step()
                    // lets the screen's delays on the main thread (its download poll) run
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                    screen.getString(R.string.update_successful) in screen.binding.root.texts()
                })
            }
        }

        assertEquals(apks.map { it.toList() }, device.installed.map { it.toList() })
        screen.binding.actionButton.performClick()
        assertTrue(screen.isFinishing)
    }
}
