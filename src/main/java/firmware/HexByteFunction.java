/*
 * Packs three one-argument functions into one Function1 class selected by kind, with a shared
 * instance for each: hex formatting of a byte, a null test, and a constant null.
 */
package firmware;

import java.util.Arrays;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class HexByteFunction extends Lambda implements Function1 {
    public final int kind;
    public static final HexByteFunction hexFormatter = new HexByteFunction(0);
    public static final HexByteFunction nullChecker = new HexByteFunction(1);
    public static final HexByteFunction nullReturner = new HexByteFunction(2);

    public HexByteFunction(int i) {
        super(1);
        this.kind = i;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        boolean z = false;
        switch (this.kind) {
            case 0:
                // Prints the low byte in uppercase hex plus a comma, e.g. 300 narrows to byte 44
                // and gives "2C,".
                String format = String.format("%02X,", Arrays.copyOf(new Object[]{Byte.valueOf(((Number) obj).byteValue())}, 1));
                Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
                return format;
            case 1:
                // True only for a null argument; kind 2 and any other kind return null.
                if (obj == null) {
                    z = true;
                }
                return Boolean.valueOf(z);
            default:
                return null;
        }
    }
}
