package app.console;

import android.content.Context;

import com.solmelia.eru.ipc.clients.GetConsoleState;

import runtime.KotlinIntrinsics;

/**
 * State retrieval runs through m5.f_2.c with a fresh continuation each call.
 */
public class GetConsoleStateImpl extends EruIpcClient implements GetConsoleState {

    /**
     * Zero is used as the default state value.
     */
    public static final int DEFAULT_STATE = 0;

    public GetConsoleStateImpl(Context context) {
        super(context);
        KotlinIntrinsics.checkNotNullParameter(context, "context");
    }

    @Override
    public Object getState(u4.d_2 continuation) {
        return m5.f_2.c(new GetConsoleStateContinuation(this, null), continuation);
    }
}
