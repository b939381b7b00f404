package analytics2;

import com.solmelia.eru.viewmodel.RecoveryViewModel;

/**
 * Two-argument reference; index 0 sends installed-app info, every other index reports recovery
 * success.
 */
public final class BootInstalledAppsCallback extends d5.i_2 implements c5.p_2 {
    public final int index;

    @Override
    public Object invoke(Object obj, Object obj2) {
        // Argument types depend on index: strings for 0, a Boolean and RecoveryType otherwise, so
        // a mismatch throws ClassCastException.
        if (this.index != 0) {
            boolean p0 = ((Boolean) obj).booleanValue();
            RecoveryViewModel.RecoveryType p1 = (RecoveryViewModel.RecoveryType) obj2;
            ((AnalyticsReporter) this.h).reportRecoverySuccess(p0, p1);
            return q4.q_2.a;
        }
        String p02 = (String) obj;
        String p12 = (String) obj2;
        ((AnalyticsReporter) this.h).onBootSendInstalledAppsInfo(p02, p12);
        return q4.q_2.a;
    }

    public BootInstalledAppsCallback(AnalyticsReporter receiver, int i) {
        super(2, receiver, AnalyticsReporter.class, "onBootSendInstalledAppsInfo", "onBootSendInstalledAppsInfo(Ljava/lang/String;Ljava/lang/String;)V", 0);
        this.index = i;
    }
}
