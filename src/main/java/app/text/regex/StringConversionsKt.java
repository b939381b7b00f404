/*
 * Parses base-10 text into an Integer or a Long. Instead of throwing, it returns null for empty
 * input, a lone sign, any non-digit character or a value outside the type's range. Both parsers
 * use the same scheme: an optional leading + or -, then digits accumulated as a negative number
 * against a negative limit, with the sign applied at the end.
 */
package app.text.regex;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.CharsKt;

public abstract class StringConversionsKt extends StringBuilderExtKt {
    public static final Integer parseIntOrNull(String str) {
        CharsKt.checkRadix(10);
        int length = str.length();
        Integer result = null;
        if (length != 0) {
            int value = 0;
            char firstChar = str.charAt(0);
            // 48 is the code of '0'. A first char below it is treated as a possible sign. Digits
            // and higher chars start the loop at index 0, where any non-digit is rejected.
            int compared = Intrinsics.compare(firstChar, 48);
            // Without a minus sign the result can reach at most -limit, which is
            // Integer.MAX_VALUE; a leading - widens the limit to Integer.MIN_VALUE.
            int limit = -2147483647;
            int index = 1;
            boolean negative;
            if (compared < 0) {
                // A sign with nothing after it, such as -, is not a number.
                if (length == 1) {
                    return result;
                }
                if (firstChar == '-') {
                    limit = Integer.MIN_VALUE;
                    negative = true;
                } else {
                    if (firstChar != '+') {
                        return result;
                    }
                    negative = false;
                }
            } else {
                index = 0;
                negative = false;
            }
            // The value is accumulated as a negative number so that the minimum value fits.
            int limitBeforeMul = -59652323;
            for (; index < length; index++) {
                // Character.digit also accepts decimal digits from other Unicode scripts.
                int digit = Character.digit((int) str.charAt(index), 10);
                if (digit < 0) {
                    return result;
                }
                // The starting bound is a coarse first check. The first time value drops below it,
                // the bound becomes the exact limit / 10, and dropping below that means
                // multiplying by 10 would overflow. Dropping below the bound again after it has
                // changed also returns null.
                if (value < limitBeforeMul) {
                    if (limitBeforeMul != -59652323) {
                        return result;
                    }
                    limitBeforeMul = limit / 10;
                    if (value < limitBeforeMul) {
                        return result;
                    }
                }
                int scaled = value * 10;
                // Checks that scaled - digit stays at or above limit. For 2147483648, value
                // -214748364 scales to -2147483640, which is below -2147483647 + 8 = -2147483639,
                // so the result is null. With a final 7 the bound is -2147483640, and the parse
                // returns 2147483647.
                if (scaled < limit + digit) {
                    return result;
                }
                value = scaled - digit;
            }
            // For example, -12 builds -1 and then -12 and returns it unchanged, while 12 builds
            // -12 and negates it to 12. Without a minus sign value never falls below
            // -Integer.MAX_VALUE, so the negation cannot overflow.
            return negative ? Integer.valueOf(value) : Integer.valueOf(-value);
        }
        return result;
    }

    /**
     * Same scheme as parseIntOrNull with long bounds: limit is -Long.MAX_VALUE unless the text
     * starts with -, in which case it is Long.MIN_VALUE.
     */
    public static final Long parseLongOrNull(String str) {
        Intrinsics.checkNotNullParameter(str, "$this$toLongOrNull");
        Intrinsics.checkNotNullParameter(str, "$this$toLongOrNull");
        CharsKt.checkRadix(10);
        int length = str.length();
        Long l = null;
        if (length != 0) {
            boolean negative = false;
            char firstChar = str.charAt(0);
            int compared = Intrinsics.compare(firstChar, 48);
            long limit = -9223372036854775807L;
            int index = 1;
            if (compared < 0) {
                if (length == 1) {
                    return l;
                }
                if (firstChar == '-') {
                    limit = Long.MIN_VALUE;
                    negative = true;
                } else if (firstChar != '+') {
                    return l;
                }
            } else {
                index = 0;
            }
            // The value is accumulated as a negative number so that the minimum value fits.
            long value = 0L;
            // The same two-step overflow guard as in the int parser, ending at limit / 10 for
            // long.
            long limitBeforeMul = -256204778801521550L;
            for (; index < length; index++) {
                int digit = Character.digit((int) str.charAt(index), 10);
                if (digit < 0) {
                    return l;
                }
                if (value < limitBeforeMul) {
                    if (limitBeforeMul != -256204778801521550L) {
                        return l;
                    }
                    limitBeforeMul = limit / 10;
                    if (value < limitBeforeMul) {
                        return l;
                    }
                }
                long scaled = value * 10;
                long digitValue = digit;
                // For 9223372036854775808 the last step compares -9223372036854775800 with
                // -9223372036854775807 + 8 and returns null.
                if (scaled < limit + digitValue) {
                    return l;
                }
                value = scaled - digitValue;
            }
            return negative ? Long.valueOf(value) : Long.valueOf(-value);
        }
        return l;
    }
}
