/*
 * Holds the suspended state of RetryPolicy.retry: the owning policy, the resumed result, the label
 * and the values saved across suspension.
 */
package retry;

import app.coroutines.Continuation;
import app.coroutines2.DebugMetadata;
import app.coroutines2.InterceptingContinuation;

@DebugMetadata(c = "com.solmelia.RetryPolicy", f = "RetryPolicy.kt", l = {29}, m = "retry")
public final class RetryContinuation extends InterceptingContinuation {
    public Object L$0;
    public int I$0;
    public int I$1;
    public final RetryPolicy policy;
    public Object L$1;
    public int label;
    public Object result;

    public RetryContinuation(RetryPolicy retryPolicy, Continuation continuation) {
        super(continuation);
        this.policy = retryPolicy;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // The sign bit of label is set before retry is re-entered with null, 0, null and this
        // object, so the call resumes and does not start over.
        return this.policy.retry(null, 0, null, this);
    }
}
