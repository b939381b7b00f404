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
