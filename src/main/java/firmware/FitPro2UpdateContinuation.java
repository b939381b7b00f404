/*
 * Holds the suspended progress of the static BrainboardFlasher2.flashFirmware, with state0 and
 * state1 as slots this class never reads. Each resume saves the value, flags label and re-enters
 * flashFirmware with the flasher, null and itself.
 */
package firmware;

import app.coroutines.Continuation;
import continuations.ContinuationImpl;
import continuations.DebugMetadata;

/* compiled from: FitPro2Updater.kt */
@DebugMetadata(c = "com.solmelia.eru.brainboard.FitPro2Updater", f = "FitPro2Updater.kt", l = {68, 71}, m = "update$suspendImpl")
public final class FitPro2UpdateContinuation extends ContinuationImpl {
    public final BrainboardFlasher2 flasher;
    public int label;
    public Object result;
    public Object state0;
    public Object state1;

    public FitPro2UpdateContinuation(BrainboardFlasher2 brainboardFlasher2, Continuation continuation) {
        super(continuation);
        this.flasher = brainboardFlasher2;
    }

    @Override // continuations.ContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit leaves the lower resume-point bits as they were.
        this.label |= Integer.MIN_VALUE;
        return BrainboardFlasher2.flashFirmware(this.flasher, null, this);
    }
}
