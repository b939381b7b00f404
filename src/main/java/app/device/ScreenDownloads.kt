package app.device

import android.app.DownloadManager
import com.solmelia.shire.update.UpdateException
import com.solmelia.shire.update.UpdateListener as UpdateManifest
import com.solmelia.shire.update.UpdateManifestImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/*
 * The screens' view models' helpers: their coroutine scopes and the download progress they poll
 * (totalProgress as in TimeoutKt.kt, whose other parts are not in the build).
 */

/** The CS help screen's scope: its work is launched on the dispatchers it names. */
fun createDefaultScope(): CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

/** The recovery and secret screens' scope. */
fun createScope(): CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

/** The USB screen's scope. */
fun createViewModelScope(): CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

suspend fun delayMillis(millis: Long) = kotlinx.coroutines.delay(millis)

fun DownloadManager.isDownloadFinished(id: Long): Boolean = isFinished(id)

/** The download's progress in percent. */
fun DownloadManager.getDownloadProgress(id: Long): Double = getProgress(id) * 100

fun DownloadManager.getDownloadedFilePath(id: Long): String = getLocalPath(id)

fun DownloadManager.totalProgress(manifest: UpdateManifest): Double {
    val ids = (manifest as UpdateManifestImpl).downloadIds
    val numFinished: Int = ids.count { isFinished(it) }
    // Result is a percentage: with 4 ids, 1 finished and one half done, 25 + 0.5 * 25 = 37.5.
    val percentPerDownload = 100.0 / ids.size
    // Count finished downloads
    var progress = numFinished * percentPerDownload
    ids.asSequence().filter { !isFinished(it) }.forEach {
        // Count currently-downloading files
        progress += getProgress(it) * percentPerDownload
    }
    return progress
}
