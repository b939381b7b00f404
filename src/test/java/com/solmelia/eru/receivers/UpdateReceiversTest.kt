/*
 * Runs the update receivers with a server from serverOnTestApi, a DeviceForUpdates on that server,
 * and a console app whose GetConsoleState reply is chosen per test. idleCheck sends the broadcast
 * the hourly alarm would send and waits until the next check is scheduled, which marks the end of
 * the run. The tests then read the download count from the DownloadManager shadow and the manifest
 * from Koin's UpdateListener. After each test the time zone is restored, the server closed, the
 * server property cleared and the manifest file deleted.
 */
package com.solmelia.eru.receivers

import android.app.AlarmManager
import android.app.Application
import android.app.DownloadManager
import android.content.Intent
import android.os.Looper
import com.solmelia.eru.activity.UpdateActivity
import com.solmelia.eru.app.KoinTest
import com.solmelia.eru.ipc.install
import com.solmelia.eru.services.LocalSettings
import com.solmelia.eru.services.completeDownloads
import com.solmelia.eru.services.noonOnTheDevice
import com.solmelia.eru.services.updates.CONSOLE_INFO
import com.solmelia.eru.services.updates.DeviceForUpdates
import com.solmelia.eru.services.updates.offersApps
import com.solmelia.eru.services.updates.queueUpdatesFrom
import com.solmelia.shire.update.UpdateListener
import com.solmelia.shire.update.UpdateManifestImpl
import java.io.File
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.console.ConsoleAppStandIn
import stubs.server.UpdateServerStandIn
import com.solmelia.eru.services.serverOnTestApi

/** The update jobs the broadcasts start: the idle check (the hourly alarm) and the end of the downloads (DOWNLOAD_COMPLETE). */
@RunWith(RobolectricTestRunner::class)
class UpdateReceiversTest : KoinTest() {
    @get:Rule
    val tmp = TemporaryFolder()
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private lateinit var server: UpdateServerStandIn
    private lateinit var device: DeviceForUpdates
    /**
     * noonOnTheDevice returns the zone in force before it, which stopServer restores.
     */
    private val zone = noonOnTheDevice()

    @Before
    fun startServer() {
        server = serverOnTestApi(tmp.newFolder("server"))
        device = DeviceForUpdates(server)
    }

    @After
    fun stopServer() {
        TimeZone.setDefault(zone)
        server.close()
        System.clearProperty("eru.server.test")
        // The manifest file is deleted so the next test starts without entries.
        File(manifest.manifestPath).delete()
    }

    /**
     * Idles the main looper before each check and sleeps 10 ms between checks; returns false once
     * millis have passed.
     */
    private fun waitFor(millis: Long = 30_000, condition: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            Thread.sleep(10)
        }
        return false
    }

    /**
     * The number becomes the GetConsoleState reply: per the two idle-check tests, 1 lets the
     * downloads be queued and 2 holds them back.
     */
    private fun console(state: Int) = ConsoleAppStandIn(mapOf("GetAttachedConsoleInfo" to CONSOLE_INFO, "GetConsoleState" to "$state")).install()

    /**
     * The cast to UpdateManifestImpl gives access to countEntries, downloadIds and manifestPath.
     */
    private val manifest get() = GlobalContext.get().get<UpdateListener>() as UpdateManifestImpl

    /**
     * Counts the requests the DownloadManager shadow has received, so 0 means nothing was queued.
     */
    private val queued get() = shadowOf(app.getSystemService(DownloadManager::class.java)).requestCount

    /** Runs the idle check as the hourly alarm sends it; true once it has ended (it always schedules the next one). */
    private fun idleCheck(): Boolean {
        // An explicit intent to UpdateCheckReceiver, like the alarm's PendingIntent.
        app.sendBroadcast(Intent(app, UpdateCheckReceiver::class.java))
        return waitFor {
            // These tests do not boot, so no check alarm exists beforehand and seeing one means
            // this run scheduled it.
            shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.any {
                shadowOf(it.operation).savedIntent.component?.className == UpdateCheckReceiver::class.java.name
            }
        }
    }

    @Test
    fun theIdleCheckQueuesTheUpdatesDownloadsWhenTheConsoleIsIdle() {
        server.offersApps()
        console(1)

        assertTrue(idleCheck())

        assertEquals(1, queued)
        // The request log is the assertion message, so a failure shows which paths were called.
        assertTrue(server.requests.toString(), server.requests.any { it.endsWith("/v1/console-apps-updates/396") })
    }

    @Test
    fun theIdleCheckDownloadsNothingWhileTheConsoleIsBusy() {
        server.offersApps()
        console(2)

        assertTrue(idleCheck())

        // The offered update is still recorded as one manifest entry, but no download is queued.
        assertEquals(1, manifest.countEntries())
        assertEquals(0, queued)
    }

    @Test
    fun theUpdateScreenOpensOnlyWhenAllUpdateDownloadsAreDone() {
        // Two offered apps give two downloads; only the first is marked successful and announced.
        server.offersApps("com.solmelia.standalone", "com.solmelia.launcher")
        console(1)
        queueUpdatesFrom(server, device)
        val downloads = shadowOf(app.getSystemService(DownloadManager::class.java))
        val first = manifest.downloadIds.first()
        shadowOf(downloads.getRequest(first)).status = DownloadManager.STATUS_SUCCESSFUL
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, first))
        // Polls for 1 s with a condition that never holds, only to let the looper and the receiver
        // run; no activity may start while just one of the two downloads is done.
        waitFor(1_000) { false }
        assertNull(shadowOf(app).nextStartedActivity)

        // completeDownloads finishes the rest, after which the update screen must open.
        completeDownloads(server)

        assertTrue(waitFor { shadowOf(app).peekNextStartedActivity() != null })
        assertEquals(UpdateActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }
}
