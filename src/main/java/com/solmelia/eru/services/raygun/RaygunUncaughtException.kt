/*
 * Reports an uncaught exception by dumping the adb log, gathering the log files from the last two
 * days, getting S3 keys for them and saving the crash and its manifest for a later upload. It then
 * sends the exception to Raygun with a URL for each log attached as custom data. The steps run in
 * a fixed order. The dump is written under /sdcard/eru/, the directory that is then filtered, so
 * it can be picked up with the other logs. The keys must exist before the crash is saved and
 * before the URLs are built.
 */
package com.solmelia.eru.services.raygun

import com.solmelia.eru.services.filterLogList
import com.solmelia.eru.services.AdbLogService
import com.solmelia.eru.services.LocalSettings
import com.solmelia.eru.services.SendLogService
import com.solmelia.eru.services.aws.S3FileService
import com.raygun.raygun4android.RaygunClient
import kotlinx.coroutines.runBlocking
import logging.LoggerFactory

class RaygunUncaughtException(private val adbLogService: AdbLogService, private val sendLogService: SendLogService, private val s3FileService: S3FileService, private val crashUploadService: RaygunCrashLogUploadService, private val settings: LocalSettings)  : Thread.UncaughtExceptionHandler {

    companion object {
        val ADB_CRASH_LOG_LOCATION = "/sdcard/eru/adbLogs.txt"
        /**
         * Age limit in milliseconds: 2 × 86,400 s × 1000 = 172,800,000. This still fits in an Int.
         */
        const val TWO_DAY_LOG_AGE = (2 * 86400 * 1000)
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        // The logger can be null, so each log call goes through a safe call and checks its level
        // first.
        LoggerFactory.getLogger("RaygunUncaughtException")?.let { if (it.isErrorEnabled) it.error("Exception: ${e} ${e.message}") }
        // runBlocking holds the crashing thread until every step below, including the Raygun send,
        // has finished.
        runBlocking {
            // dump the adb logs so they are stored alongside the crash
            adbLogService.dumpAdbLogs(ADB_CRASH_LOG_LOCATION)
            LoggerFactory.getLogger("RaygunUncaughtException")?.let { if (it.isInfoEnabled) it.info("Dumped adb logs") }

            // collect the logs of the last two days
            val logsToUpload = sendLogService.filterLogList(listOf("/sdcard/eru/"), maxAge = TWO_DAY_LOG_AGE)
            LoggerFactory.getLogger("RaygunUncaughtException")?.let { if (it.isInfoEnabled) it.info("Retrieved last two days of logs") }

            // generate log keys to reference those logs later
            val logKeys = s3FileService.getKeysForLogs(logsToUpload)
            LoggerFactory.getLogger("RaygunUncaughtException")?.let { if (it.isInfoEnabled) it.info("Generated URL Keys for logs") }

            // store our crash logs for uploading as necessary later
            crashUploadService.saveCrashLogsAndManifest(e, logKeys)
            LoggerFactory.getLogger("RaygunUncaughtException")?.let { if (it.isInfoEnabled) it.info("Stored logs for upload later") }

            // pass urls for the logs along with the exception
            val logUrls = logKeys.values.toList()
            val logUrlHeaders = mutableMapOf<String, String>()
            // Builds one entry per log, named by its index. With two keys this gives "Log URL(0):"
            // and "Log URL(1):", in the order the key map returns its values.
            for (i in logUrls.indices) {
                // Each key becomes a full URL, and isTestServer picks which server the URL points
                // at.
                logUrlHeaders["Log URL($i):"] = S3FileService.getUrlForKey(logUrls[i], settings.isTestServer)
            }
            LoggerFactory.getLogger("RaygunUncaughtException")?.let { if (it.isInfoEnabled) it.info("Added log urls to raygun exception") }

            // send the exception to raygun
            RaygunClient.send(e, listOf("UnhandledException"), logUrlHeaders)
            LoggerFactory.getLogger("RaygunUncaughtException")?.let { if (it.isInfoEnabled) it.info("Sent exception to Raygun") }
        }
    }
}
