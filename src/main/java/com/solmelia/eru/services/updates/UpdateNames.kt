package com.solmelia.eru.services.updates

import android.app.DownloadManager
import app.device.getLocalPath
import app.device.isAllDownloaded
import app.device.removeAllDownloads
import com.solmelia.eru.services.LocalSettings
import com.solmelia.shire.update.LocalUpdateMetadata
import com.solmelia.shire.update.UpdateListener
import com.solmelia.shire.update.UpdateManifestImpl
import com.solmelia.shire.update.UpdateSink
import firmware.ObservableValue
import com.solmelia.shire.update.UpdateManifestEditor as ManifestEditor

/*
 * The names the update services call, pointed at the real members: accessor-style calls of Kotlin
 * properties, the download helpers of app/device/TimeoutKt.kt, and a manifest editor whose calls
 * chain (the Java editor's methods return nothing).
 */

/** Edits the manifest; each change returns the edit, so changes chain up to persistManifest. */
class ManifestEdit(private val editor: ManifestEditor) {
    /**
     * apply returns this edit rather than the editor's result, so the calls chain.
     */
    fun removeAppUpdate(fqn: String) = apply { editor.removeAppUpdate(fqn) }
    fun removeBrainboard() = apply { editor.removeBrainboard() }
    fun removeSystem() = apply { editor.removeSystem() }
    fun removeTvTuner() = apply { editor.removeTvTuner() }
    fun clearAll() = apply { editor.clearAll() }
    /**
     * This ends a chain: it returns the editor's own result, not the edit.
     */
    fun persistManifest() = editor.persistManifest()
}

/**
 * The listener must be an UpdateManifestImpl; any other implementation throws ClassCastException
 * here.
 */
fun UpdateManifestEditor(manifest: UpdateListener) = ManifestEdit(ManifestEditor(manifest as UpdateManifestImpl))

fun UpdateManifestImpl.edit() = ManifestEdit(ManifestEditor(this))

/**
 * Each call wraps the sink in a new edit and persists nothing. The sink must be a ManifestEditor,
 * or the cast throws ClassCastException.
 */
fun UpdateSink.removeAppUpdate(fqn: String) = ManifestEdit(this as ManifestEditor).removeAppUpdate(fqn)
fun UpdateSink.removeBrainboard() = ManifestEdit(this as ManifestEditor).removeBrainboard()
fun UpdateSink.removeSystem() = ManifestEdit(this as ManifestEditor).removeSystem()
fun UpdateSink.removeTvTuner() = ManifestEdit(this as ManifestEditor).removeTvTuner()
fun UpdateSink.clearAll() = ManifestEdit(this as ManifestEditor).clearAll()

/**
 * These give getter-style names to the manifest's properties.
 */
fun UpdateManifestImpl.getSystem2() = system2
fun UpdateManifestImpl.getBrainboard2() = brainboard2
fun UpdateManifestImpl.getTvTuner2() = tvTuner2
fun UpdateManifestImpl.getDownloadStatuses() = downloadStatuses

fun <T> LocalUpdateMetadata<T>.getDownloadId() = downloadId
fun <T> LocalUpdateMetadata<T>.getUpdate() = update

fun LocalSettings.isTestServer() = isTestServer

fun queryDownloadPath(downloads: DownloadManager, id: Long) = downloads.getLocalPath(id)

fun areAllDownloaded(downloads: DownloadManager, manifest: UpdateListener) = downloads.isAllDownloaded(manifest)

fun removeAllDownloads(downloads: DownloadManager) = downloads.removeAllDownloads()

/** A progress listener that is only told of known values. */
fun ObservableValue<Int?>.subscribe(listener: (Int) -> Unit) = subscribe { value: Int? -> if (value != null) listener(value) }

/** What a step reports when no install type or message applies. */
fun UpdateProgress(
    install: UpdateProgress.InstallType?,
    currentStage: UpdateProgress.Stage,
    canRetry: Boolean,
    launchStandaloneAnyway: Boolean,
    currentStageProgress: Int,
    currentStageProgressSubtitle: String?,
) = UpdateProgress(install ?: UpdateProgress.InstallType.NONE, currentStage, canRetry, launchStandaloneAnyway, currentStageProgress, currentStageProgressSubtitle ?: "")
