/*
 * Wraps one AnalyticsReporter as a one-argument Kotlin function taking a String. Index 0 forwards
 * it to reportCleanupSkipped and any other index forwards it to reportDeviceStorage. invoke casts
 * the argument, calls dispatch and returns Unit.
 */
package analytics2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class SkipUpdateCleanupCallback extends FunctionReferenceImpl implements Function1 {
    // The bound AnalyticsReporter.
    private final Object h = receiver;

    public final int index;

    @Override
    public Object invoke(Object obj) {
        switch (index) {
            case 0:
                // The cast throws ClassCastException for a non-String argument, while null passes
                // through unchanged to dispatch.
                dispatch((String) obj);
                return Unit.INSTANCE;
            default:
                dispatch((String) obj);
                return Unit.INSTANCE;
        }
    }

    public final void dispatch(String p0) {
        switch (index) {
            case 0:
                ((AnalyticsReporter) this.h).reportCleanupSkipped(p0);
                return;
            // Every index other than 0, negative included, reports device storage.
            default:
                ((AnalyticsReporter) this.h).reportDeviceStorage(p0);
                return;
        }
    }

    public SkipUpdateCleanupCallback(AnalyticsReporter receiver, int i) {
        // super stores receiver before the h initializer reads it; arity 1 matches Function1.
        super(1, receiver, AnalyticsReporter.class, "onSkipSystemUpdateCleanup", "onSkipSystemUpdateCleanup(Ljava/lang/String;)V", 0);
        this.index = i;
    }
}
