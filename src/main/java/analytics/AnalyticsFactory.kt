package analytics

import android.app.Application
import android.content.Context
import c5.a_2
import d5.j_2
import environment.BaseEnvironment
import java.net.Proxy
import java.security.cert.Certificate
import java.security.cert.X509Certificate
import java.util.ArrayList
import java.util.Collections
import v5.e0_2
import v5.k0_2
import v5.p_2
import z5.q_2

/**
 * Holds several small function bodies; [kind] selects which one [invoke] runs.
 */
class AnalyticsFactory private constructor(
    @JvmField val kind: kotlin.Int,
    @JvmField val owner: kotlin.Any?,
    @JvmField val primary: kotlin.Any?,
    @JvmField val secondary: kotlin.Any?
) : j_2<kotlin.Any?>(0), a_2<kotlin.Any?> {

    /**
     * kind 0 builds the analytics client: owner is the AnalyticsBase, primary the Context and
     * secondary the environment.
     */
    constructor(analyticsBase: AnalyticsBase, context: Context, environment: BaseEnvironment) : this(0, analyticsBase, context, environment)

    /**
     * kind 1 passes the certificate list through the pinner's cleaner for hostname, or keeps the
     * list unchanged when there is no cleaner.
     */
    constructor(pinner: p_2, certificates: kotlin.collections.List<*>, hostname: kotlin.String) : this(1, pinner, certificates, hostname)

    /**
     * kind 2 requires the pinner's cleaner; it throws NullPointerException if the cleaner is null.
     */
    constructor(pinner: p_2, handshake: e0_2, address: v5.a_2) : this(2, pinner, handshake, address)

    /**
     * kind 3 resolves proxies for url, with an explicit proxy taking precedence.
     */
    constructor(selector: q_2, proxy: java.net.Proxy?, url: k0_2) : this(3, selector, proxy, url)

    /**
     * Registers its tag in a process-wide set, so a second call with the same tag throws
     * IllegalStateException. Build at most once per tag per process.
     */
    private fun createAnalytics(): com.segment.analytics.g_2 {
        val context = primary as android.content.Context
        val analyticsConfig = secondary as BaseEnvironment
        var writeKey = analyticsConfig.analyticsWriteKey
        val plugins = ArrayList<kotlin.Any?>()
        val cb = com.segment.analytics.u0_2()
        
        // Checked first, so a missing permission fails before any tag is registered.
        if (!d4.h_2.f(context, "android.permission.INTERNET")) {
            throw java.lang.IllegalArgumentException("INTERNET permission is required.")
        }
        
        val app = context.applicationContext as Application
        if (writeKey.isEmpty() || d4.h_2.e(writeKey) == 0) {
            throw java.lang.IllegalArgumentException("writeKey must not be empty.")
        }
        
        var tag = analyticsConfig.analyticsTag
        if (d4.h_2.h(tag)) {
            throw java.lang.IllegalArgumentException("tag must not be null or empty.")
        }
        if (d4.h_2.h(tag)) {
            tag = writeKey
        }

        // The check and the insert run under the set's own lock, so two concurrent builds with one
        // tag cannot both pass.
        synchronized(com.segment.analytics.g_2.A) {
            if (com.segment.analytics.g_2.A.contains(tag)) {
                throw java.lang.IllegalStateException(
                    "Duplicate analytics client created with tag: " + tag + ". " +
                    "If you want to use multiple Analytics clients, use a different writeKey or set a tag via the builder during construction."
                )
            }
            com.segment.analytics.g_2.A.add(tag)
        }

        val analyticsThread = com.segment.analytics.p_2()
        val logger = com.segment.analytics.f_2.NONE
        
        val gson = d4.d_2()
        val jacksonObjectMapper = com.segment.analytics.q_2()
        val editor = com.segment.analytics.r_2()
        val networkExecutor = com.segment.analytics.q0_2()
        val payloadQueue = com.segment.analytics.k_2.c

        val cartographer = com.segment.analytics.p_2(writeKey, jacksonObjectMapper)
        val bundledIntegration = com.segment.analytics.f0_2(app, payloadQueue, tag)
        val legacyUtils = com.segment.analytics.i0_2(d4.h_2.d(app, tag), "opt-out", false)
        
        val traitsCache = com.segment.analytics.r0_2(app, payloadQueue, tag)
        // A random UUID anonymousId is stored only when nothing is cached under the key or the
        // cached value reads as null. Otherwise the stored one is kept.
        if (!traitsCache.a.contains(traitsCache.c) || traitsCache.b() == null) {
            val stub: com.segment.analytics.u0_2 = com.segment.analytics.s0_2(d4.g_2())
            stub.g.put("anonymousId", java.util.UUID.randomUUID().toString())
            traitsCache.c(stub)
        }
        
        val flushExecutor = androidx.appcompat.widget.s_2("Analytics", logger)
        val defaultOptions = traitsCache.b() as com.segment.analytics.s0_2
        
        val payloadEnqueuer: com.segment.analytics.i_2
        // The context map is filled under the class lock of i_2 and then used as payloadEnqueuer.
        synchronized(com.segment.analytics.i_2::class.java) {
            val analyticsContext = com.segment.analytics.i_2(d4.g_2())
            analyticsContext.i(app)
            analyticsContext.n(defaultOptions)
            analyticsContext.j(app, true)
            
            val libraryMap = d4.g_2()
            libraryMap.put("name", "analytics-android")
            libraryMap.put("version", "4.9.4")
            analyticsContext.g.put("library", libraryMap)
            
            // Joined as language-country, e.g. "en-US"; an empty country gives "en-".
            val locale = java.util.Locale.getDefault().language + "-" + java.util.Locale.getDefault().country
            analyticsContext.g.put("locale", locale)
            
            analyticsContext.k(app)
            
            val osMap = d4.g_2()
            osMap.put("name", "Android")
            osMap.put("version", android.os.Build.VERSION.RELEASE)
            analyticsContext.g.put("os", osMap)
            
            analyticsContext.l(app)
            
            com.segment.analytics.i_2.m(analyticsContext, "userAgent", System.getProperty("http.agent"))
            com.segment.analytics.i_2.m(analyticsContext, "timezone", java.util.TimeZone.getDefault().id)
            
            payloadEnqueuer = analyticsContext
        }

        // The latch starts at one. When the ad-ID client class is missing it is counted down here;
        // otherwise it goes to the s_2 task. The client receives the same latch either way.
        val latch = java.util.concurrent.CountDownLatch(1)
        var hasGmsAdId = false
        try {
            // Only checks that the class exists by name; nothing from it is called here.
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
            hasGmsAdId = true
        } catch (e: ClassNotFoundException) {
            hasGmsAdId = false
        }

        if (hasGmsAdId) {
            com.segment.analytics.s_2(payloadEnqueuer, latch, flushExecutor).execute(app)
        } else {
            flushExecutor.h("Not collecting advertising ID because com.google.android.gms.ads.identifier.AdvertisingIdClient was not found on the classpath.")
            latch.countDown()
        }

        // p0_2.n always comes first. plugins is empty here, so the list holds that single entry.
        val allPlugins = ArrayList<kotlin.Any?>(plugins.size + 1)
        allPlugins.add(com.segment.analytics.p0_2.n)
        allPlugins.addAll(plugins)

        val immutableList = Collections.emptyList<kotlin.Any?>()
        val emptyMap = if (d4.h_2.i(null)) Collections.emptyMap<kotlin.Any?, kotlin.Any?>()
            else Collections.unmodifiableMap(java.util.LinkedHashMap<kotlin.Any?, kotlin.Any?>(null))
        
        val singleThreadExecutor = java.util.concurrent.Executors.newSingleThreadExecutor()
        val lifecycle = androidx.lifecycle.ProcessLifecycleOwner.get().lifecycle

        // Arguments are positional, so their order must match the g_2 constructor exactly.
        val instance = com.segment.analytics.g_2(
            app, gson, networkExecutor, traitsCache, payloadEnqueuer, analyticsThread, flushExecutor, tag,
            Collections.unmodifiableList(allPlugins), cartographer, payloadQueue, bundledIntegration, writeKey, 20,
            30000L, singleThreadExecutor, false, latch, false, false, legacyUtils, editor,
            immutableList, emptyMap, cb, lifecycle, false, true, "api.segment.io/v1"
        )
        
        return instance
    }

    fun resolveList(): kotlin.collections.List<*> {
        return when (kind) {
            1 -> {
                val chainCleaner = (owner as p_2).b
                // A certificate that is not X509 makes the map below throw ClassCastException.
                val certificates = primary as kotlin.collections.List<Certificate>
                val cleaned = chainCleaner?.a(certificates, secondary as kotlin.String) ?: certificates
                cleaned.map { it as X509Certificate }
            }
            2 -> {
                val chainCleaner = (owner as p_2).b!!
                chainCleaner.a((primary as e0_2).c(), (secondary as v5.a_2).a.e)
            }
            else -> {
                val proxy = primary as java.net.Proxy?
                if (proxy != null) {
                    d2.g_2.x(proxy)
                } else {
                    val uri = (secondary as k0_2).h()
                    // A URI without a host, or a selector returning null or an empty list, yields
                    // NO_PROXY.
                    if (uri.host == null) {
                        w5.c_2.l(Proxy.NO_PROXY)
                    } else {
                        val proxies = (owner as q_2).e.k.select(uri)
                        if (proxies.isNullOrEmpty()) {
                            w5.c_2.l(Proxy.NO_PROXY)
                        } else {
                            w5.c_2.w(proxies)
                        }
                    }
                }
            }
        }
    }

    /**
     * Any kind other than 0, including unknown values, goes through resolveList, and kinds other
     * than 1 and 2 fall to its proxy branch.
     */
    override fun invoke(): kotlin.Any? {
        return when (kind) {
            0 -> {
                createAnalytics()
            }
            else -> resolveList()
        }
    }
}
