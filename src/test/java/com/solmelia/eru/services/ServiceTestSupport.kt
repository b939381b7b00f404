package com.solmelia.eru.services

import analytics2.RecoveryCallbacks
import java.lang.reflect.Proxy
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module

/**
 * The analytics reporters are not in App's Koin yet (they wait for the update-check parts): while
 * no RecoveryCallbacks is bound, one that keeps the names of the events it is told is loaded.
 */
fun analyticsEvents(): List<String> {
    val events = mutableListOf<String>()
    if (GlobalContext.get().getOrNull<RecoveryCallbacks>() == null) {
        val recorder = Proxy.newProxyInstance(RecoveryCallbacks::class.java.classLoader, arrayOf(RecoveryCallbacks::class.java)) { _, method, args ->
            events += if (method.name == "track") args[0] as String else method.name
            null
        } as RecoveryCallbacks
        loadKoinModules(module { single { recorder } })
    }
    return events
}
