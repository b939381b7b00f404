/*
 * Holds the resumption state for EruIpcClient.ensureConnected: invokeSuspend stores the delivered
 * value in result, marks label, and re-enters ensureConnected with this same object, so result and
 * label carry over into that call.
 */
package app.console;

import w4.c_2;
import w4.e_2;

@e_2(c = "com.solmelia.eru.ipc.clients.EruIpcClient", f = "EruIpcClient.kt", l = 27, m = "connectIfNotConnected")
public final class ConnectIfNotConnectedContinuation extends c_2 {
    public Object result;
    public int label;
    public final EruIpcClient client;

    public ConnectIfNotConnectedContinuation(EruIpcClient client, u4.d_2 completion) {
        super(completion);
        this.client = client;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Flag the label so the suspend function resumes from this frame.
        this.label |= Integer.MIN_VALUE;
        return this.client.ensureConnected(this);
    }
}
