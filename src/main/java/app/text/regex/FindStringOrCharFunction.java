/*
 * Finds the next occurrence of a search target in a CharSequence, starting from a given index. The
 * result is a Pair of match index and match length, or null when nothing is left. An instance
 * searches either for any char from an array (kind 0, where every match has length 1) or for any
 * string from a list (kind 1). In both modes value is the ignore-case flag. invoke is the entry
 * point as a two-argument function: it unboxes the index and calls findMatch.
 */
package app.text.regex;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;
import kotlin.text.StringsKt;

import java.util.Iterator;
import java.util.List;

public final class FindStringOrCharFunction extends Lambda implements Function2 {
    /**
     * Set by the constructor: 0 selects the char-array search, and any other value selects the
     * string-list search.
     */
    public final int kind;
    public final Object input;
    /**
     * Passed as the ignoreCase argument to every comparison in findMatch.
     */
    public final boolean value;

    /**
     * String-list mode. The list is stored as given and read again on every search.
     */
    public FindStringOrCharFunction(List list, boolean z) {
        super(2);
        this.kind = 1;
        this.input = list;
        this.value = z;
    }

    public FindStringOrCharFunction(char[] cArr, boolean z) {
        super(2);
        this.kind = 0;
        this.input = cArr;
        this.value = z;
    }

    /**
     * Searches charSequence from index i and returns Pair(index, length) for the first hit, or
     * null; a null charSequence is rejected by the Kotlin null check.
     */
    public final Pair findMatch(CharSequence charSequence, int i) {
        Pair matchPair;
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter(charSequence, "$receiver");
                // Kotlin's indexOfAny returns the first index at or after i that holds any of the
                // chars, ignoring case when value is true, or -1 if there is none.
                int indexOfAny = StringsKt.indexOfAny(charSequence, (char[]) this.input, i, this.value);
                // A char match always spans one position. For example, chars {',', ';'} on a;b
                // from 0 give (1, 1).
                matchPair = indexOfAny >= 0 ? new Pair(indexOfAny, 1) : null;
                return matchPair;
            default:
                Intrinsics.checkNotNullParameter(charSequence, "$receiver");
                List list = (List) this.input;
                boolean z = this.value;
                Pair matchPair2 = null;
                // A single string compared case-sensitively takes the plain indexOf path. An empty
                // list, several strings or ignore-case fall through to the position scan. single
                // cannot fail here because the size is exactly 1.
                if (!z && list.size() == 1) {
                    String str = (String) CollectionsKt.single(list);
                    // Kotlin's indexOf looks for str at or after i, so on this path an
                    // out-of-range i is left to that call and is not clamped as in the scan below.
                    int indexOf = StringsKt.indexOf(charSequence, str, i, false);
                    if (indexOf >= 0) {
                        matchPair2 = new Pair(indexOf, str);
                    }
                } else {
                    // A negative start is clamped to 0 before the scan.
                    if (i < 0) {
                        i = 0;
                    }
                    // IntRange includes both ends, so the scan also tries position length itself,
                    // where only an empty string can match.
                    IntProgression intProgression = new IntRange(i, charSequence.length());
                    // String input uses the String regionMatches. Other CharSequences take the
                    // branch below with regionMatchesImpl, which follows the same search order.
                    if (charSequence instanceof String) {
                        int i2 = intProgression.getLast();
                        int i3 = intProgression.getStep();
                        if (i3 < 0) {
                            if (i >= i2) {
                                while (true) {
                                    Object obj = null;
                                    Iterator it = list.iterator();
                                    while (true) {
                                        if (!it.hasNext()) {
                                            break;
                                        }
                                        Object next = it.next();
                                        String str2 = (String) next;
                                        if (StringsKt.regionMatches(str2, 0, (String) charSequence, i, str2.length(), z)) {
                                            obj = next;
                                            break;
                                        }
                                    }
                                    String str3 = (String) obj;
                                    if (str3 != null) {
                                        matchPair2 = new Pair(i, str3);
                                        break;
                                    } else if (i == i2) {
                                        break;
                                    } else {
                                        i += i3;
                                    }
                                }
                            }
                        } else if (i <= i2) {
                            // Ascending scan. At each position the strings are tried in list
                            // order, and the first one whose full length matches there wins. The
                            // earliest position therefore takes priority, and list order only
                            // decides between strings that match at the same position. For
                            // example, [ab, a] on xab from 0 fails at 0 and returns (1, ab) at 1,
                            // while [a, ab] returns (1, a).
                            while (true) {
                                Object obj2 = null;
                                Iterator it2 = list.iterator();
                                while (true) {
                                    if (!it2.hasNext()) {
                                        break;
                                    }
                                    Object next2 = it2.next();
                                    String str4 = (String) next2;
                                    // regionMatches compares the whole of str4 at position i. It
                                    // yields false, without throwing, when that region would run
                                    // past the end of the input.
                                    if (StringsKt.regionMatches(str4, 0, (String) charSequence, i, str4.length(), z)) {
                                        obj2 = next2;
                                        break;
                                    }
                                }
                                String str5 = (String) obj2;
                                if (str5 != null) {
                                    matchPair2 = new Pair(i, str5);
                                    break;
                                } else if (i == i2) {
                                    break;
                                } else {
                                    i += i3;
                                }
                            }
                        }
                    } else {
                        int i4 = intProgression.getLast();
                        int i5 = intProgression.getStep();
                        if (i5 < 0) {
                            if (i >= i4) {
                                while (true) {
                                    Object obj3 = null;
                                    Iterator it3 = list.iterator();
                                    while (true) {
                                        if (!it3.hasNext()) {
                                            break;
                                        }
                                        Object next3 = it3.next();
                                        String str6 = (String) next3;
                                        if (StringsKt.regionMatchesImpl(str6, 0, charSequence, i, str6.length(), z)) {
                                            obj3 = next3;
                                            break;
                                        }
                                    }
                                    String str7 = (String) obj3;
                                    if (str7 != null) {
                                        matchPair2 = new Pair(i, str7);
                                        break;
                                    } else if (i == i4) {
                                        break;
                                    } else {
                                        i += i5;
                                    }
                                }
                            }
                        } else if (i <= i4) {
                            // The same ascending scan for input that is not a String, with
                            // regionMatchesImpl reading chars through the CharSequence interface.
                            while (true) {
                                Object obj4 = null;
                                Iterator it4 = list.iterator();
                                while (true) {
                                    if (!it4.hasNext()) {
                                        break;
                                    }
                                    Object next4 = it4.next();
                                    String str8 = (String) next4;
                                    if (StringsKt.regionMatchesImpl(str8, 0, charSequence, i, str8.length(), z)) {
                                        obj4 = next4;
                                        break;
                                    }
                                }
                                String str9 = (String) obj4;
                                if (str9 != null) {
                                    matchPair2 = new Pair(i, str9);
                                    break;
                                } else if (i == i4) {
                                    break;
                                } else {
                                    i += i5;
                                }
                            }
                        }
                    }
                }
                // Turn (index, matched string) into (index, match length).
                if (matchPair2 != null) {
                    // For example, (1, ab) becomes (1, 2).
                    Object obj5 = matchPair2.getFirst();
                    Integer length = ((String) matchPair2.getSecond()).length();
                    matchPair = new Pair(obj5, length);
                } else {
                    matchPair = null;
                }
                return matchPair;
        }
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                // Both kinds call the same findMatch, which branches on kind itself. The second
                // argument must be a Number, or the cast throws.
                return findMatch((CharSequence) obj, ((Number) obj2).intValue());
            default:
                return findMatch((CharSequence) obj, ((Number) obj2).intValue());
        }
    }
}
