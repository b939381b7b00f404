/*
 * Wraps one AnalyticsReporter as a no-argument Kotlin function whose index picks one of four
 * actions. Index 0 calls identifyUser directly and index 2 calls reportNoBrainboard directly.
 * Index 1 and every other value log a fresh callback through logAnalyticsCall and then track a
 * fixed event name. invoke sends every index through dispatch and returns Unit.
 */
package analytics2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class IdentifyUserCallback extends FunctionReferenceImpl implements Function0 {
    // The bound AnalyticsReporter.
    private final Object h = receiver;

    /**
     * Not range-checked: any value other than 0, 1 or 2 reaches the default branch.
     */
    public final int index;

    @Override
    public Object invoke() {
        switch (index) {
            case 0:
                dispatch();
                return Unit.INSTANCE;
            case 1:
                dispatch();
                return Unit.INSTANCE;
            case 2:
                dispatch();
                return Unit.INSTANCE;
            default:
                dispatch();
                return Unit.INSTANCE;
        }
    }

    public final void dispatch() {
        switch (index) {
            case 0:
                ((AnalyticsReporter) h).identifyUser();
                return;
            case 1:
                AnalyticsReporter h = (AnalyticsReporter) this.h;
                // A new callback with the same receiver and index is logged, so logAnalyticsCall
                // sees the same action as this one.
                h.logAnalyticsCall(new IdentifyUserCallback(h, 1));
                AnalyticsReporter.trackEvent$default(h, "Has Dev File On Boot", null, 2, null);
                return;
            case 2:
                ((AnalyticsReporter) this.h).reportNoBrainboard();
                return;
            default:
                AnalyticsReporter h2 = (AnalyticsReporter) this.h;
                // Any unexpected index, for example 9, logs a callback built with index 3.
                h2.logAnalyticsCall(new IdentifyUserCallback(h2, 3));
                AnalyticsReporter.trackEvent$default(h2, "CS Help Reinstall Wolf", null, 2, null);
                return;
        }
    }

    public IdentifyUserCallback(AnalyticsReporter receiver, int i) {
        // super stores receiver before h is initialized from it; arity 0 matches Function0.
        super(0, receiver, AnalyticsReporter.class, "identifyUserIfNecessary", "identifyUserIfNecessary()V", 0);
        this.index = i;
    }
}
