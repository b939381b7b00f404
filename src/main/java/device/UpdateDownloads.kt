package device

import android.app.DownloadManager
import app.device.enqueueAll
import app.device.isAllDownloaded
import app.device.totalProgress
import com.solmelia.shire.update.UpdateListener as UpdateManifest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/* The update screen's download helpers, over the manifest's downloads (app.device). */

/** The update screen's scope. */
fun createUpdateScope(): CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

/** Enqueues every pending download of the manifest. */
fun startDownload(downloads: DownloadManager, manifest: UpdateManifest) = downloads.enqueueAll(manifest)

/**
 * This is true only when every download of the manifest has finished.
 */
fun isDownloadComplete(downloads: DownloadManager, manifest: UpdateManifest): Boolean = downloads.isAllDownloaded(manifest)

/** The manifest's download progress in percent. */
fun getDownloadProgress(downloads: DownloadManager, manifest: UpdateManifest): Double = downloads.totalProgress(manifest)

/**
 * delay suspends without blocking the thread, and cancelling the scope ends a polling wait.
 */
suspend fun pollDelay(millis: Long) = kotlinx.coroutines.delay(millis)
