package firmware;

import app.coroutines.Continuation;
import callbacks.ResultCallback;
import stdlib.Platform;
import app.device.MultiAdapter;

/**
 * Bridges a callback to a coroutine: the byte[] result resumes the stored continuation. The result
 * must be a byte array or the cast throws ClassCastException.
 */
public final class ByteReplyCallback implements ResultCallback {
    public final Continuation continuation;

    public ByteReplyCallback(Continuation continuation) {
        this.continuation = continuation;
    }

    @Override
    public void onResult(Object obj) {
        byte[] bArr2 = (byte[]) obj;
        Continuation continuation = this.continuation;
        MultiAdapter multiAdapter = Platform._instance;
        continuation.resumeWith(bArr2);
    }
}
