/*
 * Resume frame for CheckAvailableUpdatesImpl.checkAvailableTvTunerUpdate, saving one boolean in
 * Z$0 and three values in L$0 to L$2; invokeSuspend records the result and re-enters the method
 * with this frame.
 */
package updatecheck;

@w4.e_2(c = "com.solmelia.builtin.updatecheck.CheckAvailableUpdatesImpl", f = "CheckAvailableUpdates.kt", l = {222, 229, 230, 239}, m = "checkAvailableTvTunerUpdate")
public final class CheckAvailableTvTunerUpdateContinuation extends w4.c_2 {
	public boolean Z$0;
	public Object L$0;
	public Object L$1;
	public Object L$2;
	public Object result;
	public int label;
	public final CheckAvailableUpdatesImpl this$0;

	public CheckAvailableTvTunerUpdateContinuation(CheckAvailableUpdatesImpl checkAvailableUpdatesImpl, u4.d_2 continuation) {
		super(continuation);
		this.this$0 = checkAvailableUpdatesImpl;
	}

	@Override
	public final Object invokeSuspend(Object obj) {
		this.result = obj;
		// The sign bit marks a resumed frame; the lower bits keep the step reached.
		this.label |= Integer.MIN_VALUE;
		return this.this$0.checkAvailableTvTunerUpdate(null, null, this);
	}
}
