package app.core;

import app.eventloop.DispatcherStores;
import app.eventloop.EventLoopBase;
import app.threading.MainDispatcherHolder;

public final class DispatcherImpl implements DispatcherProvider {
    public EventLoopBase mainStore;
    public EventLoopBase cacheStore;
    public EventLoopBase fallbackStore;

    /**
     * The shared loops are captured once, so reassigning the static holders later does not affect
     * an existing instance.
     */
    public DispatcherImpl() {
        DispatcherStores dispatcherStores = DispatcherStores.instance;
        this.mainStore = MainDispatcherHolder.main;
        this.cacheStore = DispatcherStores.cache;
        this.fallbackStore = DispatcherStores.fallback;
    }
}
