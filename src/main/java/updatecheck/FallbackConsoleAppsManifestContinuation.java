/*
 * Holds the suspended state of the fallback source's console apps manifest fetch so that
 * OnlineUpdateCheck.fetchAppsUpdate can continue after a suspension: the fields keep the resume
 * result, a state word and one saved value, and owner ties the frame to its instance.
 */
package updatecheck;

import coroutinecontext.SuspendContinuation;
import coroutinesupport.ContinuationBase;
import coroutinesupport.SuspendDebugInfo;

@SuspendDebugInfo(c = "com.solmelia.builtin.updatecheck.FallbackUpdateManifestSource", f = "FallbackUpdateManifestSource.kt", l = {32}, m = "getConsoleAppsManifest$suspendImpl")
public final class FallbackConsoleAppsManifestContinuation extends ContinuationBase {
    public int resultState;
    public Object result;
    public Object savedFirst;
    public final OnlineUpdateCheck owner;

    public FallbackConsoleAppsManifestContinuation(OnlineUpdateCheck owner, SuspendContinuation completion){
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit of resultState before calling back in; fetchAppsUpdate receives this
        // same frame, so it sees both the flag and the stored result.
        this.resultState |= Integer.MIN_VALUE;
        return OnlineUpdateCheck.fetchAppsUpdate(this.owner, this);
    }
}
