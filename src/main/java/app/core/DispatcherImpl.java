package app.core;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

public final class DispatcherImpl implements DispatcherProvider {
    public CoroutineDispatcher mainStore;
    public CoroutineDispatcher cacheStore;
    public CoroutineDispatcher fallbackStore;

    /**
     * The shared loops are captured once, so reassigning the static holders later does not affect
     * an existing instance.
     */
    public DispatcherImpl() {
        this.mainStore = Dispatchers.getMain();
        this.cacheStore = Dispatchers.getIO();
        this.fallbackStore = Dispatchers.getDefault();
    }

    @Override
    public CoroutineDispatcher getMain() {
        return mainStore;
    }

    @Override
    public CoroutineDispatcher getIo() {
        return cacheStore;
    }

    @Override
    public CoroutineDispatcher getDefault() {
        return fallbackStore;
    }
}
