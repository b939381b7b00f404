/*
 * Resume frame for LdUpdateManifestSource.getIsTvTunerDomestic with one saved value in L$0;
 * invokeSuspend records the result, flags label and re-enters the method with this frame.
 */
package updatecheck;

@w4.e_2(c = "com.solmelia.builtin.updatecheck.LdUpdateManifestSource", f = "LdUpdateManifestSource.kt", l = {125, 131}, m = "getIsTvTunerDomestic")
public final class GetIsTvTunerDomesticContinuation extends w4.c_2 {
	public Object L$0;
	public int label;
	public Object result;
	public final LdUpdateManifestSource this$0;

	public GetIsTvTunerDomesticContinuation(LdUpdateManifestSource ldUpdateManifestSource, u4.d_2 continuation) {
		super(continuation);
		this.this$0 = ldUpdateManifestSource;
	}

	@Override
	public final Object invokeSuspend(Object obj) {
		this.result = obj;
		// Setting the sign bit marks a resumed frame while keeping the step.
		this.label |= Integer.MIN_VALUE;
		return this.this$0.getIsTvTunerDomestic(this);
	}
}
