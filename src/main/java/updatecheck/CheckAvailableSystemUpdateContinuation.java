/*
 * Resume frame for CheckAvailableUpdatesImpl.checkAvailableSystemUpdate, with two saved values in
 * L$0 and L$1; invokeSuspend records the result, flags label and re-enters the method with this
 * frame.
 */
package updatecheck;

@w4.e_2(c = "com.solmelia.builtin.updatecheck.CheckAvailableUpdatesImpl", f = "CheckAvailableUpdates.kt", l = {249, 255}, m = "checkAvailableSystemUpdate")
public final class CheckAvailableSystemUpdateContinuation extends w4.c_2 {
	public Object L$0;
	public Object L$1;
	public Object result;
	public int label;
	public final CheckAvailableUpdatesImpl this$0;

	public CheckAvailableSystemUpdateContinuation(CheckAvailableUpdatesImpl checkAvailableUpdatesImpl, u4.d_2 continuation) {
		super(continuation);
		this.this$0 = checkAvailableUpdatesImpl;
	}

	@Override
	public final Object invokeSuspend(Object obj) {
		this.result = obj;
		// Setting the sign bit marks the frame as resumed while the lower bits keep the step.
		this.label |= Integer.MIN_VALUE;
		return this.this$0.checkAvailableSystemUpdate(null, null, this);
	}
}
