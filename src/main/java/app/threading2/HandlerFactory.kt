/*
 * Builds Handlers for a Looper, asynchronous on request so their messages pass sync barriers; the
 * initializer builds a main-looper dispatcher once.
 */
package app.threading2

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import kotlinx.coroutines.android.asCoroutineDispatcher

object HandlerFactory {
    @Volatile
    private var choreographer: Choreographer? = null

    init {
        // The main-looper context is built eagerly; a failure is swallowed.
        runCatching {
            createHandler(Looper.getMainLooper(), true).asCoroutineDispatcher()
        }.getOrNull()
    }

    fun createHandler(looper: Looper, async: Boolean): Handler {
        if (!async) return Handler(looper)
        
        // From API 28 the static createAsync factory is looked up and invoked reflectively with a
        // null receiver.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Handler::class.java
                .getDeclaredMethod("createAsync", Looper::class.java)
                .invoke(null, looper) as Handler
        } else {
            // Older releases use the three-argument constructor whose last flag marks messages
            // async; without it a plain synchronous Handler comes back.
            try {
                Handler::class.java
                    .getDeclaredConstructor(
                        Looper::class.java,
                        Handler.Callback::class.java,
                        Boolean::class.java
                    )
                    .newInstance(looper, null, true)
            } catch (e: NoSuchMethodException) {
                Handler(looper)
            }
        }
    }
}
