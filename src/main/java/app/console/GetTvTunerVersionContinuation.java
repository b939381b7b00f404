/*
 * Holds the resumption state for the TV tuner version lookup: invokeSuspend stores the delivered
 * value, marks label, and passes this object with the captured source back into
 * GetTvTunerVersionImpl.fetchVersion so the lookup continues.
 */
package app.console;

import w4.c_2;
import w4.e_2;

@e_2(c = "com.solmelia.eru.ipc.clients.GetTVTunerVersionImpl", f = "GetTVTunerVersion.kt", l = 36, m = "getVersion$suspendImpl")
public final class GetTvTunerVersionContinuation extends c_2 {
    public Object result;
    public final GetTvTunerVersionImpl source;
    public int label;

    public GetTvTunerVersionContinuation(GetTvTunerVersionImpl source, u4.d_2 completion) {
        super(completion);
        this.source = source;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Flag the label so the suspend function resumes from this frame.
        this.label |= Integer.MIN_VALUE;
        return GetTvTunerVersionImpl.fetchVersion(this.source, this);
    }
}
