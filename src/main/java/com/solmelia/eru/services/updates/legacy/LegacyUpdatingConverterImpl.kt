/*
 * Moves state left by an older updater into the current update manifest and settings.
 * convertLegacyUpdateFiles first maps the stored legacy install state and per-type results onto
 * the newer settings and clears the legacy ones. It then reads each legacy JSON manifest (apps,
 * brainboard, system) that exists and adds its entries to an UpdateManifestEditor wrapping the
 * shared manifest. Any file already on disk is registered with DownloadManager as a completed
 * download, and that id is saved against the entry's url before the manifest is persisted. Each
 * manifest file is deleted afterwards, whether its conversion worked or failed.
 */
package com.solmelia.eru.services.updates.legacy

import java.io.File
import android.app.DownloadManager
import android.net.Uri

import com.solmelia.api.dataobjects.BrainboardUpdate
import com.solmelia.api.dataobjects.ConsoleAppsUpdates
import com.solmelia.api.dataobjects.SystemUpdate
import com.solmelia.eru.services.LocalSettings
import com.solmelia.eru.services.updates.UpdateState
import com.solmelia.shire.update.UpdateListener
import com.solmelia.shire.update.UpdateManifestEditor
import com.solmelia.shire.update.UpdateManifestImpl
import com.solmelia.shire.update.UpdateSink

import util.fromJson

import logging.LoggerFactory as Logs

class LegacyUpdatingConverterImpl(
        private val settings: LocalSettings,
        private val manifest: UpdateListener,
        private val downloads: DownloadManager
) : LegacyUpdatingConverter {

    private fun getUpdateFile(path: String): File = File(path)

    /**
     * Does nothing when the legacy file is missing, so that url gets no saved download id. The
     * sink is cast to UpdateManifestEditor; all three callers pass one.
     */
    private fun addDownload(fqn: String, version: String, url: String, path: String, sink: UpdateSink) {
        val file = getUpdateFile(path)
        if (file.exists()) {
            // Uses the fqn as title and the version as description, with media scanning and the
            // notification both off; the returned id links the existing file to the url.
            val id = downloads.addCompletedDownload(
                    fqn,
                    version,
                    false,
                    "application/octet-stream",
                    file.absolutePath,
                    file.length(),
                    false
            )

            (sink as UpdateManifestEditor).saveDownloadId(url, id)
            Logs.getLogger("Legacy")?.info("Added download ID for legacy file $path of $id")
        }
    }

    private fun convertAppsUpdates() {
        val file = getUpdateFile(LegacyUpdatingConverter.legacyAppsManifestLocation)
        if (!file.exists()) {
            return
        }

        try {
            // The listener must really be an UpdateManifestImpl; any other type throws here, the
            // catch below reports it, and the file is still deleted.
            val updates = UpdateManifestEditor(manifest as UpdateManifestImpl)
            // A null anywhere in this chain, such as unparsable JSON or a missing section,
            // converts nothing but still deletes the file. The file name is the url's last path
            // segment: a url path ending in /x/app.apk is looked for as app.apk in the apps
            // folder.
            fromJson(file.readText(), ConsoleAppsUpdates::class.java)?.info?.apps?.updates?.forEach { app ->
                updates.addAppUpdate(app)
                val filename = Uri.parse(app.url).lastPathSegment
                addDownload(
                        app.fqn,
                        app.version,
                        app.url,
                        "${LegacyUpdatingConverter.legacyAppsLocation}/$filename",
                        updates
                )
                // Saved after each app, so apps converted before a later exception stay persisted.
                updates.persistManifest()
                Logs.getLogger("Legacy")?.info("Converted app update for ${app.fqn}, version ${app.version}")
            }
        } catch (e: Exception) {
            // Listeners are told only when a logger exists and error logging is on; otherwise the
            // error passes silently.
            val logger = Logs.getLogger("Legacy")
            if (logger != null && logger.isErrorEnabled) {
                val message = "Error encountered converting legacy apps manifest: ${e.message}"
                logger.error(message, e)
                // Forward the error to every registered listener
                Logs.errorListeners.forEach { it(message, e) }
            }
        } finally {
            // In finally, so a bad manifest is not retried on the next run.
            file.delete()
        }
    }

    private fun convertBrainboardUpdates() {
        val file = getUpdateFile(LegacyUpdatingConverter.legacyBrainboardManifestLocation)
        if (!file.exists()) {
            return
        }

        try {
            val updates = UpdateManifestEditor(manifest as UpdateManifestImpl)
            val brainboard = file.readText().fromJson<BrainboardUpdate>()
            if (brainboard != null) {
                // The version is kept under the fixed id "Brainboard", the same key
                // convertLegacyPreferences uses for brainboard results.
                updates.setBrainboard2(brainboard)
                val filename = Uri.parse(brainboard.url).lastPathSegment
                addDownload(
                        "Brainboard",
                        brainboard.version,
                        brainboard.url,
                        "${LegacyUpdatingConverter.legacyBrainboardLocation}/$filename",
                        updates
                )
                updates.persistManifest()
                Logs.getLogger("Legacy")?.info("Converted brainboard update ${brainboard.version}")
            }
        } catch (e: Exception) {
            val logger = Logs.getLogger("Legacy")
            if (logger != null && logger.isErrorEnabled) {
                val message = "Error encountered converting legacy brainboard manifest: ${e.message}"
                logger.error(message, e)
                // Forward the error to every registered listener
                Logs.errorListeners.forEach { it(message, e) }
            }
        } finally {
            file.delete()
        }
    }

    private fun convertSystemUpdates() {
        val file = getUpdateFile(LegacyUpdatingConverter.legacySystemManifestLocation)
        if (!file.exists()) {
            return
        }

        try {
            val updates = UpdateManifestEditor(manifest as UpdateManifestImpl)
            val system = fromJson(file.readText(), SystemUpdate::class.java)
            if (system != null) {
                updates.setSystem2(system)
                val filename = Uri.parse(system.url).lastPathSegment
                // Uses updateVersion as the version and the fixed id "System", matching the key
                // used for system results.
                addDownload(
                        "System",
                        system.updateVersion,
                        system.url,
                        "${LegacyUpdatingConverter.legacySystemLocation}/$filename",
                        updates
                )
                updates.persistManifest()
                Logs.getLogger("Legacy")?.info("Converted system update {${system.updateVersion}")
            }
        } catch (e: Exception) {
            val logger = Logs.getLogger("Legacy")
            if (logger != null && logger.isErrorEnabled) {
                val message = "Error encountered converting legacy system manifest: ${e.message}"
                logger.error(message, e)
                // Forward the error to every registered listener
                Logs.errorListeners.forEach { it(message, e) }
            }
        } finally {
            file.delete()
        }
    }

    private fun convertLegacyPreferences() {
        // The when is exhaustive, so a new LegacyInstallType value will not compile until it gets
        // a branch. Launcher, Standalone and Webview all fold into APPS; Default, NotUpdating and
        // USBReboot into NOT_UPDATING.
        val legacyMode = when(settings.legacyUpdateState) {
            LegacyUpdatingConverter.LegacyInstallType.Brainboard -> UpdateState.BRAINBOARD
            LegacyUpdatingConverter.LegacyInstallType.Eru -> UpdateState.ERU
            LegacyUpdatingConverter.LegacyInstallType.Launcher -> UpdateState.APPS
            LegacyUpdatingConverter.LegacyInstallType.Standalone -> UpdateState.APPS
            LegacyUpdatingConverter.LegacyInstallType.System -> UpdateState.SYSTEM
            LegacyUpdatingConverter.LegacyInstallType.Default,
            LegacyUpdatingConverter.LegacyInstallType.NotUpdating -> UpdateState.NOT_UPDATING
            LegacyUpdatingConverter.LegacyInstallType.USBReboot -> UpdateState.NOT_UPDATING
            LegacyUpdatingConverter.LegacyInstallType.Webview -> UpdateState.APPS
        }

        settings.updateState = legacyMode
        Logs.getLogger("Legacy")?.info("Converted legacy update state to ${settings.updateState}")

        // Only the keys change, to package names or the fixed ids used as fqn above; the values
        // are copied as they are. All six keys map to different names, so no entry is lost.
        settings.pendingUpdateCurrentVersions = settings.legacyUpdateResults.mapKeys {
            when(it.key) {
                LegacyUpdatingConverter.LegacyUpdateType.Launcher -> "com.solmelia.launcher"
                LegacyUpdatingConverter.LegacyUpdateType.Standalone -> "com.solmelia.standalone"
                LegacyUpdatingConverter.LegacyUpdateType.Eru -> "com.solmelia.eru"
                LegacyUpdatingConverter.LegacyUpdateType.Brainboard -> "Brainboard"
                LegacyUpdatingConverter.LegacyUpdateType.System -> "System"
                LegacyUpdatingConverter.LegacyUpdateType.Webview -> "com.android.webview"
            }
        }

        // Resetting both legacy values ends the conversion of stored preferences.
        settings.legacyUpdateState = LegacyUpdatingConverter.LegacyInstallType.NotUpdating
        settings.legacyUpdateResults = emptyMap()
    }

    override fun convertLegacyUpdateFiles() {
        Logs.getLogger("Legacy")?.info("Converting legacy update files")

        // Runs before the manifest steps, and unlike them it has no catch, so an exception here
        // stops the three file conversions. Each manifest step catches its own errors, so one
        // failing does not stop the next.
        convertLegacyPreferences()
        convertAppsUpdates()
        convertBrainboardUpdates()
        convertSystemUpdates()
    }
}
