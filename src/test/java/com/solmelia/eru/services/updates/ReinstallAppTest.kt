package com.solmelia.eru.services.updates

import android.content.pm.PackageInstaller
import android.os.Looper
import com.solmelia.eru.app.KoinTest
import com.solmelia.eru.services.LocalSettings
import com.solmelia.eru.services.analyticsEvents
import com.solmelia.eru.services.completeDownloads
import com.solmelia.eru.services.onWifi
import com.solmelia.eru.services.updates.reinstall.ReinstallApp
import com.solmelia.shire.fitpro.MachineInfoFromJson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.installer.StandInInstallSession
import stubs.server.UpdateServerStandIn

/** Writes apps.json listing one build of the console app and its apk under files/. */
fun UpdateServerStandIn.offersConsoleApp(version: String = "2.0.0.1"): ByteArray {
    val apk = ByteArray(64) { (it * 3).toByte() }
    folder.resolve("files").mkdirs()
    folder.resolve("files/standalone-$version.apk").writeBytes(apk)
    folder.resolve("apps.json").writeText(
        """[{"name":"Standalone","fqn":"com.solmelia.standalone","version":"$version","url":"https://files.example/files/standalone-$version.apk"}]"""
    )
    return apk
}

/** Runs [block] off the main thread while the main looper runs and [step] plays the device on each pass; returns its result. */
fun <T> runLooping(block: suspend () -> T, step: () -> Unit = {}): T {
    val result = GlobalScope.async(Dispatchers.IO) { block() }
    val deadline = System.currentTimeMillis() + 30_000
    while (!result.isCompleted && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        step()
        Thread.sleep(10)
    }
    return runBlocking { result.await() }
}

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
        analyticsEvents()
        val server = UpdateServerStandIn(tmp.newFolder("server"))
        val apk = server.offersConsoleApp()
        System.setProperty("eru.server.test", server.url())
        onWifi()
        GlobalContext.get().get<LocalSettings>().apply { isTestServer = true; machineInfo = MachineInfoFromJson(396, null) }
        StandInInstallSession.committed.clear()
        var installed: ByteArray? = null
        val done = server.use {
            runLooping({ GlobalContext.get().get<ReinstallApp>().reinstall("com.solmelia.standalone") }) {
                completeDownloads(server)
                StandInInstallSession.committed.singleOrNull()?.let {
                    StandInInstallSession.committed.clear()
                    installed = it.bytes
                    it.answer(PackageInstaller.STATUS_SUCCESS)
                }
            }
        }

        assertTrue(done)
        assertArrayEquals(apk, installed)
    }
}
