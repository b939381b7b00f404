/*
 * Wraps one AnalyticsReporter as a no-argument Kotlin function that reports a fixed analytics
 * event chosen by index. For indices 0 to 3, dispatch passes logAnalyticsCall a new callback with
 * the same receiver and index, then tracks one named event string. Any other index only calls
 * reportLogsSent. invoke routes every index through dispatch and returns Unit.
 */
package analytics2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class BlankLdVersionsCallback extends FunctionReferenceImpl implements Function0 {
    // The bound AnalyticsReporter.
    private final Object h = receiver;

    /**
     * Values 0 to 3 select a tracked event. Any other value, negative included, selects
     * reportLogsSent.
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
                AnalyticsReporter h = (AnalyticsReporter) this.h;
                // A new instance with the same receiver and index is logged rather than this one,
                // so logAnalyticsCall receives an equivalent function.
                h.logAnalyticsCall(new BlankLdVersionsCallback(h, 0));
                // Passing null with mask 2 leaves trackEvent's second parameter at its default, so
                // no extra properties go with the event name.
                AnalyticsReporter.trackEvent$default(h, "Blank LD Versions received", null, 2, null);
                return;
            case 1:
                AnalyticsReporter h2 = (AnalyticsReporter) this.h;
                h2.logAnalyticsCall(new BlankLdVersionsCallback(h2, 1));
                AnalyticsReporter.trackEvent$default(h2, "Wolf Reinstalled after crash loop", null, 2, null);
                return;
            case 2:
                AnalyticsReporter h3 = (AnalyticsReporter) this.h;
                h3.logAnalyticsCall(new BlankLdVersionsCallback(h3, 2));
                AnalyticsReporter.trackEvent$default(h3, "Manual Check Update Occurred", null, 2, null);
                return;
            case 3:
                AnalyticsReporter h4 = (AnalyticsReporter) this.h;
                h4.logAnalyticsCall(new BlankLdVersionsCallback(h4, 3));
                AnalyticsReporter.trackEvent$default(h4, "CS Help Reinstall Launcher", null, 2, null);
                return;
            // Unlike cases 0 to 3, this branch logs no callback and names no event here; it leaves
            // the work to reportLogsSent.
            default:
                ((AnalyticsReporter) this.h).reportLogsSent();
                return;
        }
    }

    public BlankLdVersionsCallback(AnalyticsReporter receiver, int i) {
        // super stores receiver before h is initialized from it, so h holds the reporter given
        // here; arity 0 matches Function0.
        super(0, receiver, AnalyticsReporter.class, "onBlankLDVersions", "onBlankLDVersions()V", 0);
        this.index = i;
    }
}
