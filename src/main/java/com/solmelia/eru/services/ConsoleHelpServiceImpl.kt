/*
 * Wipes the app cache directories and local settings, and separately resets update state. The
 * reset deletes legacy update files, clears the update manifest and download manager entries, then
 * marks the state as not updating. The two entry points are independent and share only the
 * injected settings. deleteCacheDirectory is the single shared helper, and getFile wraps File
 * creation.
 */
package com.solmelia.eru.services

import app.device.removeAllDownloads as clearDownloads
import com.solmelia.eru.services.updates.edit
import logging.LoggerFactory
import logging.error
import logging.info
import android.app.DownloadManager
import android.content.Context
import androidx.annotation.VisibleForTesting
import com.solmelia.eru.services.updates.UpdateState
import com.solmelia.eru.services.updates.legacy.LegacyUpdatingConverter
import com.solmelia.shire.update.UpdateListener
import com.solmelia.shire.update.UpdateManifestImpl
import java.io.File

// Class to handle clearing cache
open class ConsoleHelpServiceImpl(open val updateManifest: UpdateListener, open val localSettings: LocalSettings,
                             open val downloadManager: DownloadManager, open val context: Context): ConsoleHelpService {
    private val log = LoggerFactory.getLogger("CSHelp")

    private fun deleteCacheDirectory(cacheDirectory: File) {
        // Paths that are missing or are plain files are only logged, never deleted.
        if(cacheDirectory.exists() && cacheDirectory.isDirectory) {
            try {
                cacheDirectory.deleteRecursively()
                log.info { "Successfully deleted ${cacheDirectory.name}" }
            } catch (e: Exception) {
                log.error { "Error while deleting ${cacheDirectory.name}" }
            }
        }
        else {
            log.info { "Cache Directory ${cacheDirectory.name} didn't exist or wasn't a directory"}
        }
    }

    // Clears cache from app storage
    override fun clearCache() {
        log.info { "Clearing Cache" }
        val cache = context.cacheDir
        deleteCacheDirectory(cache)
        val codeCache = context.codeCacheDir
        deleteCacheDirectory(codeCache)
        // externalCacheDir is null when shared storage is unavailable, so that case is skipped.
        val externalCache = context.externalCacheDir
        externalCache?.let { deleteCacheDirectory(it) }

        // Removes Local Settings
        localSettings.clearPreferences()
    }

    /**
     * Nothing here catches exceptions, so a ClassCastException from the cast, when updateManifest
     * is not an UpdateManifestImpl, stops the later steps, including the update state reset.
     */
    override fun clearUpdateFiles() {
        log.info { "Clearing Update Files" }
        val legacyFiles = getFile(LegacyUpdatingConverter.getLegacyUpdateLocation())
        if (legacyFiles.exists()) legacyFiles.deleteRecursively()

        (updateManifest as UpdateManifestImpl).edit().clearAll().persistManifest()

        // clears out the appDownloadManager
        downloadManager.clearDownloads()

        // Set state to 'NOT_UPDATING'
        localSettings.setUpdateState(UpdateState.NOT_UPDATING)
    }

    @VisibleForTesting
    fun getFile(path: String): File {
        return File(path)
    }
}
