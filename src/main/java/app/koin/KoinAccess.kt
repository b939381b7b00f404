package app.koin

import android.content.ComponentCallbacks
import org.koin.core.Koin
import org.koin.core.context.GlobalContext

/**
 * The Koin an Android component resolves from (the app's, started by App). Not koin-android's
 * ComponentCallbacks.getKoin: for a KoinComponent that one calls the component's own getKoin,
 * which is this one's caller.
 */
object KoinAccess {
    /**
     * The parameter is unused; every component gets the one global Koin. It must be started before
     * the first call, or GlobalContext.get throws.
     */
    @Suppress("UNUSED_PARAMETER")
    fun getKoin(component: ComponentCallbacks): Koin = GlobalContext.get()
}
