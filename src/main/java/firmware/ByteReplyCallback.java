/*
 * Bridges an RxJava byte-array emission into a suspended coroutine: each accepted array is handed
 * straight to the stored continuation as its resume value.
 */
package firmware;

import io.reactivex.functions.Consumer;
import kotlin.coroutines.Continuation;

public final class ByteReplyCallback implements Consumer<byte[]> {
    public final Continuation continuation;

    public ByteReplyCallback(Continuation continuation) {
        this.continuation = continuation;
    }

    @Override
    public void accept(byte[] obj) {
        byte[] bArr2 = (byte[]) obj;
        Continuation continuation = this.continuation;
        continuation.resumeWith(bArr2);
    }
}
