/*
 * Resume frame for CheckAvailableUpdatesImpl.getAvailableUpdates, saving three values in L$0 to
 * L$2; invokeSuspend stores the result, flags label and re-enters the method with this frame.
 */
package updatecheck;

@w4.e_2(c = "com.solmelia.builtin.updatecheck.CheckAvailableUpdatesImpl", f = "CheckAvailableUpdates.kt", l = {86, 87, 88, 89}, m = "getAvailableUpdates")
public final class GetAvailableUpdatesContinuation extends w4.c_2 {
	public Object L$0;
	public Object L$1;
	public Object L$2;
	public Object result;
	public int label;
	public final CheckAvailableUpdatesImpl this$0;

	public GetAvailableUpdatesContinuation(CheckAvailableUpdatesImpl checkAvailableUpdatesImpl, u4.d_2 continuation) {
		super(continuation);
		this.this$0 = checkAvailableUpdatesImpl;
	}

	@Override
	public final Object invokeSuspend(Object obj) {
		this.result = obj;
		// The sign bit marks a resumed frame while the lower bits keep the step reached.
		this.label |= Integer.MIN_VALUE;
		return this.this$0.getAvailableUpdates(null, this);
	}
}
