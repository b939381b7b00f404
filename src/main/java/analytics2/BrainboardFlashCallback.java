package analytics2;

import com.solmelia.eru.services.updates.UpdateState;

/**
 * Index 0 reports a brainboard flash with a Boolean and a string; any other index reports an
 * invalid update URL.
 */
public final class BrainboardFlashCallback extends d5.i_2 implements c5.p_2 {
    public final int index;

    @Override
    public Object invoke(Object obj, Object obj2) {
        if (this.index != 0) {
            UpdateState p0 = (UpdateState) obj;
            String p1 = (String) obj2;
            ((AnalyticsReporter) this.h).reportInvalidUpdateUrl(p0, p1);
            return q4.q_2.a;
        }
        // A null first argument fails when unboxed here.
        boolean p02 = ((Boolean) obj).booleanValue();
        String p12 = (String) obj2;
        ((AnalyticsReporter) this.h).onBrainboardFlash(p02, p12);
        return q4.q_2.a;
    }

    public BrainboardFlashCallback(AnalyticsReporter receiver, int i) {
        super(2, receiver, AnalyticsReporter.class, "onBrainboardFlash", "onBrainboardFlash(ZLjava/lang/String;)V", 0);
        this.index = i;
    }
}
