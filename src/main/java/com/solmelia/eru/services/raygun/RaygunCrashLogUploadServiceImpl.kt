/*
 * Keeps crash logs on external storage until they can be uploaded. saveCrashLogsAndManifest copies
 * the given log files into a folder named by a hash of the stack trace. It then writes a JSON
 * manifest that maps each copy to its upload key. Later, startCrashLogUpload runs in a coroutine,
 * reads each folder's manifest and uploads every listed file through the S3 service. It deletes
 * the whole crash-log root only when every folder finishes without error.
 */
package com.solmelia.eru.services.raygun

import com.solmelia.eru.services.dispatcher
import androidx.core.net.toUri
import com.solmelia.eru.services.LocalSettings
import com.solmelia.eru.services.aws.S3FileService
import com.solmelia.eru.services.createScope
import app.core.DispatcherProvider
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.security.MessageDigest
import util.fromJson
import util.toJson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import logging.LoggerFactory
import logging.error
import logging.info

/**
 * The CoroutineScope is delegated to createScope(), so the launch in startCrashLogUpload runs in
 * that scope.
 */
class RaygunCrashLogUploadServiceImpl(
    private val s3FileService: S3FileService,
    private val settings: LocalSettings,
    private val dispatchers: DispatcherProvider,
) : RaygunCrashLogUploadService, CoroutineScope by createScope() {

    private fun getCrashManifestFile(folder: String) =
        getFile(folder + "/" + RaygunCrashLogUploadService.CRASH_MANIFEST_FILE)

    private fun getFile(folder: String) = File(folder)

    /**
     * readText throws if the manifest is missing. A null JSON result falls back to an empty
     * manifest, so that folder uploads nothing.
     */
    private fun loadCrashManifest(folder: String): CrashManifest {
        val value = getCrashManifestFile(folder).readText()
        return value.fromJson<CrashManifest>().also {
            LoggerFactory.getLogger("CrashUpload")?.info { "Loaded crash manifest: $value" }
        } ?: CrashManifest(emptyMap())
    }

    override fun saveCrashLogsAndManifest(exception: Throwable, fileKeyMap: Map<String, String>) {
        LoggerFactory.getLogger("CrashUpload")?.info { "Saving crash log information" }
        val digest = MessageDigest.getInstance("MD5")
        val stringWriter = StringWriter()
        val printWriter = PrintWriter(stringWriter)
        exception.printStackTrace(printWriter)
        printWriter.flush()
        val stacktrace = stringWriter.toString()
        // First 10 hex characters of the stack trace's MD5 name the crash folder
        val md5 =
            digest.digest(stacktrace.toByteArray()).asUByteArray()
                .joinToString("") { it.toString(16).padStart(2, '0') }
                .take(10)
        // Each byte becomes two hex characters, so the ten kept characters come from the first 5
        // of the 16 digest bytes. Identical stack traces always map to this same folder.
        val baseCrashLogLocation = RaygunCrashLogUploadService.CRASH_LOG_LOCATION + md5 + "/"
        LoggerFactory.getLogger("CrashUpload")
            ?.info { "Generated stacktrace hash $md5 for crash logs location $baseCrashLogLocation" }

        val destinationFolder = getFile(baseCrashLogLocation)
        if (!destinationFolder.exists()) {
            destinationFolder.mkdirs()
        }

        val outputLogMap = mutableMapOf<String, String>()

        fileKeyMap.forEach { (existingFileName, logFileKey) ->
            val sourceFile = getFile(existingFileName)
            // Only the last path segment is kept. Two sources with the same file name land on one
            // destination, and the later copy wins because overwrite is true.
            val destinationFile =
                getFile(baseCrashLogLocation + existingFileName.toUri().lastPathSegment)
            sourceFile.copyTo(destinationFile, true)
            // The manifest points at the copies, so the upload reads the crash folder rather than
            // the live log files.
            outputLogMap[destinationFile.path] = logFileKey
            LoggerFactory.getLogger("CrashUpload")
                ?.info { "Copied ${sourceFile.path} to ${destinationFile.path}" }
        }

        LoggerFactory.getLogger("CrashUpload")?.info { "Copied logs to crash folder" }

        // Save the crash manifest once - if it doesn't save, abort
        val targetFile = getCrashManifestFile(baseCrashLogLocation)
        if (!targetFile.parentFile.exists()) {
            targetFile.parentFile.mkdirs()
        }

        val value = CrashManifest(logsAndKeys = outputLogMap).toJson()
        // A failed write is only logged. The folder keeps its copies without a manifest, and a
        // later upload run stops there in the outer catch.
        try {
            targetFile.writeText(value)
            LoggerFactory.getLogger("CrashUpload")?.info { "Wrote crash manifest ${targetFile.path}" }
        } catch (e: Exception) {
            LoggerFactory.getLogger("CrashUpload")
                ?.error { "Couldn't write logs manifest, aborting" }
        }
    }

    data class CrashManifest(val logsAndKeys: Map<String, String>)

    override fun startCrashLogUpload() {
        launch(dispatchers.dispatcher) {
            try {
                val baseCrashLogUploadLocation =
                    getFile(RaygunCrashLogUploadService.CRASH_LOG_LOCATION)
                // With no root folder, nothing was saved, so the coroutine simply ends.
                if (!baseCrashLogUploadLocation.exists()) {
                    return@launch
                }

                baseCrashLogUploadLocation.listFiles().filter { it.isDirectory }.forEach {
                    LoggerFactory.getLogger("CrashUpload")?.info { "Processing ${it.path} for upload" }

                    val crashLogsAndKeys = loadCrashManifest(it.path).logsAndKeys
                    // check throws IllegalStateException on a failed upload. That jumps to the
                    // outer catch and skips the delete, so every folder stays for the next call.
                    crashLogsAndKeys.forEach { (logFilePath, logUploadKey) ->
                        check(s3FileService.uploadLogWithKey(logFilePath, logUploadKey)) { "Couldn't upload $logFilePath" }

                        LoggerFactory.getLogger("CrashUpload")
                            ?.info { "Uploaded $logFilePath to ${S3FileService.getUrlForKey(logUploadKey, settings.isTestServer)}" }
                    }
                }

                // Reached only after all folders succeed. If a run fails partway, files it already
                // uploaded are sent again next time.
                baseCrashLogUploadLocation.deleteRecursively()
                LoggerFactory.getLogger("CrashUpload")?.info { "Deleted crash logs" }
            } catch (e: Throwable) {
                LoggerFactory.getLogger("CrashUpload")
                    ?.error { "Encountered error uploading crash logs: $e" }
            }
        }
    }
}
