/*
 * Keeps a local record of app updates and optional brainboard, TV tuner and system updates in a
 * JSON manifest on external storage, and answers queries about it. The first access of
 * manifestCache reads the model from disk, repairs it and caches it; every later query goes
 * through that cache. Repair checks each entry's download id against DownloadManager through
 * getDownloadStatus. It keeps entries that have not started or are still valid, drops missing or
 * failed ones and reports the failures to the analytics callbacks. Edits go through
 * UpdateManifestEditor, which receives this instance.
 */
package com.solmelia.shire.update

import android.app.DownloadManager

import com.google.gson.annotations.SerializedName

import app.device.downloadExists
import app.device.getReasonText as downloadStatusText
import app.device.isFailed

import analytics2.RecoveryCallbacks

import com.solmelia.api.dataobjects.BrainboardUpdate
import com.solmelia.api.dataobjects.ConsoleAppsUpdates
import com.solmelia.api.dataobjects.SystemUpdate
import com.solmelia.api.dataobjects.TvTunerUpdate

import util.fromJson
import util.readFileAsString

import logging.LoggerFactory

import java.io.File

/**
 * DownloadManager answers the status questions about stored ids, and analytics receives the
 * failure reports made during repair.
 */
class UpdateManifestImpl(val downloadManager: DownloadManager, val analytics: RecoveryCallbacks) : UpdateListener
{
    // Cached manifest, null until manifestCache first loads it; repairManifest replaces it.
    private var manifestModel: UpdateManifestModel? = null
    // Exposed to Java as a plain field, and the path is fixed.
    @JvmField
    val manifestPath: String = "/sdcard/update" + "/manifest.json"

    override fun listApps() = manifestCache.apps.toList()

    // Collects the source URLs of entries that have no download yet. An app counts as pending when
    // its id is negative, and each single update counts when its id is zero or negative.
    override fun getPendingUrls(): List<String>
    {
        val model = manifestCache
        val appUrls = model.apps.filter { it.downloadId < 0 }.map { it.update.url }.toMutableList()

        // Add all required URLs to download

        model.brainboard?.takeIf { it.downloadId <= 0 }?.apply { appUrls += update.url }
        model.tvTuner?.takeIf { it.downloadId <= 0 }?.apply { appUrls += update.url }
        model.system?.takeIf { it.downloadId <= 0 }?.apply { appUrls += update.url }

        return appUrls.toList()
    }

    // Returns the first app entry whose update fqn equals pkg, or null when none matches.
    override fun findAppUpdate(pkg: String?) = manifestCache.apps.firstOrNull { it.update.fqn == pkg }

    override val brainboard2: LocalUpdateMetadata<BrainboardUpdate>?
        get() = manifestCache.brainboard

    override val downloadStatuses: Map<String, String>
        get() = mutableMapOf<String, String>().apply {

            // Only downloads that exist and failed get an entry, with the reason they failed; other
            // ids are silently left out of the map.
            fun Long.addDownloadStatus(name: String) { if(downloadManager.downloadExists(this) && downloadManager.isFailed(this)) {this@apply[name] = downloadManager.downloadStatusText(this)} }

            // Apps are keyed by fqn and the single updates by fixed labels, so if two apps share
            // an fqn, only the later one's reason stays in the map.
            manifestCache.apps.forEach { it.downloadId.addDownloadStatus(it.update.fqn) }
            manifestCache.brainboard?.apply { downloadId.addDownloadStatus("Brainboard") }
            manifestCache.tvTuner?.apply { downloadId.addDownloadStatus("TvTuner") }
            manifestCache.system?.apply { downloadId.addDownloadStatus("System") }
        }

    override val system2: LocalUpdateMetadata<SystemUpdate>?
        get() = manifestCache.system

    override val tvTuner2: LocalUpdateMetadata<TvTunerUpdate>?
        get() = manifestCache.tvTuner

    // Each call returns a new editor bound to this manifest.
    override fun createEditor(): UpdateSink = UpdateManifestEditor(this)

    // Java callers see this getter as getManifest().
    @get:JvmName("getManifest")
    val manifestCache: UpdateManifestModel
        get() = manifestModel ?: run {
            // A missing file gives an empty model that is not repaired. An existing file is parsed
            // and repaired, and a null parse result is replaced by an empty model first.
            val file = File(manifestPath)
            manifestModel = if (!file.exists()) {
                LoggerFactory.getLogger("UpdateManifest")?.takeIf { it.isInfoEnabled }?.info("Creating new UpdateManifest")
                UpdateManifestModel()
            } else {
                val s = file.readFileAsString()
                LoggerFactory.getLogger("UpdateManifest")?.takeIf { it.isInfoEnabled }?.info("Loaded UpdateManifest json: $s")
                val model = s.fromJson(UpdateManifestModel::class.java)
                repairModel(model ?: UpdateManifestModel())
            }
            // Assigned just above from a non-null expression, so the !! cannot fail here.
            manifestModel!!
        }

    // Example: two apps plus a system update give 2 + 0 + 0 + 1 = 3.
    override fun countEntries(): Int
    {
        return manifestCache.apps.size +
                (if(manifestCache.brainboard != null) 1 else 0) +
                (if(manifestCache.tvTuner != null) 1 else 0) +
                (if(manifestCache.system != null) 1 else 0)
    }

    // Collects the ids of started downloads. Apps need a positive id and the single updates a
    // non-negative one, so an id of 0 is listed only for the single updates.
    override val downloadIds: List<Long>
        get()
        {
            val model = manifestCache
            val ids = model.apps.filter { it.downloadId > 0 }.map { it.downloadId }.toMutableList()

            // Add the download IDs of the other updates

            model.brainboard?.takeIf { it.downloadId >= 0 }?.apply { ids += downloadId }
            model.tvTuner?.takeIf { it.downloadId >= 0 }?.apply { ids += downloadId }
            model.system?.takeIf { it.downloadId >= 0 }?.apply { ids += downloadId }

            return ids
        }

    override fun repairManifest()
    {
        LoggerFactory.getLogger("UpdateManifest")?.takeIf { it.isInfoEnabled }?.info("Validating and Repairing Manifest on request")
        // Repairs the current cache, loading it first if needed, and replaces it before writing it
        // back.
        manifestModel = repairModel(manifestCache)
        UpdateManifestEditor(this).persistManifest()
    }

    // Builds a new model and leaves the given one unchanged. Only entries with status 1 are
    // copied, so missing (2) and failed (3) downloads disappear from the result, and only the
    // failed ones are sent to analytics.
    fun repairModel(model: UpdateManifestModel): UpdateManifestModel
    {
        LoggerFactory.getLogger("UpdateManifest")?.takeIf { it.isInfoEnabled }?.info("Beginning manifest validation and repair")

        return UpdateManifestModel().apply {
            model.apps.forEach {
                // Example: downloadId -1 gives 1 and the app is kept. An id that DownloadManager
                // no longer knows gives 2, and the app is dropped with a log line.
                when (getDownloadStatus(it.downloadId)) {
                    1 -> apps.add(it)
                    3 -> {
                        LoggerFactory.getLogger("UpdateManifest")?.takeIf { logger -> logger.isInfoEnabled }?.info("Failed download found in manifest: ${it.update.fqn}, ${it.update.version}, as ${it.downloadId} from ${it.update.url}")
                        analytics.reportUpdateDownloadFailed(it.update.url, downloadManager.downloadStatusText(it.downloadId))
                    }
                    2 -> LoggerFactory.getLogger("UpdateManifest")?.takeIf { logger -> logger.isInfoEnabled }?.info("Missing download found in manifest: ${it.update.fqn}, ${it.update.version}, as ${it.downloadId} from ${it.update.url}")
                    else -> {}
                }
            }

            model.brainboard?.let {
                when (getDownloadStatus(it.downloadId)) {
                    1 -> this.brainboard = model.brainboard
                    3 -> {
                        LoggerFactory.getLogger("UpdateManifest")?.takeIf { logger -> logger.isInfoEnabled }?.info("Failed download found in manifest: ${it.update.version}, as ${it.downloadId} from ${it.update.url}")
                        analytics.reportUpdateDownloadFailed(it.update.url, downloadManager.downloadStatusText(it.downloadId))
                    }
                    2 -> LoggerFactory.getLogger("UpdateManifest")?.takeIf { logger -> logger.isInfoEnabled }?.info("Missing download found in manifest: ${it.update.version}, as ${it.downloadId} from ${it.update.url}")
                    else -> {}
                }
            }

            model.tvTuner?.let {
                when (getDownloadStatus(it.downloadId)) {
                    1 -> this.tvTuner = model.tvTuner
                    3 -> {
                        LoggerFactory.getLogger("UpdateManifest")?.takeIf { logger -> logger.isInfoEnabled }?.info("Failed download found in manifest: ${it.update.version}, as ${it.downloadId} from ${it.update.url}")
                        analytics.reportUpdateDownloadFailed(it.update.url, downloadManager.downloadStatusText(it.downloadId))
                    }
                    2 -> LoggerFactory.getLogger("UpdateManifest")?.takeIf { logger -> logger.isInfoEnabled }?.info("Missing download found in manifest: ${it.update.version}, as ${it.downloadId} from ${it.update.url}")
                    else -> {}
                }
            }
            model.system?.let {
                when (getDownloadStatus(it.downloadId)) {
                    1 -> this.system = model.system
                    3 -> {
                        LoggerFactory.getLogger("UpdateManifest")?.takeIf { logger -> logger.isInfoEnabled }?.info("Failed download found in manifest: ${it.update.version}, as ${it.downloadId} from ${it.update.url}")
                        analytics.reportUpdateDownloadFailed(it.update.url, downloadManager.downloadStatusText(it.downloadId))
                    }
                    2 -> LoggerFactory.getLogger("UpdateManifest")?.takeIf { logger -> logger.isInfoEnabled }?.info("Missing download found in manifest: ${it.update.version}, as ${it.downloadId} from ${it.update.url}")
                    else -> {}
                }
            }
        }
    }

    // Result codes used by repairModel: 1 keeps the entry, 2 logs it as missing, 3 logs and reports it as failed
    fun getDownloadStatus(id: Long) = when
    {
        // Negative ids skip the DownloadManager lookup and count as kept. A download that exists
        // and has not failed also gives 1.
        id < 0 -> 1
        !downloadManager.downloadExists(id) -> 2
        downloadManager.isFailed(id) -> 3
        else -> 1
    }

    // Serialized form of manifest.json; each single-update field stays null when that kind of
    // update is absent.
    class UpdateManifestModel
    {
        @SerializedName("apps") val apps: MutableList<LocalUpdateMetadata<ConsoleAppsUpdates.AppUpdate>> = mutableListOf()
        @SerializedName("brainboard") var brainboard: LocalUpdateMetadata<BrainboardUpdate>? = null
        @SerializedName("tvTuner") var tvTuner: LocalUpdateMetadata<TvTunerUpdate>? = null
        @SerializedName("system") var system: LocalUpdateMetadata<SystemUpdate>? = null
    }
}
