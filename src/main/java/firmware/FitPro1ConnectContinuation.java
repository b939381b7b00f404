/*
 * Suspend state for FitPro1Bootloader.connect, with two spare slots, state0 and state1, untouched
 * here. invokeSuspend stores the delivered value in result, flags label and calls connect with
 * this object to continue.
 */
package firmware;

import app.coroutines.Continuation;
import continuations.ContinuationImpl;
import continuations.DebugMetadata;

/* compiled from: FitPro1Bootloader.kt */
@DebugMetadata(c = "com.solmelia.eru.brainboard.FitPro1Bootloader", f = "FitPro1Bootloader.kt", l = {42}, m = "connect")
public final class FitPro1ConnectContinuation extends ContinuationImpl {
    public final FitPro1Bootloader bootloader;
    public int label;
    public Object result;
    public Object state0;
    public Object state1;

    public FitPro1ConnectContinuation(FitPro1Bootloader fitPro1Bootloader, Continuation continuation) {
        super(continuation);
        this.bootloader = fitPro1Bootloader;
    }

    @Override // continuations.ContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // With label 0 the flagged value is Integer.MIN_VALUE; any earlier resume point stays in
        // the low bits.
        this.label |= Integer.MIN_VALUE;
        return this.bootloader.connect(this);
    }
}
