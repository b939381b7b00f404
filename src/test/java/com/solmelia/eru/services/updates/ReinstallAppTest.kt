/*
 * Checks that ReinstallApp fetches the server's build of com.solmelia.standalone and installs it.
 * The machine info in LocalSettings carries part number 396, and DeviceForUpdates completes the
 * download and answers the installer session. The reinstall must return true, with exactly the
 * offered apk installed.
 */
package com.solmelia.eru.services.updates

import com.solmelia.eru.app.KoinTest
import com.solmelia.eru.services.LocalSettings
import com.solmelia.eru.services.analyticsEvents
import com.solmelia.eru.services.updates.reinstall.ReinstallApp
import com.solmelia.shire.fitpro.MachineInfoFromJson
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.installer.StandInInstallSession
import com.solmelia.eru.services.serverOnTestApi

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [StandInInstallSession::class])
class ReinstallAppTest : KoinTest() {
    @get:Rule
    val tmp = TemporaryFolder()

    @After
    fun clearServer() {
        System.clearProperty("eru.server.test")
    }

    @Test
    fun reinstallsTheServersBuildOfAnApp() {
        // Puts an event recorder in place of the analytics reporter before anything in the
        // reinstall reports.
        analyticsEvents()
        val server = serverOnTestApi(tmp.newFolder("server"))
        val apk = server.offersApps().single()
        GlobalContext.get().get<LocalSettings>().apply { machineInfo = MachineInfoFromJson(396, null) }
        val device = DeviceForUpdates(server)

        // The reinstall runs on an IO thread while the loop idles the main looper, completes
        // downloads and answers installer sessions; the server is closed once the reinstall
        // returns.
        val done = server.use { runLooping(device::step) { GlobalContext.get().get<ReinstallApp>().reinstall("com.solmelia.standalone") } }

        assertTrue(done)
        assertArrayEquals(apk, device.installed.single())
    }
}
