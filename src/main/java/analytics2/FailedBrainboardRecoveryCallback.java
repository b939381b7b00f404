/*
 * Wraps one AnalyticsReporter as a five-argument Kotlin function that casts and unboxes its
 * arguments in order and passes them to reportBrainboardRecoveryFailed, returning Unit.
 */
package analytics2;

import kotlin.Unit;
import kotlin.jvm.functions.Function5;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class FailedBrainboardRecoveryCallback extends FunctionReferenceImpl implements Function5 {
    // The bound AnalyticsReporter.
    private final Object h = receiver;

    public FailedBrainboardRecoveryCallback(AnalyticsReporter receiver) {
        // super stores receiver before the h initializer reads it; arity 5 matches Function5.
        super(5, receiver, AnalyticsReporter.class, "onFailedBrainboardRecovery", "onFailedBrainboardRecovery(ZLjava/lang/String;Ljava/lang/String;ILjava/lang/String;)V", 0);
    }

    /**
     * The expected order is Boolean, String, String, Number, String. A null first or fourth
     * argument throws NullPointerException on unboxing, and intValue truncates, so 2.7 gives 2.
     */
    @Override
    public Object invoke(Object obj, Object obj2, Object obj3, Object obj4, Object obj5) {
        ((AnalyticsReporter) this.h).reportBrainboardRecoveryFailed(((Boolean) obj).booleanValue(), (String) obj2, (String) obj3, ((Number) obj4).intValue(), (String) obj5);
        return Unit.INSTANCE;
    }
}
