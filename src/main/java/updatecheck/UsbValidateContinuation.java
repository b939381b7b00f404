/*
 * Holds the suspended state of USB update-file validation so that UsbUpdateCheck.validateUsbStick
 * can continue after a suspension: two saved values, the resume result and a state word live here.
 */
package updatecheck;

import coroutinecontext.SuspendContinuation;
import coroutinesupport.ContinuationBase;
import coroutinesupport.SuspendDebugInfo;

@SuspendDebugInfo(c = "com.solmelia.builtin.updatecheck.UsbUpdateManifestSource", f = "UsbUpdateManifestSource.kt", l = {162, 190, 200}, m = "validateUpdateFilesWithJson")
public final class UsbValidateContinuation extends ContinuationBase {
    public int resultState;
    public Object savedFirst;
    public Object savedSecond;
    public Object savedResult;
    public final UsbUpdateCheck owner;

    public UsbValidateContinuation(UsbUpdateCheck owner, SuspendContinuation completion){
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.savedResult = result;
        // Sets the sign bit of resultState before calling back in, passing null as the first
        // argument and this frame as the second.
        this.resultState |= Integer.MIN_VALUE;
        return this.owner.validateUsbStick(null, this);
    }
}
