/*
 * Wraps one AnalyticsReporter as a one-argument Kotlin function. Index 0 passes a String to
 * reportUuidRegenerated. Any other index passes a Pair to reportUpdateSuccess. So the argument
 * type a caller must supply depends on index.
 */
package analytics2;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class RegeneratedUuidCallback extends FunctionReferenceImpl implements Function1 {
    // The bound AnalyticsReporter.
    private final Object h = receiver;

    public final int index;

    @Override
    public Object invoke(Object obj) {
        // Any nonzero index, not only 1, takes the Pair branch, and a String argument there throws
        // ClassCastException.
        if (this.index != 0) {
            Pair p0 = (Pair) obj;
            ((AnalyticsReporter) this.h).reportUpdateSuccess(p0);
            return Unit.INSTANCE;
        }
        String p02 = (String) obj;
        ((AnalyticsReporter) this.h).reportUuidRegenerated(p02);
        return Unit.INSTANCE;
    }

    public RegeneratedUuidCallback(AnalyticsReporter receiver, int i) {
        // super stores receiver before h is set from it; arity 1 matches Function1.
        super(1, receiver, AnalyticsReporter.class, "onRegeneratedUUID", "onRegeneratedUUID(Ljava/lang/String;)V", 0);
        this.index = i;
    }
}
