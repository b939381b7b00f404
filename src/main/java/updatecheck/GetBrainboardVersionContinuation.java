/*
 * Resume frame for CheckAvailableUpdatesImpl.getBrainboardVersion that saves no values, only
 * result and label; invokeSuspend stores the result, flags label and calls the method again with
 * this frame.
 */
package updatecheck;

@w4.e_2(c = "com.solmelia.builtin.updatecheck.CheckAvailableUpdatesImpl", f = "CheckAvailableUpdates.kt", l = {308}, m = "getBrainboardVersion")
public final class GetBrainboardVersionContinuation extends w4.c_2
{
	public Object result;
	public int label;
	public final CheckAvailableUpdatesImpl this$0;

	public GetBrainboardVersionContinuation(CheckAvailableUpdatesImpl checkAvailableUpdatesImpl, u4.d_2 continuation) {
		super(continuation);
		this.this$0 = checkAvailableUpdatesImpl;
	}

	@Override
	public final Object invokeSuspend(Object obj) {
		this.result = obj;
		// The sign bit marks a resumed frame and keeps the step in the lower bits.
		this.label |= Integer.MIN_VALUE;
		return this.this$0.getBrainboardVersion(this);
	}
}
