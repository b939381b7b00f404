/*
 * Provides five stateless one-argument operations as shared constants; each constant is a single
 * instance whose kind picks the branch in invoke. The operations are a digit-or-dot character
 * test, two-digit hex formatting of a byte, a pair step that sums its parts, identity, and a
 * nullable cast to SpecialElement.
 */
package updatecheck;

import coroutinecontext.ContextElement;
import coroutineimpl.SpecialElement;
import functions.UnaryFunction;
import kotlincore.ValuePair;
import kotlinsupport.KotlinIntrinsics;
import lambdas.BaseFunction;

import java.util.Arrays;

public final class UpdateOpFunction extends BaseFunction implements UnaryFunction {

    public final int kind;

    public UpdateOpFunction(int opId) {
        super(1);
        this.kind = opId;
    }

    @Override
    public Object invoke(Object arg) {
        switch (kind) {
            case 0:
                // The argument must be a boxed Character; for example, '7' and '.' pass, but '-'
                // does not.
                return Character.isDigit((char) arg) || ((char) arg) == '.';
            case 1:
                // The number is narrowed to a byte and printed as two uppercase hex digits plus a
                // comma, so 10 gives "0A," and 255 gives "FF,".
                String hexFormatted = String.format("%02X,", Arrays.copyOf(new Object[]{Byte.valueOf(((Number) arg).byteValue())}, 1));
                KotlinIntrinsics.checkValueNotNull(hexFormatted, "java.lang.String.format(format, *args)");
                return hexFormatted;
            case 2:
                return sumPair(arg);
            case 3:
                return arg;
            // Kind 4 and any higher kind end up here.
            default:
                return asSpecialElement((ContextElement) arg);
        }

    }

    public static final UpdateOpFunction DIGIT_OR_DOT_CHECK = new UpdateOpFunction(0);


    public static final UpdateOpFunction HEX_FORMATTER = new UpdateOpFunction(1);

    static ValuePair sumPair(Object arg) {
        ValuePair pair = (ValuePair) arg;

        KotlinIntrinsics.checkParameterNotNull(pair, "it");
        // Shifts and sums: (3, 5) becomes (5, 8), so repeated application walks a Fibonacci-like
        // sequence. The sum is always a Long.
        return new ValuePair(pair.second, Long.valueOf(((Number) pair.second).longValue() + ((Number) pair.first).longValue()));
    }


    public static final UpdateOpFunction PAIR_SUM = new UpdateOpFunction(2);

    public static final UpdateOpFunction IDENTITY = new UpdateOpFunction(3);

    static SpecialElement asSpecialElement(ContextElement arg) {
        // Returns null instead of throwing when the element is of some other kind.
        return arg instanceof SpecialElement ? (SpecialElement) arg : null;
    }

    public static final UpdateOpFunction SAFE_CAST = new UpdateOpFunction(4);
}
