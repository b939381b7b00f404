/*
 * Wraps one AnalyticsReporter as a two-argument Kotlin function. Index 0 unboxes a Boolean and
 * passes it, with a String, to reportBrainboardFlash. Any other index passes an UpdateState and a
 * String to reportInvalidUpdateUrl.
 */
package analytics2;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;

import com.solmelia.eru.services.updates.UpdateState;

public final class BrainboardFlashCallback extends FunctionReferenceImpl implements Function2 {
    // The bound AnalyticsReporter.
    private final Object h = receiver;

    public final int index;

    @Override
    public Object invoke(Object obj, Object obj2) {
        // Any nonzero index takes this branch, so its caller must supply an UpdateState first or
        // the cast fails.
        if (this.index != 0) {
            UpdateState p0 = (UpdateState) obj;
            String p1 = (String) obj2;
            ((AnalyticsReporter) this.h).reportInvalidUpdateUrl(p0, p1);
            return Unit.INSTANCE;
        }
        // booleanValue unboxes the argument, so a null first argument throws NullPointerException
        // on this path.
        boolean p02 = ((Boolean) obj).booleanValue();
        String p12 = (String) obj2;
        ((AnalyticsReporter) this.h).reportBrainboardFlash(p02, p12);
        return Unit.INSTANCE;
    }

    public BrainboardFlashCallback(AnalyticsReporter receiver, int i) {
        super(2, receiver, AnalyticsReporter.class, "onBrainboardFlash", "onBrainboardFlash(ZLjava/lang/String;)V", 0);
        this.index = i;
    }
}
