package com.solmelia.eru.services

import analytics2.RecoveryCallbacks
import app.core.ApiSelector
import org.koin.core.context.GlobalContext
import java.lang.reflect.Proxy
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module

/** Puts a RecoveryCallbacks that keeps the names of the events it is told in place of the reporter. */
fun analyticsEvents(): List<String> {
    val events = mutableListOf<String>()
    run {
        // A dynamic proxy answers every interface method: track records its first argument, and
        // any other call records its method name.
        val recorder = Proxy.newProxyInstance(RecoveryCallbacks::class.java.classLoader, arrayOf(RecoveryCallbacks::class.java)) { _, method, args ->
            events += if (method.name == "track") args[0] as String else method.name
            // Every call returns null, which the proxy can give only for void or object results; a
            // method returning a primitive would throw.
            null
        } as RecoveryCallbacks
        // override = true replaces any RecoveryCallbacks already bound.
        loadKoinModules(module(override = true) { single { recorder } })
    }
    return events
}

/** The update-server stand-in on [folder], and the app on Wi-Fi and switched to the test server, which the stand-in plays. */
fun serverOnTestApi(folder: java.io.File): stubs.server.UpdateServerStandIn {
    val server = stubs.server.UpdateServerStandIn(folder)
    System.setProperty("eru.server.test", server.url())
    onWifi()
    GlobalContext.get().get<ApiSelector>().setTestServer(true)
    return server
}

/** Puts the device on Wi-Fi, the only network (with Ethernet) the gateway client sends on. */
fun onWifi() {
    val connectivity = org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager::class.java)!!
    val capabilities = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance()
    org.robolectric.Shadows.shadowOf(capabilities).addTransportType(android.net.NetworkCapabilities.TRANSPORT_WIFI)
    org.robolectric.Shadows.shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
}

/**
 * Plays the device's download service: every request queued with the DownloadManager gets the
 * update server's file of the same name (its files/ folder) at its destination, is marked done
 * (or failed, for a name in [failing]), and DOWNLOAD_COMPLETE is broadcast for it. Returns how
 * many were completed.
 */
fun completeDownloads(server: stubs.server.UpdateServerStandIn, failing: Set<String> = emptySet()): Int {
    val app = org.robolectric.RuntimeEnvironment.getApplication()
    val downloads = org.robolectric.Shadows.shadowOf(app.getSystemService(android.app.DownloadManager::class.java))
    var done = 0
    // requestMap is a private static field of Robolectric's shadow, read by reflection; get(null)
    // works only because it is static.
    val queued = org.robolectric.shadows.ShadowDownloadManager::class.java.getDeclaredField("requestMap").apply { isAccessible = true }
    for (id in (queued.get(null) as Map<*, *>).keys.map { it as Long }) {
        // A download the app removed meanwhile (on its own thread) has nothing left to complete.
        val request = org.robolectric.Shadows.shadowOf(downloads.getRequest(id) ?: continue)
        // Requests finished on an earlier pass are skipped, so calling this again completes only
        // the new ones.
        if (request.status == android.app.DownloadManager.STATUS_SUCCESSFUL || request.status == android.app.DownloadManager.STATUS_FAILED) continue
        if (request.uri.lastPathSegment in failing) request.status = android.app.DownloadManager.STATUS_FAILED else {
            val source = server.folder.resolve("files/" + request.uri.lastPathSegment)
            val target = java.io.File(request.destination.path!!)
            target.parentFile!!.mkdirs()
            source.copyTo(target, overwrite = true)
            request.totalSize = target.length()
            request.bytesSoFar = target.length()
            request.status = android.app.DownloadManager.STATUS_SUCCESSFUL
        }
        // Sent after the status is set, so a receiver that queries this id sees the final state.
        app.sendBroadcast(android.content.Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, id))
        done++
    }
    return done
}

/** Puts the device's clock at noon (by its time zone), past the jobs' 2 o'clock skips; returns the zone to put back. */
fun noonOnTheDevice(): java.util.TimeZone {
    val zone = java.util.TimeZone.getDefault()
    val utcHour = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC")).get(java.util.Calendar.HOUR_OF_DAY)
    // At 09:00 UTC the zone becomes GMT+03:00, so local time is 12:00; at 20:00 UTC it becomes
    // GMT-08:00. Minutes are left as they are.
    java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("GMT%+03d:00".format(12 - utcHour)))
    return zone
}
