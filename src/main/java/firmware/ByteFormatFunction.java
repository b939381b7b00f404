/*
 * Bundles six unrelated one-argument functions into one Function1 class, picked by the kind fixed
 * at construction, with one shared static instance per kind. invoke switches on kind: two kinds
 * turn a byte into hex text, and the rest map an Iterable to its iterator, a CharSequence to a
 * String, anything to null, or a KClass to a class name via ClassNameCache.
 */
package firmware;

import java.util.Arrays;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import app.reflect.ClassNameCache;
import kotlin.text.CharsKt;
import kotlin.text.StringsKt;
import kotlin.reflect.KClass;

public final class ByteFormatFunction extends Lambda implements Function1 {
    /**
     * Selects the branch in invoke; 0 to 4 pick their own cases, and 5 or any other value falls to
     * the class-name default.
     */
    public final int kind;
    public static final ByteFormatFunction byteHexFormatter = new ByteFormatFunction(0);
    public static final ByteFormatFunction intHexFormatter = new ByteFormatFunction(1);
    public static final ByteFormatFunction iteratorMapper = new ByteFormatFunction(2);
    public static final ByteFormatFunction stringMapper = new ByteFormatFunction(3);
    public static final ByteFormatFunction throwableNullifier = new ByteFormatFunction(4);
    public static final ByteFormatFunction classNameMapper = new ByteFormatFunction(5);

    public ByteFormatFunction(int i) {
        super(1);
        this.kind = i;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                // Uppercase with a trailing comma; the byte conversion wraps, so 10 gives "0A,"
                // and 255 becomes byte -1, printed as "FF,".
                String format = String.format("%02X,", Arrays.copyOf(new Object[]{Byte.valueOf(((Number) obj).byteValue())}, 1));
                Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
                return format;
            case 1:
                // Needs a Byte, not just any Number; the mask makes it unsigned, so -1 becomes 255
                // and then lowercase "ff", while 5 is padded to "05".
                int i = ((Byte) obj) & 255;
                CharsKt.checkRadix(16);
                String num = Integer.toString(i, 16);
                Intrinsics.checkNotNullExpressionValue(num, "java.lang.Integer.toStri\u2026(this, checkRadix(radix))");
                return StringsKt.padStart(num, 2, '0');
            case 2:
                Iterable iterableWrapper = (Iterable) obj;
                Intrinsics.checkNotNullParameter(iterableWrapper, "it");
                return iterableWrapper.iterator();
            case 3:
                CharSequence charSequence = (CharSequence) obj;
                Intrinsics.checkNotNullParameter(charSequence, "it");
                return charSequence.toString();
            case 4:
                return null;
            default:
                KClass kClass = (KClass) obj;
                Intrinsics.checkNotNullParameter(kClass, "it");
                return ClassNameCache.getClassName(kClass);
        }
    }
}
