/*
 * Suspend state for BrainboardFlasher2.awaitReattach: result receives the resumed value and label
 * the resume point, while state0 is unused here. invokeSuspend re-enters awaitReattach with this
 * object, and its UsbException propagates.
 */
package firmware;

import app.coroutines.Continuation;
import continuations.ContinuationImpl;
import continuations.DebugMetadata;

/* compiled from: FitPro2Updater.kt */
@DebugMetadata(c = "com.solmelia.eru.brainboard.FitPro2Updater", f = "FitPro2Updater.kt", l = {192}, m = "waitForBrainboardAvailability")
public final class FitPro2WaitContinuation extends ContinuationImpl {
    public final BrainboardFlasher2 flasher;
    public int label;
    public Object result;
    public Object state0;

    public FitPro2WaitContinuation(BrainboardFlasher2 brainboardFlasher2, Continuation continuation) {
        super(continuation);
        this.flasher = brainboardFlasher2;
    }

    @Override // continuations.ContinuationImpl
    public final Object invokeSuspend(Object obj) throws UsbException {
        this.result = obj;
        // Bit 31 marks the resume; e.g. label 1 becomes Integer.MIN_VALUE + 1.
        this.label |= Integer.MIN_VALUE;
        return this.flasher.awaitReattach(this);
    }
}
