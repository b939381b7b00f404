/*
 * Stand-in for Raygun's Android crash-reporting client (com.raygun:raygun4android), which is not
 * served on Maven Central. It has only the RaygunClient members the app calls. Nothing is sent
 * anywhere: each report is written as a log line (tag "Raygun") and kept in `reports`, so a test
 * can see what would have been sent.
 */
package com.raygun.raygun4android

import android.app.Application
import org.slf4j.LoggerFactory

object RaygunClient {
    /** One report as the app hands it over. */
    data class Report(val error: Throwable, val tags: List<String>?, val customData: Map<*, *>?)

    private val log = LoggerFactory.getLogger("Raygun")

    @JvmStatic
    val reports: MutableList<Report> = java.util.Collections.synchronizedList(mutableListOf())

    var apiKey: String? = null
        private set
    var version: String? = null
        private set
    var user: String? = null
        private set
    var customData: Map<*, *>? = null
        private set

    @JvmStatic
    fun init(application: Application, apiKey: String) {
        this.apiKey = apiKey
    }

    /**
     * Does nothing here, so crashes are not reported; Raygun's client installs an
     * uncaught-exception handler.
     */
    @JvmStatic
    fun enableCrashReporting(attachDefaultHandler: Boolean) {}

    @JvmStatic
    fun setVersion(version: String) {
        this.version = version
    }

    @JvmStatic
    fun setUser(user: String) {
        this.user = user
    }

    @JvmStatic
    fun setCustomData(customData: Map<*, *>) {
        this.customData = customData
    }

    @JvmStatic
    fun send(error: Throwable, tags: List<String>?, customData: Map<*, *>?) {
        reports += Report(error, tags, customData)
        log.info("Raygun report: {} tags={} data={}", error.toString(), tags, customData)
    }
}
