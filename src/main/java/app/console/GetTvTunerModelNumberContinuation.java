/*
 * Holds the resumption state for the TV tuner model lookup: invokeSuspend stores the delivered
 * value in result, marks label, and passes this object with the captured source back into
 * TvTunerModelNumberClient.fetchTvTunerModel so the lookup continues.
 */
package app.console;

import w4.c_2;
import w4.e_2;

@e_2(c = "com.solmelia.eru.ipc.clients.GetTvTunerModelNumberImpl", f = "GetTvTunerModelNumber.kt", l = 29, m = "getModel$suspendImpl")
public final class GetTvTunerModelNumberContinuation extends c_2 {
    public Object result;
    public final TvTunerModelNumberClient source;
    public int label;

    public GetTvTunerModelNumberContinuation(TvTunerModelNumberClient source, u4.d_2 completion) {
        super(completion);
        this.source = source;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Flag the label so the suspend function resumes from this frame.
        this.label |= Integer.MIN_VALUE;
        return TvTunerModelNumberClient.fetchTvTunerModel(this.source, this);
    }
}
