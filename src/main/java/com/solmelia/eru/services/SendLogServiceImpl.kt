/*
 * Gathers device logs, uploads them and files a support report built from them. sendLogs dumps ADB
 * output into /sdcard/eru, collects files from the log directories through filterLogList, hands
 * their paths to the S3 service and assembles a plain-text body from the section builders, with
 * the returned URLs last. The report then goes to Jira on a test server and to Zendesk otherwise.
 * Progress and outcome are published on the sendLogs LiveData, and any Exception thrown inside
 * sendLogs ends as a false result rather than escaping.
 */
package com.solmelia.eru.services

import android.util.Patterns.EMAIL_ADDRESS as EMAIL_ADDRESS_PATTERN
import android.annotation.SuppressLint
import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.solmelia.eru.R
import com.solmelia.eru.ipc.clients.GetUserInfo
import com.solmelia.eru.ipc.clients.UserInfo
import com.solmelia.eru.services.aws.S3FileService
import com.solmelia.eru.services.jira.JiraService
import com.solmelia.eru.services.zendesk.ZendeskService
import app.core.DeviceInfoSource
import logging.LoggerFactory
import logging.info as i
import app.machine.MachineInfo
import updatecheck.PlatformVersionProvider
import java.io.File
import java.text.SimpleDateFormat
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

open class SendLogServiceImpl(
    private val s3Service: S3FileService,
    private val jiraService: JiraService,
    private val zendeskService: ZendeskService,
    val adbLogService: AdbLogService,
    private val localSettings: LocalSettings,
    private val currentVersion: PlatformVersionProvider,
    private val displayMetricsService: DisplayMetricsService,
    private val deviceInfo: DeviceInfoSource,
    private val getUserInfo: GetUserInfo,
    private val app: Application,
) : SendLogService {
    /**
     * Backing value for sendLogs; it is written only with postValue, so stage updates can be
     * posted from whatever thread sendLogs is running on.
     */
    private val _sendLogs = MutableLiveData<SendLogProgress>()
    override val sendLogs: LiveData<SendLogProgress> = _sendLogs

    /**
     * Directories scanned on every send; /sdcard/eru also receives the ADB dump that sendLogs
     * writes first.
     */
    val logLocations = listOf("/sdcard/eru", "/sdcard/.wolfLogs")

    /**
     * Concatenates the sections in fixed order: feedback summary, user heading, system and console
     * details, feature flags, then one log URL per line. The earlier sections end with their own
     * trailing newlines, so no separators are added here.
     */
    private fun buildBody(
        logURLS: List<String>,
        userInfo: UserInfo,
        feedbackDescription: String): String {
        val logger = LoggerFactory.getLogger("SendLogs")
        logger.i { "Building the body" }

        return userFeedbackSection(localSettings.consoleInfo, userInfo, feedbackDescription) +
                userInformationSection() +
                systemInformationSection(localSettings.consoleInfo) +
                featureFlagInformationSection(userInfo) +
                logsSection(logURLS)
    }

    private fun buildSubject(userEmail: String, userFeedbackText: String): String {
        val subject = userFeedbackText.substring(0, min(32, userFeedbackText.length))
        return "$userEmail: ${subject.replace("\n", " ")}..."
    }

    private fun featureFlagInformationSection(userInfo: UserInfo): String {
        val stringBuilder = StringBuilder("Feature Flag Information:\n\n")
        // Writes one "key -> value" line per flag; with no flags, only the heading and blank lines
        // remain.
        userInfo.launchDarklyFlags.forEach {
            stringBuilder.append("${it.key} -> ${it.value}\n")
        }
        stringBuilder.append("\n\n")
        return stringBuilder.toString()
    }

    private fun getFile(path: String) = File(path)

    override suspend fun sendLogs(
        includeFitproBytes: Boolean,
        additionalDirectories: List<String>,
        expirationDate: String,
        feedbackDescription: String
    ): Boolean {
        // Failures in the dump, upload, user lookup or ticket call all land in the catch below,
        // which posts the error message and returns false.
        return try {
            val logger = LoggerFactory.getLogger("SendLogs")

            logger.i { "Write Settings to logs" }
            logger.i { "${localSettings.toString()}" }

            logger.i { "Pull ADB logs" }
            // The dump is written before the file list is built, so adbLogs.txt inside /sdcard/eru
            // is included in the upload.
            withContext(Dispatchers.Main) {
                adbLogService.dumpAdbLogs("/sdcard/eru/adbLogs.txt")
            }
            // UPLOADING is posted only after the ADB dump finishes, so observers see it while the
            // S3 upload runs.
            _sendLogs.postValue(
                SendLogProgress(
                    stage = SendLogProgress.Stage.UPLOADING,
                    message = app.getString(R.string.send_logs_uploading)
                )
            )
            logger.i { "Upload logs to S3 and generate list of URLs" }
            val logURLS = run {
                // Copied into a mutable list so that the ANR and tombstone crash directories can
                // be appended only when they exist on this device.
                val fileList = (logLocations + additionalDirectories).toMutableList()
                if (getFile("/data/anr/").exists()) {
                    fileList.add("/data/anr/")
                }

                if (getFile("/data/tombstones/").exists()) {
                    fileList.add("/data/tombstones/")
                }

                val blacklist = mutableListOf<String>()
                // FitProBytes.txt is left out unless requested; because matching uses the base
                // name and ignores case, any FitProBytes.* file in any scanned directory is
                // dropped as well.
                if (!includeFitproBytes) {
                    if (getFile("/sdcard/.wolfLogs/FitProBytes.txt").exists()) {
                        // filterLogList compares against file names without extension
                        blacklist.add(getFile("/sdcard/.wolfLogs/FitProBytes.txt").nameWithoutExtension)
                    }
                }
                val filteredLogs = filterLogList(fileList, blacklist)
                s3Service.uploadLogsToS3(filteredLogs)
            }

            // A missing user falls back to UserInfo.DEFAULT, so the report is still built and
            // sent.
            val userInfo = getUserInfo.getUserInfo() ?: UserInfo.DEFAULT

            val body = buildBody(
                logURLS,
                userInfo,
                feedbackDescription
            )

            // Only the subject and the Zendesk call use the checked address; the body still shows
            // userInfo.email as given.
            val emailAddress = checkEmail(userInfo.email)

            // Test servers report to Jira, production to Zendesk.
            if (localSettings.isTestServer) {
                logger.i { "On test - calling Jira" }
                val subject = buildSubject(emailAddress, "Logs sent through Eru")
                // The short subject goes in as the issue's feedbackDescription, and the full
                // report body goes in as its feedbackText.
                jiraService.sendFeedback(
                    projectKey = "WOLF",
                    feedbackDescription = subject,
                    feedbackText = body,
                    issueType = "Bug"
                )
            } else {
                logger.i { "Not on test - calling Zendesk" }
                val subject = buildSubject(emailAddress, "Logs sent through Eru")

                zendeskService.createTicket("anon", emailAddress, emailAddress, subject, body)
            }
            // Success and failure both end in stage NONE, so only the message tells observers
            // which one happened.
            _sendLogs.postValue(
                SendLogProgress(
                    stage = SendLogProgress.Stage.NONE,
                    message = app.getString(R.string.send_logs_done)
                )
            )
            true
        } catch (e: Exception) {
            val logger = LoggerFactory.getLogger("SendLogs")
            logger.i { "Exception thrown while trying to send logs: $e" }
            _sendLogs.postValue(
                SendLogProgress(
                    stage = SendLogProgress.Stage.NONE,
                    message = app.getString(R.string.send_logs_error)
                )
            )
            false
        }
    }

    /**
     * Returns only the heading followed by blank lines; no user fields are added here.
     */
    private fun userInformationSection(): String {
        val stringBuilder = StringBuilder("User Information:\n\n\n")
        return stringBuilder.toString()
    }

    /**
     * Returns the address unchanged only when it matches Android's EMAIL_ADDRESS pattern; an empty
     * or malformed value such as "abc@" becomes the anonymous fallback.
     */
    fun checkEmail(email: String): String {
        return when {
            email.isEmpty() -> "anon@feedback.example"
            EMAIL_ADDRESS_PATTERN.matcher(email).matches() -> email
            else -> "anon@feedback.example"
        }
    }

    /**
     * Lists the entries directly inside each directory, without recursing, and returns the paths
     * of those whose base name is not excluded and whose age is within logAge.
     */
    override fun filterLogList(
        logDirectories: List<String>,
        excludedLogs: List<String>,
        logAge: Int
    ): List<String> {
        return logDirectories.flatMap {
            // listFiles() returns null for a missing or unreadable directory, which adds no logs
            // (such as /sdcard/.wolfLogs on a console without the console app's logs).
            getFile(it).listFiles().orEmpty()
                .toList()
                .filter { file ->
                    runCatching {
                        // The base name is the text before the last dot, or the whole name when
                        // there is no dot, so "adbLogs.txt" compares as "adbLogs" and "a.b.log" as
                        // "a.b".
                        val isExcluded = excludedLogs.any { excludedLog ->
                            excludedLog.equals(
                                other = file.name.substringBeforeLast(delimiter = ".", missingDelimiterValue = file.name),
                                ignoreCase = true
                            )
                        }

                        // Age is the number of milliseconds since the last modification, so logAge
                        // is read in milliseconds; lastModified returns 0 for an unreadable file,
                        // which gives it its full epoch age.
                        val isTooOld = System.currentTimeMillis() - file.lastModified() > logAge

                        // An entry is kept only when it is neither excluded nor too old;
                        // runCatching turns any error while checking an entry into false, which
                        // drops only that entry.
                        !isExcluded && !isTooOld
                    }.getOrDefault(false)
                }
            .map { it.path }
        }
    }

    /**
     * Formats the current time as year-month-day with a 24-hour clock in the device's default time
     * zone; subclasses can override it to supply a different report time.
     */
    open fun getTimeString(): String {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val time = System.currentTimeMillis()
        return dateFormat.format(time)
    }

    /**
     * Each URL returned by the upload gets its own line; an empty list leaves only the heading.
     */
    fun logsSection(logURLS: List<String>): String {
        val stringBuilder = StringBuilder("Logs\n")
        logURLS.forEach {
            stringBuilder.append("$it\n")
        }
        return stringBuilder.toString()
    }

    /**
     * Console details come from consoleInfo when it is present, and a null value gives a single
     * fallback line instead. The brainboard version joins masterLibraryVersion and
     * masterLibraryBuild with a dot.
     */
    fun systemInformationSection(consoleInfo: MachineInfo?): String {
        val stringBuilder = StringBuilder("System Information:\n")
        val metrics = displayMetricsService.returnDisplayMetrics()

        stringBuilder.append("- Platform: Android\n")
        stringBuilder.append("- OS Version: ${deviceInfo.osVersion}\n")
        stringBuilder.append("- App Version: ${currentVersion.getFullVersion("com.solmelia.eru")}\n")
        stringBuilder.append("- Webview Version: ${currentVersion.getFullVersion("com.android.webview")}\n")

        stringBuilder.append("- Screen size ${metrics.widthPixels} x ${metrics.heightPixels}\n")
        stringBuilder.append("- Pixel screen size ${metrics.widthPixels} x ${metrics.heightPixels}\n")
        stringBuilder.append("- Screen Pixel Density: ${metrics.density}\n")

        consoleInfo?.		let {
            stringBuilder.append("Console Information: \n")
            stringBuilder.append("- Model: ${it.modelNumber}\n")
            stringBuilder.append("- PartNumber: ${it.partNumber}\n")
            stringBuilder.append("- IsClub: ${it.isClubUnit}\n")
            stringBuilder.append("- Hardware Version: ${it.hardwareVersion}\n")
            stringBuilder.append("- Machine Type: ${it.machineType}\n")
            stringBuilder.append("- Serial Number: ${it.serialNumber}\n")
            stringBuilder.append("- Brainboard Version: ${it.masterLibraryVersion}.${it.masterLibraryBuild}\n")
            stringBuilder.append("- System Units: ${it.systemUnits}\n")
        } ?: run {
            stringBuilder.append("Could not get console info\n")
        }
        stringBuilder.append("\n\n")

        return stringBuilder.toString()
    }

    /**
     * Builds the summary that opens the body: the free-text feedback, the report time, the user's
     * name, address and unchecked email, then the serial and model number when consoleInfo is
     * non-null.
     */
    @SuppressLint("SimpleDateFormat")
    fun userFeedbackSection(
        consoleInfo: MachineInfo?,
        userInfo: UserInfo,
        feedbackDescription: String
    ): String {
        val stringBuilder = StringBuilder()

        stringBuilder.append("Customer Care Summary:\n")
        stringBuilder.append("User Feedback: $feedbackDescription\n")

        stringBuilder.append("Report Time: ${getTimeString()}\n")
        stringBuilder.append("Name: ${userInfo.firstName} ${userInfo.lastName}\n")
        stringBuilder.append("Address: ${userInfo.address} ${userInfo.city} ${userInfo.state} ${userInfo.zip}\n")
        stringBuilder.append("Email Address: ${userInfo.email}\n")

        consoleInfo?.		let {
            stringBuilder.append("Serial Number: ${it.serialNumber}\n")
            stringBuilder.append("Model Number: ${it.modelNumber}\n")

        } ?: run {
            stringBuilder.append("Could not get console info\n")
        }
        stringBuilder.append("\n\n")

        return stringBuilder.toString()
    }
}
