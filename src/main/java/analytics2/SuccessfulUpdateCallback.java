package analytics2;

import java.util.Map;

/**
 * Passes a map of update types and versions straight through to the reporter.
 */
public final class SuccessfulUpdateCallback extends d5.i_2 implements c5.l_2 {
    @Override
    public Object invoke(Object obj) {
        // The map cast is unchecked; a non-Map argument throws ClassCastException.
        Map<String, Object> p0 = (Map) obj;
        ((AnalyticsReporter) this.h).onSuccessfulUpdateTypesAndVersions(p0);
        return q4.q_2.a;
    }

    public SuccessfulUpdateCallback(AnalyticsReporter receiver) {
        super(1, receiver, AnalyticsReporter.class, "onSuccessfulUpdateTypesAndVersions", "onSuccessfulUpdateTypesAndVersions(Ljava/util/Map;)V", 0);
    }
}
