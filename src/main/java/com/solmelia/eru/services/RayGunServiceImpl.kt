/*
 * Sets up Raygun crash reporting and sends exceptions with device and version details. initialize
 * must run first: it picks the API key, installs the app's own uncaught-exception handler, sets
 * the app version, user and global custom data. The sendException overloads then pass tags and
 * custom data through to RaygunClient. Services the crash handler needs are resolved lazily from
 * Koin, so the container only has to provide them by the time initialize runs.
 */
package com.solmelia.eru.services

import android.app.Application
import android.content.pm.PackageManager
import android.os.Build
import app.core.DeviceInfoSource
import logging.LoggerFactory
import com.solmelia.eru.services.aws.S3FileService
import com.solmelia.eru.services.raygun.RaygunCrashLogUploadService
import com.solmelia.eru.services.raygun.RaygunUncaughtException
import com.raygun.raygun4android.RaygunClient
import org.koin.core.component.KoinComponent
import updatecheck.ConsoleUpdateInfo
import updatecheck.PlatformVersionProvider

class RayGunServiceImpl constructor (val localSettings: LocalSettings,
                                     val consoleUpdateInfo: ConsoleUpdateInfo,
                                     private val deviceInfo: DeviceInfoSource,
                                     private val currentVersion: PlatformVersionProvider,
                                     val app: Application
) : RayGunService, KoinComponent {

    /**
     * Each lookup happens on first access, which is when initialize builds the crash handler.
     */
    private val sendLogService : SendLogService by lazy { getKoin().get() }
    private val s3FileService : S3FileService by lazy { getKoin().get() }
    private val adbLogService : AdbLogService by lazy { getKoin().get() }
    private val crashUploadService : RaygunCrashLogUploadService by lazy { getKoin().get() }


    private val androidVersion: Int
        get() {
            return Build.VERSION.SDK_INT
        }

    private fun getCustomData(): Map<String, String>
    {
      // The map is rebuilt on every call, so values such as softwareNumber are read fresh for each
      // send.
      return mapOf(
      "OS Incremental" to deviceInfo.incremental,
      "OS Display" to deviceInfo.display,
      "Eru Version" to currentVersion.getFullVersion(""),
      "Wolf Version" to currentVersion.getFullVersion("com.solmelia.standalone"),
      "Launcher Version" to currentVersion.getFullVersion("com.solmelia.launcher"),
      "" to currentVersion.getFullVersion(""),
      "Software Number" to localSettings.softwareNumber.toString())
    }


    override fun initialize() {
      if(localSettings.isTestServer)
        // The test-server flag in settings chooses which API key the client starts with.
        RaygunClient.init(app, arrayOf("RAYGUN_TEST_API_KEY").joinToString(""))
      else
        RaygunClient.init(app, arrayOf("RAYGUN_API_KEY").joinToString(""))

        // Raygun's built-in crash capture is turned off because the next step routes uncaught
        // exceptions through RaygunUncaughtException instead.
        RaygunClient.enableCrashReporting(false)

        Thread.setDefaultUncaughtExceptionHandler(
        RaygunUncaughtException(adbLogService, sendLogService, s3FileService, crashUploadService, localSettings))

        try {
            val pInfo = app.packageManager.getPackageInfo(app.packageName, 0)
            // longVersionCode exists only from API 28, and versionCode is used below that; name
            // "2.3" with code 45 gives version "2.3.45".
            val buildVersion = if (androidVersion >= Build.VERSION_CODES.P) pInfo.longVersionCode else pInfo.versionCode.toLong()
            RaygunClient.setVersion("${pInfo.versionName}.$buildVersion")
        } catch (ex: PackageManager.NameNotFoundException) {
          val logger = LoggerFactory.getLogger("Configuration")
          if (logger != null && logger.isErrorEnabled) {
            logger.error("Error Configuring raygun version - PackageName", ex)
            for (listener in LoggerFactory.errorListeners) {
              listener("Error Configuring raygun version - PackageName", ex)
            }
          }
        }

        // Reports are grouped under the device GUID taken from the update info.
        setUser(consoleUpdateInfo.updateInfo.guid.toString())
        RaygunClient.setCustomData(getCustomData())
    }

    override fun sendException(exception: Throwable) {
        // Sends no tags, and attaches the current device custom data.
        RaygunClient.send(exception, null, getCustomData())
    }

    override fun setUser(user: String) {
        RaygunClient.setUser(user)
    }

    override fun sendException(exception: Throwable, tags: List<String>) {
        RaygunClient.send(exception, tags, getCustomData());
    }

    override fun sendException(exception: Throwable, customData: Map<String, String>) {
        // Only the caller's map is sent here, with no tags; the device data from getCustomData is
        // not merged in.
        RaygunClient.send(exception, emptyList(), customData)
    }

    override fun sendException(exception: Throwable, tags: List<String>, customData: Map<String, String>) {
        RaygunClient.send(exception, tags, customData);
    }



}
