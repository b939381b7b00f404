/*
 * Installs a system update from a file path. It clears any earlier package, copies the source to a
 * fixed OTA location and deletes the source. It then parses the copy for the payload offset, size
 * and properties, and hands it to UpdateEngineService, whose Boolean result is returned.
 * Missing-file and I/O failures are logged and yield false.
 */
package app.sysupdate

import android.content.Context


import installer.UpdateInstaller

import logging.LoggerFactory as L

import java.io.File
import java.io.IOException

class SystemUpdateInstaller(private val context: Context) : UpdateInstaller {
    override suspend fun installUpdate(source: String): Boolean {
        try {
            deleteExistingUpdate()
            L.info("SystemUpdateInstall") { "moving $source to /data/ota_package/update.zip" }
            val sourceFile = File(source)
            val file = File("/data/ota_package/update.zip")
            sourceFile.copyTo(file, overwrite = true)
            // The source is removed only after copyTo has returned without throwing.
            sourceFile.delete()

            val update = UpdatePackageParser.parseUpdate(file)
            // parseUpdate swallows its own exceptions and returns size 0 with empty properties.
            // This check therefore also rejects unreadable archives and archives without
            // payload.bin.
            if (update.offset < 0 || update.size <= 0 || update.properties.isEmpty()) {
                L.info("SystemUpdateInstall") { "invalid update file: $update" }
                return false
            }

            val updateService = UpdateEngineService(context)
            return updateService.applyUpdate(update)
        } catch (ex: NoSuchFileException) {
            L.error("SystemUpdateInstall") { "The source file does not exist: $ex" }
            return false
        } catch (ex: IOException) {
            L.error("SystemUpdateInstall") { "IOException during copyTo, machine may be low on space: $ex"}
            return false
        }
    }

    fun deleteExistingUpdate() {
        val file = File("/data/ota_package/update.zip")
        if (file.exists()) {
            L.info("SystemUpdateInstall") { "System update target already exists, deleting" }
            file.delete()
        }
    }
}
