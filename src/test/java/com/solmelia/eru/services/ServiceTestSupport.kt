package com.solmelia.eru.services

import analytics2.RecoveryCallbacks
import java.lang.reflect.Proxy
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module

/** Puts a RecoveryCallbacks that keeps the names of the events it is told in place of the reporter. */
fun analyticsEvents(): List<String> {
    val events = mutableListOf<String>()
    run {
        val recorder = Proxy.newProxyInstance(RecoveryCallbacks::class.java.classLoader, arrayOf(RecoveryCallbacks::class.java)) { _, method, args ->
            events += if (method.name == "track") args[0] as String else method.name
            null
        } as RecoveryCallbacks
        loadKoinModules(module(override = true) { single { recorder } })
    }
    return events
}

/** Puts the device on Wi-Fi, the only network (with Ethernet) the gateway client sends on. */
fun onWifi() {
    val connectivity = org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager::class.java)!!
    val capabilities = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance()
    org.robolectric.Shadows.shadowOf(capabilities).addTransportType(android.net.NetworkCapabilities.TRANSPORT_WIFI)
    org.robolectric.Shadows.shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
}
