/*
 * Wraps one AnalyticsReporter as a two-argument Kotlin function. Index 0 passes two Strings to
 * reportInstalledApps. Any other index unboxes a Boolean and passes it, with an Enum, to
 * reportRecoverySuccess. Either way the call returns Unit.
 */
package analytics2;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;


public final class BootInstalledAppsCallback extends FunctionReferenceImpl implements Function2 {
    // The bound AnalyticsReporter.
    private final Object h = receiver;

    public final int index;

    @Override
    public Object invoke(Object obj, Object obj2) {
        // Any nonzero index, not only 1, expects the Boolean and Enum argument shape.
        if (this.index != 0) {
            // Unboxing throws NullPointerException when the first argument is null.
            boolean p0 = ((Boolean) obj).booleanValue();
            Enum p1 = (Enum) obj2;
            ((AnalyticsReporter) this.h).reportRecoverySuccess(p0, p1);
            return Unit.INSTANCE;
        }
        String p02 = (String) obj;
        String p12 = (String) obj2;
        ((AnalyticsReporter) this.h).reportInstalledApps(p02, p12);
        return Unit.INSTANCE;
    }

    public BootInstalledAppsCallback(AnalyticsReporter receiver, int i) {
        // super stores receiver before the h initializer reads it; arity 2 matches Function2.
        super(2, receiver, AnalyticsReporter.class, "onBootSendInstalledAppsInfo", "onBootSendInstalledAppsInfo(Ljava/lang/String;Ljava/lang/String;)V", 0);
        this.index = i;
    }
}
