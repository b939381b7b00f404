package analytics

import android.app.Application
import android.content.Context
import environment.BaseEnvironment

/**
 * Builds the Segment client; [kind] 0 is the one body [invoke] runs.
 */
class AnalyticsFactory private constructor(
    @JvmField val kind: kotlin.Int,
    @JvmField val owner: kotlin.Any?,
    @JvmField val primary: kotlin.Any?,
    @JvmField val secondary: kotlin.Any?
) : () -> kotlin.Any? {

    /**
     * kind 0 builds the analytics client: owner is the AnalyticsBase, primary the Context and
     * secondary the environment.
     */
    constructor(analyticsBase: AnalyticsBase, context: Context, environment: BaseEnvironment) : this(0, analyticsBase, context, environment)

    /**
     * Registers its tag in a process-wide set, so a second call with the same tag throws
     * IllegalStateException. Build at most once per tag per process.
     */
    private fun createAnalytics(): com.segment.analytics.Analytics {
        val context = primary as android.content.Context
        val analyticsConfig = secondary as BaseEnvironment
        var writeKey = analyticsConfig.analyticsWriteKey
        // Checked first, so a missing permission fails before any tag is registered.
        if (context.checkCallingOrSelfPermission("android.permission.INTERNET") != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            throw java.lang.IllegalArgumentException("INTERNET permission is required.")
        }
        
        val app = context.applicationContext as Application
        if (writeKey.isBlank()) {
            throw java.lang.IllegalArgumentException("writeKey must not be empty.")
        }
        
        var tag = analyticsConfig.analyticsTag
        if (tag.isBlank()) {
            tag = writeKey
        }

        // The builder registers the tag in Analytics' process-wide set and keeps the client's
        // anonymousId, context (library, locale, os, timezone) and SegmentIntegration itself.
        val builder = com.segment.analytics.Analytics.Builder(app, writeKey).tag(tag).logLevel(com.segment.analytics.Analytics.LogLevel.NONE)
            // The client is built on a worker thread (the actions' dispatcher), where the process
            // lifecycle cannot be observed, so the activity callbacks are used instead.
            .experimentalUseNewLifecycleMethods(false)
        analyticsConfig.analyticsMiddlewares.forEach { builder.useSourceMiddleware(it) }
        val instance = builder.build()
        
        return instance
    }

    /**
     * Only kind 0 is left; the other kinds were OkHttp's own lambdas, merged in by the shrinker.
     */
    override fun invoke(): kotlin.Any? {
        return when (kind) {
            0 -> {
                createAnalytics()
            }
            else -> throw IllegalArgumentException("kind $kind")
        }
    }
}
