/*
 * Exposes a matcher's groups as a collection of MatchGroup objects. Each one is built from the
 * matcher only when iteration reaches it.
 */
package app.text.regex;

import kotlin.collections.AbstractCollection;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.sequences.SequencesKt;
import kotlin.sequences.TransformingSequence;

import java.util.Iterator;
import java.util.regex.Matcher;

public final class MatchGroupSequence extends AbstractCollection {
    public final MatcherMatchResult matchResult;

    public MatchGroupSequence(MatcherMatchResult matcherMatchResult) {
        this.matchResult = matcherMatchResult;
    }

    @Override
    public final boolean contains(Object obj) {
        // Null and MatchGroup arguments are searched for; any other value returns false at once.
        if (obj != null ? obj instanceof MatchGroup : true) {
            return super.contains((MatchGroup) obj);
        }
        return false;
    }

    @Override
    public int getSize() {
        return this.matchResult.matcher.groupCount() + 1;
    }

    @Override
    public Iterator iterator() {
        // Maps the indexes 0 to size - 1 through matchAt one at a time as iteration proceeds, so
        // each pass reads the matcher again.
        TransformingSequence mappedSequence = (TransformingSequence) SequencesKt.map(CollectionsKt.asSequence(new IntRange(0, getSize() - 1)), (Function1<Integer, MatchGroup>) this::matchAt);
        return mappedSequence.iterator();
    }

    public MatchGroup matchAt(int i) {
        Matcher matcher = this.matchResult.matcher;
        // Matcher.end is exclusive, so until gives an inclusive range. For example, a group with
        // start 2 and end 5 becomes 2..4.
        IntRange rangeOf = RangesKt.until(matcher.start(i), matcher.end(i));
        MatchGroup matchGroup = null;
        // Matcher.start returns -1 for a group that took no part in the match, and that group
        // becomes a null element.
        if (rangeOf.getStart().intValue() >= 0) {
            String group = this.matchResult.matcher.group(i);
            Intrinsics.checkNotNullExpressionValue(group, "matchResult.group(index)");
            matchGroup = new MatchGroup(group, rangeOf);
        }
        return matchGroup;
    }

    @Override
    public boolean isEmpty() {
        // Never empty, because group 0 is always counted.
        return false;
    }
}
