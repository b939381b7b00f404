/*
 * Wraps one AnalyticsReporter as a two-argument Kotlin function. Index 0 forwards two Strings to
 * reportUpdateDownloadFailed. Any other index forwards a Pair and a String to reportUpdateFailed.
 * Both paths return Unit.
 */
package analytics2;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class DownloadFailedCallback extends FunctionReferenceImpl implements Function2 {
    // The bound AnalyticsReporter.
    private final Object h = receiver;

    public final int index;

    @Override
    public Object invoke(Object obj, Object obj2) {
        // A nonzero index expects a Pair first; a String there fails the cast with
        // ClassCastException.
        if (this.index != 0) {
            Pair p0 = (Pair) obj;
            String p1 = (String) obj2;
            ((AnalyticsReporter) this.h).reportUpdateFailed(p0, p1);
            return Unit.INSTANCE;
        }
        String p02 = (String) obj;
        String p12 = (String) obj2;
        ((AnalyticsReporter) this.h).reportUpdateDownloadFailed(p02, p12);
        return Unit.INSTANCE;
    }

    public DownloadFailedCallback(AnalyticsReporter receiver, int i) {
        // super stores receiver before h is set from it; arity 2 matches Function2.
        super(2, receiver, AnalyticsReporter.class, "onDownloadFailed", "onDownloadFailed(Ljava/lang/String;Ljava/lang/String;)V", 0);
        this.index = i;
    }
}
