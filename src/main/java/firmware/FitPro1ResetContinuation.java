/*
 * Carries the suspended state of BrainboardFlasher.resetBrainboard between resumptions; state0 and
 * state1 are not used in this class. invokeSuspend saves the incoming value, marks label and hands
 * itself back to resetBrainboard, letting UsbException propagate.
 */
package firmware;

import app.coroutines.Continuation;
import continuations.ContinuationImpl;
import continuations.DebugMetadata;

/* compiled from: FitPro1Updater.kt */
@DebugMetadata(c = "com.solmelia.eru.brainboard.FitPro1Updater", f = "FitPro1Updater.kt", l = {75, 84}, m = "resetToBootloaderIfNecessary")
public final class FitPro1ResetContinuation extends ContinuationImpl {
    public final BrainboardFlasher flasher;
    public int label;
    public Object result;
    public Object state0;
    public Object state1;

    public FitPro1ResetContinuation(BrainboardFlasher brainboardFlasher, Continuation continuation) {
        super(continuation);
        this.flasher = brainboardFlasher;
    }

    @Override // continuations.ContinuationImpl
    public final Object invokeSuspend(Object obj) throws UsbException {
        this.result = obj;
        // OR with Integer.MIN_VALUE is idempotent: flagging an already flagged label changes
        // nothing.
        this.label |= Integer.MIN_VALUE;
        return this.flasher.resetBrainboard(this);
    }
}
