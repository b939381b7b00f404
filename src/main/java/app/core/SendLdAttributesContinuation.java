/*
 * Holds the suspended state of sendLDAttributes: the result it is resumed with, its label and one
 * saved object.
 */
package app.core;

import app.coroutines.Continuation;
import app.coroutines2.DebugMetadata;
import app.coroutines2.InterceptingContinuation;
import app.lang.KotlinIntrinsics;

@DebugMetadata(c = "com.solmelia.eru.util.KotlinExtensionsKt", f = "KotlinExtensions.kt", l = {19}, m = "sendLDAttributes")
public final class SendLdAttributesContinuation extends InterceptingContinuation {
    public Object result;
    public int label;
    public Object L$0;

    public SendLdAttributesContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit of label is set before sendLDAttributes is re-entered with null arguments
        // and this object, which is how a Kotlin suspend function tells a resumption from a fresh
        // call.
        this.label |= Integer.MIN_VALUE;
        return KotlinIntrinsics.sendLDAttributes(null, null, this);
    }
}
