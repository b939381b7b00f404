/*
 * Wraps one AnalyticsReporter as a no-argument Kotlin function whose index picks what to report.
 * Index 0 calls reportNoSuchDownload directly. Indices 1 to 3 and any other value each pass a new
 * callback to logAnalyticsCall and then track one fixed event name. invoke routes every index
 * through dispatch and returns Unit.
 */
package analytics2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class NoSuchDownloadCallback extends FunctionReferenceImpl implements Function0 {
    // The bound AnalyticsReporter.
    private final Object h = receiver;

    /**
     * Unchecked: negative values and values above 3 take the default branch of dispatch.
     */
    public final int index;

    @Override
    public Object invoke() {
        switch (index) {
            case 0:
                dispatch();
                return Unit.INSTANCE;
            case 1:
                dispatch();
                return Unit.INSTANCE;
            case 2:
                dispatch();
                return Unit.INSTANCE;
            case 3:
                dispatch();
                return Unit.INSTANCE;
            default:
                dispatch();
                return Unit.INSTANCE;
        }
    }

    public final void dispatch() {
        switch (index) {
            case 0:
                ((AnalyticsReporter) h).reportNoSuchDownload();
                return;
            case 1:
                AnalyticsReporter h = (AnalyticsReporter) this.h;
                // The callback is rebuilt with the same receiver and index rather than passing
                // this instance.
                h.logAnalyticsCall(new NoSuchDownloadCallback(h, 1));
                // Null plus mask 2 leaves trackEvent's second parameter at its default, so only
                // the event name is sent.
                AnalyticsReporter.trackEvent$default(h, "Entered Privileged Mode", null, 2, null);
                return;
            case 2:
                AnalyticsReporter h2 = (AnalyticsReporter) this.h;
                h2.logAnalyticsCall(new NoSuchDownloadCallback(h2, 2));
                AnalyticsReporter.trackEvent$default(h2, "Generic USB Update found", null, 2, null);
                return;
            case 3:
                AnalyticsReporter h3 = (AnalyticsReporter) this.h;
                h3.logAnalyticsCall(new NoSuchDownloadCallback(h3, 3));
                AnalyticsReporter.trackEvent$default(h3, "Privileged Mode dialog Opened", null, 2, null);
                return;
            default:
                AnalyticsReporter h4 = (AnalyticsReporter) this.h;
                // For any index outside 0 to 3, such as 9, the logged callback carries index 4.
                h4.logAnalyticsCall(new NoSuchDownloadCallback(h4, 4));
                AnalyticsReporter.trackEvent$default(h4, "CS Help Update/Reset Eru", null, 2, null);
                return;
        }
    }

    public NoSuchDownloadCallback(AnalyticsReporter receiver, int i) {
        // super stores receiver before the h initializer reads it; arity 0 matches Function0.
        super(0, receiver, AnalyticsReporter.class, "noSuchDownload", "noSuchDownload()V", 0);
        this.index = i;
    }
}
