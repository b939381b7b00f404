package firmware;

import intrinsics.KotlinIntrinsics;

/**
 * Checked exception for USB send, receive and state failures. It wraps either a message or a
 * cause.
 */
public final class UsbException extends Exception {
    public UsbException(String str) {
        super(str);
        KotlinIntrinsics.checkNotNullParameter(str, "message");
    }

    public UsbException(Throwable th) {
        super(th);
        KotlinIntrinsics.checkNotNullParameter(th, "cause");
    }
}
