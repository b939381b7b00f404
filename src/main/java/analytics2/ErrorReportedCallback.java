package analytics2;

/**
 * Bound three-argument reference to errorReportedDuringUpdate; the arity 3 passed to super must
 * match the signature string.
 */
public final class ErrorReportedCallback extends d5.i_2 implements c5.q_2 {
    public ErrorReportedCallback(AnalyticsReporter receiver) {
        super(3, receiver, AnalyticsReporter.class, "errorReportedDuringUpdate", "errorReportedDuringUpdate(Ljava/lang/String;ILjava/lang/String;)V", 0);
    }

    @Override
    public Object f(Object obj, Object obj2, Object obj3) {
        // Arguments arrive untyped; a wrong type fails here with ClassCastException, and the
        // second must be a Number.
        String p0 = (String) obj;
        int p1 = ((Number) obj2).intValue();
        String p2 = (String) obj3;
        ((AnalyticsReporter) this.h).errorReportedDuringUpdate(p0, p1, p2);
        return q4.q_2.a;
    }
}
