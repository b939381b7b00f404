/*
 * Resume frame for LdUpdateManifestSource.getBrainboardUrl with two saved values; invokeSuspend
 * stores the result, flags label and calls the method again with this frame.
 */
package updatecheck;

@w4.e_2(c = "com.solmelia.builtin.updatecheck.LdUpdateManifestSource", f = "LdUpdateManifestSource.kt", l = {89}, m = "getBrainboardUrl")
public final class GetBrainboardUrlContinuation extends w4.c_2 {
	public Object L$0;
	public Object L$1;
	public Object result;
	public int label;
	public final LdUpdateManifestSource this$0;

	public GetBrainboardUrlContinuation(LdUpdateManifestSource ldUpdateManifestSource, u4.d_2 continuation) {
		super(continuation);
		this.this$0 = ldUpdateManifestSource;
	}

	@Override
	public final Object invokeSuspend(Object obj) {
		this.result = obj;
		// Setting the sign bit marks the frame as resumed; the lower bits keep the step.
		this.label |= Integer.MIN_VALUE;
		return this.this$0.getBrainboardUrl(null, this);
	}
}
