package app.device

import android.app.DownloadManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/* The screens' view models' helpers: their coroutine scopes and the download they poll (TimeoutKt.kt). */

/** The CS help screen's scope: its work is launched on the dispatchers it names. */
fun createDefaultScope(): CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

/** The recovery and secret screens' scope. */
fun createScope(): CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

/** The USB screen's scope. */
fun createViewModelScope(): CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

/**
 * Suspends without blocking the thread; cancelling the caller ends it early.
 */
suspend fun delayMillis(millis: Long) = kotlinx.coroutines.delay(millis)

/**
 * Also true for a failed download, because isFinished counts a failure as finished.
 */
fun DownloadManager.isDownloadFinished(id: Long): Boolean = isFinished(id)

/** The download's progress in percent. */
fun DownloadManager.getDownloadProgress(id: Long): Double = getProgress(id) * 100

fun DownloadManager.getDownloadedFilePath(id: Long): String = getLocalPath(id)
