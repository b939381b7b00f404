/*
 * Wraps one AnalyticsReporter as a no-argument Kotlin function whose index picks the action. Index
 * 0 calls reportBackgroundUpdate directly. Index 1 and any other value first hand logAnalyticsCall
 * a fresh callback and then track a fixed event name. invoke sends every index through dispatch
 * and returns Unit.
 */
package analytics2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class BackgroundUpdateCallback extends FunctionReferenceImpl implements Function0 {
    // The bound AnalyticsReporter.
    private final Object h = receiver;

    /**
     * Fixed at construction and never range-checked, so a value such as 5 takes the last branch of
     * dispatch.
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
            default:
                dispatch();
                return Unit.INSTANCE;
        }
    }

    public final void dispatch() {
        int i = this.index;
        if (i == 0) {
            ((AnalyticsReporter) h).reportBackgroundUpdate();
        } else if (i != 1) {
            // For an unexpected index such as 7, the logged callback is still built with index 2,
            // not with this instance's index.
            AnalyticsReporter h = (AnalyticsReporter) this.h;
            h.logAnalyticsCall(new BackgroundUpdateCallback(h, 2));
            // The null argument with mask 2 makes trackEvent use its default for the second
            // parameter, so the event carries only its name.
            AnalyticsReporter.trackEvent$default(h, "Secret Settings Entered", null, 2, null);
        } else {
            AnalyticsReporter h2 = (AnalyticsReporter) this.h;
            h2.logAnalyticsCall(new BackgroundUpdateCallback(h2, 1));
            AnalyticsReporter.trackEvent$default(h2, "Exited Privileged Mode", null, 2, null);
        }
    }

    public BackgroundUpdateCallback(AnalyticsReporter receiver, int i) {
        // super stores receiver before the h field initializer reads it, so h is the reporter
        // passed here; arity 0 matches Function0.
        super(0, receiver, AnalyticsReporter.class, "onBackgroundUpdate", "onBackgroundUpdate()V", 0);
        this.index = i;
    }
}
