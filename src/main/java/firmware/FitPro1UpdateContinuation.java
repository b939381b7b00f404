/*
 * Suspend state for the static BrainboardFlasher.uploadFirmware. On resume it records the value,
 * flags label and re-enters uploadFirmware with this flasher, null as the second argument, and
 * itself as the continuation.
 */
package firmware;

import app.coroutines.Continuation;
import continuations.ContinuationImpl;
import continuations.DebugMetadata;

/* compiled from: FitPro1Updater.kt */
@DebugMetadata(c = "com.solmelia.eru.brainboard.FitPro1Updater", f = "FitPro1Updater.kt", l = {40, 41, 43}, m = "update$suspendImpl")
public final class FitPro1UpdateContinuation extends ContinuationImpl {
    public final BrainboardFlasher flasher;
    public int label;
    public Object result;
    public Object state0;

    public FitPro1UpdateContinuation(BrainboardFlasher brainboardFlasher, Continuation continuation) {
        super(continuation);
        this.flasher = brainboardFlasher;
    }

    @Override // continuations.ContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The flag lives in bit 31, so resume points in the low 31 bits survive unchanged, e.g. 2
        // becomes Integer.MIN_VALUE + 2.
        this.label |= Integer.MIN_VALUE;
        return BrainboardFlasher.uploadFirmware(this.flasher, null, this);
    }
}
