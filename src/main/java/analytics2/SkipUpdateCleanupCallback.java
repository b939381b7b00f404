package analytics2;

/**
 * Both branches cast the argument to String; index 0 skips update cleanup, every other index
 * reports device storage.
 */
public final class SkipUpdateCleanupCallback extends d5.i_2 implements c5.l_2 {
    public final int index;

    @Override
    public Object invoke(Object obj) {
        // Both cases are identical, so the index only matters inside dispatch.
        switch (index) {
            case 0:
                dispatch((String) obj);
                return q4.q_2.a;
            default:
                dispatch((String) obj);
                return q4.q_2.a;
        }
    }

    public final void dispatch(String p0) {
        switch (index) {
            case 0:
                ((AnalyticsReporter) this.h).onSkipSystemUpdateCleanup(p0);
                return;
            default:
                ((AnalyticsReporter) this.h).reportDeviceStorage(p0);
                return;
        }
    }

    public SkipUpdateCleanupCallback(AnalyticsReporter receiver, int i) {
        super(1, receiver, AnalyticsReporter.class, "onSkipSystemUpdateCleanup", "onSkipSystemUpdateCleanup(Ljava/lang/String;)V", 0);
        this.index = i;
    }
}
