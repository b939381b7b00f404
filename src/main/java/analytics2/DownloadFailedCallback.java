package analytics2;

/**
 * Index 0 passes two strings to onDownloadFailed; other indices pass a q4.f_2 and a string to
 * reportUpdateFailed.
 */
public final class DownloadFailedCallback extends d5.i_2 implements c5.p_2 {
    public final int index;

    @Override
    public Object invoke(Object obj, Object obj2) {
        if (this.index != 0) {
            q4.f_2 p0 = (q4.f_2) obj;
            String p1 = (String) obj2;
            ((AnalyticsReporter) this.h).reportUpdateFailed(p0, p1);
            return q4.q_2.a;
        }
        String p02 = (String) obj;
        String p12 = (String) obj2;
        ((AnalyticsReporter) this.h).onDownloadFailed(p02, p12);
        return q4.q_2.a;
    }

    public DownloadFailedCallback(AnalyticsReporter receiver, int i) {
        super(2, receiver, AnalyticsReporter.class, "onDownloadFailed", "onDownloadFailed(Ljava/lang/String;Ljava/lang/String;)V", 0);
        this.index = i;
    }
}
