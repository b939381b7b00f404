/*
 * Returns DefaultCodecHolder's scheduler; the first call loads that class, which creates the
 * scheduler.
 */
package defaults;

import java.util.concurrent.Callable;

public final class DefaultCodecCallable implements Callable {
    @Override // java.util.concurrent.Callable
    public Object call() throws Exception {
        return DefaultCodecHolder.instance;
    }
}
