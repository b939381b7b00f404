/*
 * A checked exception for update failures that carries a message and, optionally, the exception
 * that caused it.
 */
package updatecheck;

import kotlin.jvm.internal.Intrinsics;

public final class UpdateException extends Exception {
    /**
     * Creates an exception.
     *
     * */
    public UpdateException(String msg, Exception cause) {
        super(msg, cause);
        // Rejects a null message, but only after the superclass has already stored it.
        Intrinsics.checkNotNullParameter(msg, "msg");
    }

    public UpdateException(String msg) {
        super(msg);
    }
}
