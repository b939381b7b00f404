/*
 * Checked exception for USB transport failures, created from a message or a cause; either argument
 * must be non-null, checked after the superclass constructor runs.
 */
package firmware;

import kotlin.jvm.internal.Intrinsics;

public final class UsbException extends Exception {
    public UsbException(String str) {
        super(str);
        Intrinsics.checkNotNullParameter(str, "message");
    }

    public UsbException(Throwable th) {
        super(th);
        Intrinsics.checkNotNullParameter(th, "cause");
    }
}
