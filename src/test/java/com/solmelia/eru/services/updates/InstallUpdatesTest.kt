/*
 * Runs the app-update path from end to end. The update server offers one build of
 * com.solmelia.standalone, and the update check saves it as pending and queues its download.
 * DeviceForUpdates completes that download, and installUpdates then installs it through a
 * committed installer session. The test expects the SUCCESSFUL stage, exactly the offered apk
 * bytes installed, and an empty pending manifest.
 */
package com.solmelia.eru.services.updates

import com.solmelia.eru.app.KoinTest
import com.solmelia.eru.services.LocalSettings
import com.solmelia.eru.ipc.install
import com.solmelia.shire.update.UpdateListener
import com.solmelia.shire.update.UpdateManifestImpl
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.console.ConsoleAppStandIn
import stubs.installer.StandInInstallSession
import com.solmelia.eru.services.serverOnTestApi

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [StandInInstallSession::class])
class InstallUpdatesTest : KoinTest() {
    @get:Rule
    val tmp = TemporaryFolder()

    @After
    fun clearServer() {
        // serverOnTestApi puts the server's URL in this property; clearing it keeps a later test
        // from reaching a server that this one has already closed.
        System.clearProperty("eru.server.test")
    }

    /** An app update found by the check and downloaded is installed, and the pending list is emptied. */
    @Test
    fun installsTheDownloadedAppUpdate() {
        val server = serverOnTestApi(tmp.newFolder("server"))
        val apk = server.offersApps().single()
        val koin = GlobalContext.get()
        // Makes the console-info query answer part number 396 for the console and 412 for the
        // machine, as CONSOLE_INFO holds.
        ConsoleAppStandIn(mapOf("GetAttachedConsoleInfo" to CONSOLE_INFO)).install()
        val device = DeviceForUpdates(server)
        // The check, the download queueing and one device step that completes the download all
        // happen inside use, so the install below runs with the server already closed.
        server.use { queueUpdatesFrom(server, device); device.step() }

        val result = runLooping(device::step) { koin.get<CollectiveUpdateService>().installUpdates() }

        // The progress subtitle serves as the failure message, so a wrong stage shows what the
        // service last reported.
        assertEquals(result.currentStageProgressSubtitle, UpdateProgress.Stage.SUCCESSFUL, result.currentStage)
        assertArrayEquals(apk, device.installed.single())
        assertEquals(0, (koin.get<UpdateListener>() as UpdateManifestImpl).countEntries())
    }
}
