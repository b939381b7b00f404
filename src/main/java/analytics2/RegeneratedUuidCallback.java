package analytics2;

/**
 * Index 0 passes a string to onRegeneratedUUID; any other index passes a q4.f_2 to
 * reportUpdateSuccess.
 */
public final class RegeneratedUuidCallback extends d5.i_2 implements c5.l_2 {
    public final int index;

    @Override
    public Object invoke(Object obj) {
        if (this.index != 0) {
            q4.f_2 p0 = (q4.f_2) obj;
            ((AnalyticsReporter) this.h).reportUpdateSuccess(p0);
            return q4.q_2.a;
        }
        String p02 = (String) obj;
        ((AnalyticsReporter) this.h).onRegeneratedUUID(p02);
        return q4.q_2.a;
    }

    public RegeneratedUuidCallback(AnalyticsReporter receiver, int i) {
        super(1, receiver, AnalyticsReporter.class, "onRegeneratedUUID", "onRegeneratedUUID(Ljava/lang/String;)V", 0);
        this.index = i;
    }
}
