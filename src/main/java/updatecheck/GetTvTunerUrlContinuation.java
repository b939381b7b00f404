/*
 * Resume frame for LdUpdateManifestSource.getTvTunerUrl with two saved values; invokeSuspend
 * stores the result, flags label and re-enters the method with this frame.
 */
package updatecheck;

@w4.e_2(c = "com.solmelia.builtin.updatecheck.LdUpdateManifestSource", f = "LdUpdateManifestSource.kt", l = {101}, m = "getTvTunerUrl")
public final class GetTvTunerUrlContinuation extends w4.c_2 {
	public Object L$0;
	public Object L$1;
	public Object result;
	public int label;
	public final LdUpdateManifestSource this$0;

	public GetTvTunerUrlContinuation(LdUpdateManifestSource ldUpdateManifestSource, u4.d_2 continuation) {
		super(continuation);
		this.this$0 = ldUpdateManifestSource;
	}

	@Override
	public final Object invokeSuspend(Object obj) {
		this.result = obj;
		this.label |= Integer.MIN_VALUE;
		// Passes null and false for the leading parameters; the call's state travels in this
		// frame.
		return this.this$0.getTvTunerUrl(null, false, this);
	}
}
