/*
 * Uploads log files to S3: each log path gets a key built from the console guid, a random UUID and
 * the file's last path segment. The file is gzipped into a temp folder, the gateway is asked for
 * an upload URL for that key, and the gzip is sent through S3UploadApi. uploadLogsToS3 runs this
 * for each log and collects public URLs only for the uploads that succeeded. uploadLogWithKey
 * reports a failure as false rather than throwing.
 */
package com.solmelia.eru.services.aws

import android.net.Uri
import com.solmelia.eru.services.LocalSettings
import gateway.client.ApiService
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.UUID
import java.util.zip.GZIPOutputStream
import kotlinx.coroutines.CoroutineScope
import logging.LoggerFactory as Loggers
import com.solmelia.eru.services.createScope
import updatecheck.ConsoleUpdateInfo
import upload.S3UploadApi

open class S3FileServiceImpl(
    private val apiService: ApiService,
    private val s3UploadApi: S3UploadApi,
    private val consoleUpdateInfo: ConsoleUpdateInfo,
    private val settings: LocalSettings
) : S3FileService, CoroutineScope by createScope() {

    /**
     * The random UUID gives a new key on every call, so the same log gets different keys each
     * time; for example "/sdcard/a/app.log" becomes "eruSentLogs/<guid>_<uuid>-app.log.gz".
     */
    private fun getKeyForLog(log: String) : String {
        // The key is made of the console guid, a random uuid and the name of the file

        // parse out the filename
        val uri = Uri.parse(log)

        return "eruSentLogs/${consoleUpdateInfo.updateInfo.guid}_${UUID.randomUUID()}-${uri.lastPathSegment}.gz"
    }

    /**
     * Keys are made here without uploading, so a caller can know the key first and then upload
     * with uploadLogWithKey. Duplicate log entries become one map entry, and the later key wins.
     */
    override fun getKeysForLogs(logs: List<String>) : Map<String, String> {
        return logs.associate {log ->
            log to getKeyForLog(log)
        }
    }

    /**
     * Logs whose upload fails are skipped, so the result can be shorter than logs; it keeps the
     * order of logs.
     */
    override suspend fun uploadLogsToS3(logs: List<String>) : List<String> {
        val urls = mutableListOf<String>()

        logs.forEach {log ->
            val key = getKeyForLog(log)
            if (uploadLogWithKey(log, key)) {
                S3FileService.getUrlForKey(key, settings.isTestServer).let {
                    Loggers.getLogger("SendLogs")?.takeIf { logger -> logger.isInfoEnabled }
                        ?.info("adding $it to list of uploaded log urls")
                    urls += it
                }
            }
        }

        return urls
    }

    private suspend fun getURLForLog(key : String) : String {
        val url = apiService.gatewayApi.getUploadUrl(key)
        Loggers.getLogger("Api")?.takeIf { it.isInfoEnabled }?.info("received upload url: $url for key: $key")
        return url
    }


    /**
     * Any exception from reading, gzipping, getting the URL or uploading is caught and logged, and
     * the result is false.
     */
    override suspend fun uploadLogWithKey(log: String, key: String): Boolean =
        try {
            getFile(log).run {
                gzipFile(this).run {
                    Loggers.getLogger("SendLogs")?.takeIf { it.isInfoEnabled }
                        ?.info("zipped file ${this.path} ready to send to s3")
                    getURLForLog(key).also { url ->
                        s3UploadApi.uploadFile(url, this)
                        Loggers.getLogger("SendLogs")?.takeIf { it.isInfoEnabled }?.info("Uploaded $log to $url")
                    }
                }
            }
            true
        } catch (ex: Exception) {
            Loggers.getLogger("SendLogs")?.takeIf { it.isErrorEnabled }?.error("Error uploading log: $log: $ex")
            false
        }


    /**
     * The temp name comes only from the source file name, so logs with the same name share and
     * replace one temp path. mkdir creates only the last folder, not missing parents.
     */
    private fun gzipFile(file : File): File {
        Loggers.getLogger("SendLogs")?.takeIf { it.isInfoEnabled }?.info("About to gzip file: ${file.path}")

        val tempFolder = getFile(S3FileService.TEMP_ZIPPED_LOG_FOLDER)

        if (!tempFolder.exists()) {
            tempFolder.mkdir()
        }

        val gzipFilePath = "${S3FileService.TEMP_ZIPPED_LOG_FOLDER}/${file.name}.gz"

        Loggers.getLogger("SendLogs")?.takeIf { it.isInfoEnabled }?.info("Copying gzipped file to: $gzipFilePath")
        // The nested use blocks close the gzip stream before the file stream, so the gzip trailer
        // is written before the file is reopened at the return.
        getOutputStream(gzipFilePath).use { outputStream ->
            getBufferedOutputStream(outputStream).use { bufferedOutputStream ->
                getGzipStream(bufferedOutputStream).use { gos ->
                    getInputStream(file).use { inputStream ->
                        inputStream.copyTo(gos, 1024)
                    }
                }
            }
        }

        return getFile(gzipFilePath)
    }

    // Wrappers:
    private fun getFile(path: String) : File = File(path)
    private fun getInputStream(file: File) : FileInputStream = file.inputStream()
    private fun getGzipStream(bufferedOutputStream: BufferedOutputStream) = GZIPOutputStream(bufferedOutputStream)
    private fun getBufferedOutputStream(outputStream: FileOutputStream) = BufferedOutputStream(outputStream)
    private fun getOutputStream(path: String) : FileOutputStream = FileOutputStream(path)
}
