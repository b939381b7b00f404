package firmware

import java.util.concurrent.CopyOnWriteArrayList

/** One observable value (a flash's progress): set it with value= or publish, watch it with subscribe. */
class ObservableValue<T> {
    /**
     * Copy-on-write lets a listener subscribe or unsubscribe during a notification without
     * breaking the loop.
     */
    private val listeners = CopyOnWriteArrayList<(T) -> Unit>()

    @Volatile
    var value: T? = null
        set(v) {
            field = v
            // Null is stored but never passed on. Listeners run on the setter's thread, one after
            // another.
            if (v != null) listeners.forEach { it(v) }
        }

    fun publish(v: T) {
        value = v
    }

    /** Tells the listener of every later value until the subscription ends. */
    fun subscribe(listener: (T) -> Unit): Subscription {
        listeners.add(listener)
        // remove drops one registration, so a listener added twice stays until both subscriptions
        // end.
        return Subscription { listeners.remove(listener) }
    }

    class Subscription(private val end: () -> Unit) {
        /**
         * All three names end the same subscription.
         */
        fun unsubscribe() = end()
        fun cancel() = end()
        fun close() = end()
    }
}
