/*
 * Lazy sequence of matches over the input, defined by a start index, a limit and a two-argument
 * function that finds the next match. MatchIterator does the stepping.
 */
package app.text.regex;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;

import java.util.Iterator;

public final class MatchSequence implements Sequence {
    public final Function2 nextMatch;
    public final int startIndex;
    public final int limit;
    public final CharSequence input;

    public MatchSequence(CharSequence charSequence, int i, int i2, Function2 function1) {
        Intrinsics.checkNotNullParameter(charSequence, "input");
        this.input = charSequence;
        this.startIndex = i;
        this.limit = i2;
        this.nextMatch = function1;
    }

    @Override
    public Iterator iterator() {
        // Each call builds a new MatchIterator, so the sequence can be iterated more than once
        // from the start.
        return new MatchIterator(this);
    }
}
