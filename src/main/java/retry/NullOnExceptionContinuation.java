/*
 * Holds the suspended state of NullOnExceptionPolicy.nullOnException: the owning policy, the
 * result it is resumed with and its label.
 */
package retry;

import app.coroutines.Continuation;
import app.coroutines2.DebugMetadata;
import app.coroutines2.InterceptingContinuation;

@DebugMetadata(c = "com.solmelia.NullOnExceptionPolicy", f = "NullOnExceptionPolicy.kt", l = {13}, m = "nullOnException")
public final class NullOnExceptionContinuation extends InterceptingContinuation {
    public Object result;
    public int label;
    public final NullOnExceptionPolicy policy;

    public NullOnExceptionContinuation(NullOnExceptionPolicy nullOnExceptionPolicy, Continuation continuation) {
        super(continuation);
        this.policy = nullOnExceptionPolicy;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit of label is set before nullOnException is re-entered with a null argument
        // and this object, which is how a Kotlin suspend function tells a resumption from a fresh
        // call.
        this.label |= Integer.MIN_VALUE;
        return this.policy.nullOnException(null, this);
    }
}
