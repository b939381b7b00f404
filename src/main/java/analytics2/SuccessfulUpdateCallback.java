/*
 * Wraps one AnalyticsReporter as a one-argument Kotlin function that casts its argument to a Map,
 * passes it to reportUpdateTypes and returns Unit.
 */
package analytics2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

import java.util.Map;

public final class SuccessfulUpdateCallback extends FunctionReferenceImpl implements Function1 {
    // The bound AnalyticsReporter.
    private final Object h = receiver;

    @Override
    public Object invoke(Object obj) {
        // The cast checks only that the object is a Map; key and value types are not verified
        // here.
        Map<String, Object> p0 = (Map) obj;
        ((AnalyticsReporter) this.h).reportUpdateTypes(p0);
        return Unit.INSTANCE;
    }

    public SuccessfulUpdateCallback(AnalyticsReporter receiver) {
        // super stores receiver before h is initialized from it; arity 1 matches Function1.
        super(1, receiver, AnalyticsReporter.class, "onSuccessfulUpdateTypesAndVersions", "onSuccessfulUpdateTypesAndVersions(Ljava/util/Map;)V", 0);
    }
}
