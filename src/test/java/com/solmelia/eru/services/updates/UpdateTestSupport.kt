package com.solmelia.eru.services.updates

import android.app.DownloadManager
import android.content.pm.PackageInstaller
import com.solmelia.eru.services.UpdateAvailableCheckService
import com.solmelia.shire.update.UpdateListener
import device.startDownload
import org.koin.core.context.GlobalContext
import android.os.Looper
import com.solmelia.eru.services.completeDownloads
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDownloadManager
import stubs.installer.StandInInstallSession
import stubs.server.UpdateServerStandIn

/** What the console app answers for GetAttachedConsoleInfo: the console's and the machine's part numbers. */
const val CONSOLE_INFO = """{"MasterPartNumber":396,"MachineInfo":{"PartNumber":412}}"""

/** Writes apps.json listing a build of each app, with its apk under files/; returns the apks. */
fun UpdateServerStandIn.offersApps(vararg fqns: String = arrayOf("com.solmelia.standalone"), version: String = "2.0.0.1"): List<ByteArray> {
    folder.resolve("files").mkdirs()
    folder.resolve("apps.json").writeText(fqns.joinToString(",", "[", "]") {
        """{"name":"$it","fqn":"$it","version":"$version","url":"https://files.example/files/$it-$version.apk"}"""
    })
    // Byte i is i*3+n, so the first apk is 0,3,6,… and the second 1,4,7,…, which keeps the apks
    // distinct.
    return fqns.mapIndexed { n, fqn -> ByteArray(64) { (it * 3 + n).toByte() }.also { folder.resolve("files/$fqn-$version.apk").writeBytes(it) } }
}

/** The check on the fallback path against [server], its updates saved as pending and their downloads queued. */
fun queueUpdatesFrom(server: UpdateServerStandIn, device: DeviceForUpdates) {
    val koin = GlobalContext.get()
    val check = koin.get<UpdateAvailableCheckService>()
    runLooping(device::step) { check.saveAvailableUpdates(check.getAvailableUpdates(true)) }
    startDownload(koin.get<DownloadManager>(), koin.get<UpdateListener>())
}

/**
 * Plays the device for the update jobs: completes the queued downloads from [server] (fails those
 * of the files named in [failing]) and answers each committed installer session with success.
 * Returns the bytes of the packages installed.
 */
class DeviceForUpdates(private val server: UpdateServerStandIn, private val failing: Set<String> = emptySet()) {
    val installed = mutableListOf<ByteArray>()

    init {
        StandInInstallSession.committed.clear()
        // The device's download provider numbers its rows from 1 (Robolectric's from 0, an id the
        // update manifest treats as not yet enqueued).
        ShadowDownloadManager::class.java.getDeclaredField("queueCounter").apply { isAccessible = true }.setLong(null, 0L)
    }

    fun step() {
        completeDownloads(server, failing)
        // Iterates over a copy, because sessions are removed from committed inside the loop.
        StandInInstallSession.committed.toList().forEach {
            StandInInstallSession.committed.remove(it)
            installed += it.bytes
            // Answered after recording, so the bytes are already in installed when the app hears
            // of success.
            it.answer(PackageInstaller.STATUS_SUCCESS)
        }
    }
}

/** Runs [block] off the main thread while the main looper runs and [step] plays the device on each pass; returns its result. */
fun <T> runLooping(step: () -> Unit, block: suspend () -> T): T {
    val result = GlobalScope.async(Dispatchers.IO) { block() }
    // Looping stops after 30 s; the await below then blocks until the block finishes anyway.
    val deadline = System.currentTimeMillis() + 30_000
    while (!result.isCompleted && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        step()
        // A short pause lets the IO thread post more work before the next idle.
        Thread.sleep(10)
    }
    return runBlocking { result.await() }
}
