package com.solmelia.shire.update;

import com.solmelia.api.dataobjects.BrainboardUpdate
import com.solmelia.api.dataobjects.ConsoleAppsUpdates
import com.solmelia.api.dataobjects.SystemUpdate
import com.solmelia.api.dataobjects.TvTunerUpdate

/**
 * The pending-update manifest (UpdateManifestImpl): the updates found by the last check and the
 * DownloadManager ids of their files. Its users also name it UpdateManifest.
 */
public interface UpdateListener {
    /**
     * This lists only app updates. The brainboard, system and tuner entries are the properties
     * below.
     */
    fun listApps(): List<LocalUpdateMetadata<ConsoleAppsUpdates.AppUpdate>>

    /** URLs of the updates whose download has not been queued yet. */
    fun getPendingUrls(): List<String>

    /**
     * This returns null when the manifest holds no update for the package. The argument itself may
     * be null.
     */
    fun findAppUpdate(pkg: String?): LocalUpdateMetadata<ConsoleAppsUpdates.AppUpdate>?

    val brainboard2: LocalUpdateMetadata<BrainboardUpdate>?
    val system2: LocalUpdateMetadata<SystemUpdate>?
    val tvTuner2: LocalUpdateMetadata<TvTunerUpdate>?

    /** Reason text of each failed download, by update name. */
    val downloadStatuses: Map<String, String>

    /** The ids of the queued downloads. */
    val downloadIds: List<Long>

    /**
     * This counts entries across all update kinds.
     */
    fun countEntries(): Int

    /** An editor of this manifest. */
    fun createEditor(): UpdateSink

    /** Drops the entries whose download failed or is gone, and saves the manifest. */
    fun repairManifest()
}
