/*
 * Wraps one AnalyticsReporter as a three-argument Kotlin function that forwards a String, an int
 * and a String to reportHttpException and returns Unit.
 */
package analytics2;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class ErrorReportedCallback extends FunctionReferenceImpl implements Function3 {
    // The bound AnalyticsReporter.
    private final Object h = receiver;

    public ErrorReportedCallback(AnalyticsReporter receiver) {
        // super stores receiver before h is initialized from it; arity 3 matches Function3.
        super(3, receiver, AnalyticsReporter.class, "errorReportedDuringUpdate", "errorReportedDuringUpdate(Ljava/lang/String;ILjava/lang/String;)V", 0);
    }

    @Override
    public Object invoke(Object obj, Object obj2, Object obj3) {
        String p0 = (String) obj;
        // Any Number is accepted and narrowed by intValue, for example a Long 404 gives 404 and a
        // Double 3.9 gives 3.
        int p1 = ((Number) obj2).intValue();
        String p2 = (String) obj3;
        ((AnalyticsReporter) this.h).reportHttpException(p0, p1, p2);
        return Unit.INSTANCE;
    }
}
