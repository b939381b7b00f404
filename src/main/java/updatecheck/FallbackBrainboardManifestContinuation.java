/*
 * Holds the suspended state of the fallback source's brainboard manifest fetch so that
 * OnlineUpdateCheck.fetchBrainboardUpdate can continue after a suspension: the fields keep the
 * resume result, a state word and one saved value, and owner ties the frame to its instance.
 */
package updatecheck;

import coroutinecontext.SuspendContinuation;
import coroutinesupport.ContinuationBase;
import coroutinesupport.SuspendDebugInfo;

@SuspendDebugInfo(c = "com.solmelia.builtin.updatecheck.FallbackUpdateManifestSource", f = "FallbackUpdateManifestSource.kt", l = {40}, m = "getBrainboardManifest$suspendImpl")
public final class FallbackBrainboardManifestContinuation extends ContinuationBase {
    public int resultState;
    public Object result;
    public Object savedFirst;
    public final OnlineUpdateCheck owner;

    public FallbackBrainboardManifestContinuation(OnlineUpdateCheck owner, SuspendContinuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit of resultState before calling back in; the fetch method receives this
        // same frame, so it sees both the flag and the stored result.
        this.resultState |= Integer.MIN_VALUE;
        return OnlineUpdateCheck.fetchBrainboardUpdate(this.owner, this);
    }
}
