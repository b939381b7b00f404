/*
 * Holds the suspended state of RetryPolicy.retryWithThrow: the owning policy, the result it is
 * resumed with and its label.
 */
package retry;

import app.coroutines.Continuation;
import app.coroutines2.DebugMetadata;
import app.coroutines2.InterceptingContinuation;

@DebugMetadata(c = "com.solmelia.RetryPolicy", f = "RetryPolicy.kt", l = {41}, m = "retryWithThrow")
public final class RetryWithThrowContinuation extends InterceptingContinuation {
    public Object result;
    public int label;
    public final RetryPolicy policy;

    public RetryWithThrowContinuation(RetryPolicy retryPolicy, Continuation continuation) {
        super(continuation);
        this.policy = retryPolicy;
    }

    @Override
    public final Object invokeSuspend(Object obj) throws FlagFetchException {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // The sign bit of label is set before retryWithThrow is re-entered with 0, null and this
        // object. A FlagFetchException thrown by that call passes straight out.
        return this.policy.retryWithThrow(0, null, this);
    }
}
