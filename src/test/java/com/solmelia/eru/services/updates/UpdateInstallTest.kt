/*
 * Drives the two installers that UpdateInstallFactory makes. The app installer writes the apk into
 * a PackageInstaller session and commits it. installApp then answers for the system through
 * StandInInstallSession and idles the main looper, so the status Intent reaches the installer. The
 * board installer writes a .cyacd file's rows to the board seen over the shadowed USB connection
 * and reports progress up to 100.
 */
package com.solmelia.eru.services.updates

import android.content.pm.PackageInstaller
import android.os.Looper
import com.solmelia.eru.app.KoinTest
import com.solmelia.eru.firmware.writeCyacd
import com.solmelia.eru.services.analyticsEvents
import org.junit.Before
import com.solmelia.eru.services.updates.install.UpdateInstallFactory
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.installer.StandInInstallSession
import stubs.usb.StandInMainBoard
import stubs.usb.StandInUsbConnection
import stubs.usb.StandInUsbRequest
import usb.UsbDeviceType

@OptIn(ExperimentalCoroutinesApi::class, kotlinx.coroutines.DelicateCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [StandInUsbRequest::class, StandInUsbConnection::class, StandInInstallSession::class])
class UpdateInstallTest : KoinTest() {
    /**
     * Read on each use, since Robolectric builds a new application for each test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun bindAnalytics() {
        analyticsEvents()
    }

    /** Starts the app install, then answers for the system with [status]. */
    private fun installApp(status: Int?, apkBytes: ByteArray = ByteArray(100) { it.toByte() }): Boolean {
        // The committed list is shared across tests in the companion object; clearing it lets
        // single() below see only this install's session.
        StandInInstallSession.committed.clear()
        val apk = File.createTempFile("standalone", ".apk").apply { writeBytes(apkBytes) }
        val install = GlobalContext.get().get<UpdateInstallFactory>().createAppUpdateInstall()
        // Unconfined runs the install on this thread until it first suspends, waiting for the
        // session's status, so by the next line the session exists and has been committed.
        val result = GlobalScope.async(Dispatchers.Unconfined) { install.install(apk.path, "com.solmelia.standalone") }

        assertEquals("com.solmelia.standalone", app.packageManager.packageInstaller.allSessions.single().appPackageName)
        val session = StandInInstallSession.committed.single()
        assertArrayEquals(apkBytes, session.bytes)
        // With null, no EXTRA_STATUS is put in the Intent, which the second test expects to count
        // as a failed install.
        session.answer(status)
        // The status Intent is delivered on the main looper; idling it runs the receiver, which
        // resumes the install, so getCompleted does not throw for an unfinished result.
        shadowOf(Looper.getMainLooper()).idle()
        return result.getCompleted()
    }

    @Test
    fun installsAnAppUpdateThroughACommittedPackageInstallerSession() {
        assertTrue(installApp(PackageInstaller.STATUS_SUCCESS))
    }

    @Test
    fun aResultWithoutAStatusIsAFailedInstall() {
        assertEquals(false, installApp(null))
    }

    @Test
    fun flashesTheMainBoardThroughItsInstaller() = runBlocking {
        val board = StandInMainBoard(UsbDeviceType.FITPRO1)
        // Two rows keyed (0, 0x20) and (0, 0x21), each of 64 bytes counting up from the row's
        // index: row 1 holds 1, 2, ..., 64.
        val rows = (0 until 2).associate { Pair(0, 0x20 + it) to ByteArray(64) { b -> (b + it).toByte() } }
        val install = GlobalContext.get().get<UpdateInstallFactory>().createBrainboardUpdateInstall()
        val progress = mutableListOf<Int?>()
        install.installProgress.subscribe { progress += it }

        assertTrue(install.install(writeCyacd(rows).path, "Brainboard"))

        // Each row in the file must come out on the board under the same key.
        rows.forEach { (key, data) -> assertArrayEquals(data, board.rows[key]) }
        // Only the last reported value is checked, so intermediate steps may be any numbers.
        assertEquals(100, progress.last())
    }
}
