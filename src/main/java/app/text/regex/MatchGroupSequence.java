package app.text.regex;

import app.collections.BaseCollection;
import app.collections.CollectionOps;
import app.common.CoroutineUtils;
import app.lang.KotlinIntrinsics;
import app.ranges.IntRange;

import iterators.MappedSequence;
import iterators.SequenceIterator;
import iterators.SequenceOps;

import updatecheck.ChainedLambda;

import java.util.Iterator;
import java.util.regex.Matcher;

/**
 * A collection of the match's groups, indexed from 0 for the whole match up to groupCount.
 */
public final class MatchGroupSequence extends BaseCollection {
    public final MatcherMatchResult matchResult;

    public MatchGroupSequence(MatcherMatchResult matcherMatchResult) {
        this.matchResult = matcherMatchResult;
    }

    @Override
    public final boolean contains(Object obj) {
        // null passes through because groups that did not participate appear as null elements.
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
        // Walks indices 0 through groupCount inclusive and maps each one lazily.
        MappedSequence mappedSequence = (MappedSequence) SequenceOps.map(CollectionOps.asSequence(new IntRange(0, getSize() - 1)), new ChainedLambda(this));
        return new SequenceIterator(mappedSequence);
    }

    public MatchGroup matchAt(int i) {
        Matcher matcher = this.matchResult.matcher;
        // Matcher.start and Matcher.end give -1 for a group that took no part in the match.
        IntRange rangeOf = CoroutineUtils.rangeOf(matcher.start(i), matcher.end(i));
        MatchGroup matchGroup = null;
        // A negative start yields null, so for the pattern (a)|(b) matched against "b", group 1 is
        // null.
        if (rangeOf.start().intValue() >= 0) {
            String group = this.matchResult.matcher.group(i);
            KotlinIntrinsics.requireExpression(group, "matchResult.group(index)");
            matchGroup = new MatchGroup(group, rangeOf);
        }
        return matchGroup;
    }

    @Override
    public boolean isEmpty() {
        // Group 0 always exists, so the collection is never empty.
        return false;
    }
}
