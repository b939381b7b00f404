/*
 * Holds the suspend state for FitPro1Bootloader's connection coroutine: label records the resume
 * point and result the value delivered on resume. Resuming re-enters the static
 * FitPro1Bootloader.connectCoroutine with this object.
 */
package firmware;

import app.coroutines.Continuation;
import continuations.ContinuationImpl;
import continuations.DebugMetadata;

/* compiled from: FitPro1Bootloader.kt */
@DebugMetadata(c = "com.solmelia.eru.brainboard.FitPro1Bootloader", f = "FitPro1Bootloader.kt", l = {163}, m = "getBootloaderConnection$suspendImpl")
public final class FitPro1BootloaderConnectionContinuation extends ContinuationImpl {
    public final FitPro1Bootloader bootloader;
    public int label;
    public Object result;

    public FitPro1BootloaderConnectionContinuation(FitPro1Bootloader fitPro1Bootloader, Continuation continuation) {
        super(continuation);
        this.bootloader = fitPro1Bootloader;
    }

    @Override // continuations.ContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit while keeping the low bits, so a resume point of 1 becomes
        // Integer.MIN_VALUE + 1.
        this.label |= Integer.MIN_VALUE;
        return FitPro1Bootloader.connectCoroutine(this.bootloader, this);
    }
}
