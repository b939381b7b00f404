/*
 * Resume frame for LdUpdateManifestSource.getAppsUrls with one saved value in L$0; invokeSuspend
 * stores the result, flags label and calls the method again with this frame.
 */
package updatecheck;

@w4.e_2(c = "com.solmelia.builtin.updatecheck.LdUpdateManifestSource", f = "LdUpdateManifestSource.kt", l = {80}, m = "getAppsUrls")
public final class GetAppsUrlsContinuation extends w4.c_2 {
	public Object L$0;
	public Object result;
	public int label;
	public final LdUpdateManifestSource this$0;

	public GetAppsUrlsContinuation(LdUpdateManifestSource ldUpdateManifestSource, u4.d_2 continuation) {
		super(continuation);
		this.this$0 = ldUpdateManifestSource;
	}

	@Override
	public final Object invokeSuspend(Object obj) {
		this.result = obj;
		// Setting the sign bit keeps the step in the lower bits.
		this.label |= Integer.MIN_VALUE;
		return this.this$0.getAppsUrls(null, this);
	}
}
