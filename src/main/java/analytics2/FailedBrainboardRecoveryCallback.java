package analytics2;

/**
 * Five-argument reference to onFailedBrainboardRecovery; the arity 5 must match the signature
 * string.
 */
public final class FailedBrainboardRecoveryCallback extends d5.i_2 implements c5.s_2 {
    public FailedBrainboardRecoveryCallback(AnalyticsReporter receiver) {
        super(5, receiver, AnalyticsReporter.class, "onFailedBrainboardRecovery", "onFailedBrainboardRecovery(ZLjava/lang/String;Ljava/lang/String;ILjava/lang/String;)V", 0);
    }
}
