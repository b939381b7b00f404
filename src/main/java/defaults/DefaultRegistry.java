/*
 * Registers the default single, computation, I/O and new-thread schedulers with RxJavaPlugins when
 * this class loads, and keeps the computation one in value.
 */
package defaults;

import io.reactivex.Scheduler;

import io.reactivex.internal.schedulers.TrampolineScheduler;
import io.reactivex.plugins.RxJavaPlugins;

public abstract class DefaultRegistry {
    public static final Scheduler value;

    static {
        RxJavaPlugins.initSingleScheduler(new DefaultTransformCallable());
        // RxJavaPlugins calls the Callable unless an init handler is installed, in which case the
        // handler decides; value holds whatever is returned.
        Scheduler component = RxJavaPlugins.initComputationScheduler(new DefaultCodecCallable());
        value = component;
        RxJavaPlugins.initIoScheduler(new DefaultFormatCallable());
        // Unused reads; they only make sure Empty is initialised at this point.
        TrampolineScheduler empty = TrampolineScheduler.instance();
        TrampolineScheduler emptyAgain = TrampolineScheduler.instance();
        RxJavaPlugins.initNewThreadScheduler(new DefaultParserCallable());
    }
}
