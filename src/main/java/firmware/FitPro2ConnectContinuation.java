/*
 * Suspend state for BrainboardFlasher2.connectDevice; invokeSuspend keeps the resumed value in
 * result, marks label and continues by calling connectDevice with this same object.
 */
package firmware;

import app.coroutines.Continuation;
import continuations.ContinuationImpl;
import continuations.DebugMetadata;

/* compiled from: FitPro2Updater.kt */
@DebugMetadata(c = "com.solmelia.eru.brainboard.FitPro2Updater", f = "FitPro2Updater.kt", l = {113}, m = "connectToDevice")
public final class FitPro2ConnectContinuation extends ContinuationImpl {
    public final BrainboardFlasher2 flasher;
    public int label;
    public Object result;
    public Object state0;

    public FitPro2ConnectContinuation(BrainboardFlasher2 brainboardFlasher2, Continuation continuation) {
        super(continuation);
        this.flasher = brainboardFlasher2;
    }

    @Override // continuations.ContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Only bit 31 is set, so label 3 would read as Integer.MIN_VALUE + 3; state0 is not
        // touched here.
        this.label |= Integer.MIN_VALUE;
        return this.flasher.connectDevice(this);
    }
}
