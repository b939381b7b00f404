package app.koin

import android.content.ComponentCallbacks
import org.koin.core.Koin
import org.koin.android.ext.android.getKoin as koinOf

/** The Koin an Android component resolves from (the app's, started by App). */
object KoinAccess {
    fun getKoin(component: ComponentCallbacks): Koin = component.koinOf()
}
