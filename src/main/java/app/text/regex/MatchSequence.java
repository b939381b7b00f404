package app.text.regex;

import app.lambdas.ErrorListener;
import app.lang.KotlinIntrinsics;

import iterators.Sequence;

import java.util.Iterator;

/**
 * A lazy sequence of matches over input, holding a start index, a limit and the function that
 * finds each next match.
 */
public final class MatchSequence implements Sequence {
    public final ErrorListener nextMatch;
    public final int startIndex;
    public final int limit;
    public final CharSequence input;

    public MatchSequence(CharSequence charSequence, int i, int i2, ErrorListener function1) {
        KotlinIntrinsics.requireParam(charSequence, "input");
        this.input = charSequence;
        this.startIndex = i;
        this.limit = i2;
        this.nextMatch = function1;
    }

    @Override
    public Iterator iterator() {
        // Each call returns a new MatchIterator, so separate iterations do not share a position.
        return new MatchIterator(this);
    }
}
