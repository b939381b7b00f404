/*
 * Holds the resumption state for GetConsoleInfoImpl's info lookup: invokeSuspend stores the
 * delivered value in result, marks label, and hands this object back to
 * GetConsoleInfoImpl.fetchInfo along with the captured consoleInfo instance so the lookup can
 * continue.
 */
package app.console;

import w4.c_2;
import w4.e_2;

@e_2(c = "com.solmelia.eru.ipc.clients.GetConsoleInfoImpl", f = "GetConsoleInfo.kt", l = {67, 70}, m = "getInfo$suspendImpl")
public final class GetConsoleInfoImplContinuation extends c_2 {
    public Object tempResult;
    public Object result;
    public int label;
    public final GetConsoleInfoImpl consoleInfo;

    public GetConsoleInfoImplContinuation(GetConsoleInfoImpl consoleInfo, u4.d_2 completion) {
        super(completion);
        this.consoleInfo = consoleInfo;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Flag the label so the suspend function resumes from this frame.
        this.label |= Integer.MIN_VALUE;
        return GetConsoleInfoImpl.fetchInfo(this.consoleInfo, this);
    }
}
