/*
 * Holds the resumption state for EruIpcClient.executeRemoteMethodWithTimeout: invokeSuspend stores
 * the delivered value in result, marks label, and calls the method again with this object as its
 * last argument, so the stored step and result are available to that call.
 */
package app.console;

import w4.c_2;
import w4.e_2;

@e_2(c = "com.solmelia.eru.ipc.clients.EruIpcClient", f = "EruIpcClient.kt", l = 37, m = "executeRemoteMethodWithTimeout")
public final class ExecuteRemoteMethodWithTimeoutContinuation extends c_2 {
    public Object tempResult;
    public Object result;
    public int label;
    public final EruIpcClient client;

    public ExecuteRemoteMethodWithTimeoutContinuation(EruIpcClient client, u4.d_2 completion) {
        super(completion);
        this.client = client;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Flag the label so the suspend function resumes from this frame.
        this.label |= Integer.MIN_VALUE;
        return this.client.executeRemoteMethodWithTimeout(null, this);
    }
}
