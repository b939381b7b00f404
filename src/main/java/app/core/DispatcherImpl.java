/*
 * Resolves the main, IO and default coroutine dispatchers once at construction and returns them
 * through DispatcherProvider. The fields are public and non-final, so a holder can replace a
 * dispatcher, and each getter returns whatever is stored at call time.
 */
package app.core;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

public final class DispatcherImpl implements DispatcherProvider {
    public CoroutineDispatcher mainDispatcher;
    public CoroutineDispatcher ioDispatcher;
    public CoroutineDispatcher defaultDispatcher;

    public DispatcherImpl() {
        this.mainDispatcher = Dispatchers.getMain();
        this.ioDispatcher = Dispatchers.getIO();
        this.defaultDispatcher = Dispatchers.getDefault();
    }

    @Override
    public CoroutineDispatcher getMain() {
        return mainDispatcher;
    }

    @Override
    public CoroutineDispatcher getIo() {
        return ioDispatcher;
    }

    @Override
    public CoroutineDispatcher getDefault() {
        return defaultDispatcher;
    }
}
