// Stand-in: the LaunchDarkly Android client's configuration (see LDClient.kt). It keeps the 24-value
// constructor the app fills in and its Builder; the default poll URI is the setting named in README
// (system property launchdarkly.flags: a stand-in server's base URL or a flags file) when it is set.
package com.launchdarkly.sdk.android

import android.net.Uri
import android.util.Log

class LDConfig(
    val mobileKeys: Map<String, String>,
    val pollUri: Uri,
    val eventsUri: Uri,
    val streamUri: Uri,
    val eventsCapacity: Int,
    val eventsFlushIntervalMillis: Int,
    val connectionTimeoutMillis: Int,
    val isOffline: Boolean,
    val isStream: Boolean,
    val pollingIntervalMillis: Int,
    val backgroundPollingIntervalMillis: Int,
    val isDisableBackgroundPolling: Boolean,
    val isUseReport: Boolean,
    val allAttributesPrivate: Boolean,
    val privateAttributes: Set<String>,
    val inlineUsersInEvents: Boolean,
    val isEvaluationReasons: Boolean,
    val diagnosticOptOut: Boolean,
    val diagnosticRecordingIntervalMillis: Int,
    val wrapperName: String?,
    val wrapperVersion: String?,
    val maxCachedUsers: Int,
    val headerTransform: LDHeaderUpdater?,
    val isAutoAliasingOptOut: Boolean,
) {
    class Builder {
        private var mobileKey = ""
        /**
         * Taken when the builder is made, so launchdarkly.flags must be set before that.
         */
        private var pollUri = DEFAULT_POLL_URI
        private var stream = true

        fun mobileKey(key: String) = apply { mobileKey = key }
        fun pollUri(uri: Uri) = apply { pollUri = uri }
        fun stream(enabled: Boolean) = apply { stream = enabled }

        /**
         * All settings but the key, poll URI and streaming are fixed; the SDK's builder can set
         * each.
         */
        fun build() = LDConfig(mapOf("default" to mobileKey), pollUri, DEFAULT_EVENTS_URI, DEFAULT_STREAM_URI, 100, 30000, 10000,
            false, stream, 300000, 3600000, false, false, false, emptySet(), false, true, false, 900000, null, null, 5, null, false)
    }

    /** The SDK's log, with Timber's calls. */
    class SdkLog(private val tag: String) {
        fun i(message: String, vararg args: Any?) { Log.i(tag, message.format(*args)) }
        fun w(message: String, vararg args: Any?) { Log.w(tag, message.format(*args)) }
        fun e(error: Throwable, message: String, vararg args: Any?) { Log.e(tag, message.format(*args), error) }
    }

    companion object {
        @JvmField
        val LOG = SdkLog("LaunchDarklySdk")

        /** The flag source: the launchdarkly.flags setting when set, else LaunchDarkly's own. */
        @JvmStatic
        val DEFAULT_POLL_URI: Uri
            get() = System.getProperty("launchdarkly.flags")?.let { Uri.parse(it) } ?: Uri.parse("https://clientsdk.launchdarkly.com")

        @JvmField
        val DEFAULT_EVENTS_URI: Uri = Uri.parse("https://mobile.launchdarkly.com")

        @JvmField
        val DEFAULT_STREAM_URI: Uri = Uri.parse("https://clientstream.launchdarkly.com")
    }
}

/** Changes the request headers (not used by the stand-in). */
fun interface LDHeaderUpdater {
    fun updateHeaders(headers: MutableMap<String, String>)
}
