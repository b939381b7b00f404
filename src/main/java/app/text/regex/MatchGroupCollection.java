/*
 * Exposes a matcher's groups as a read-only list of strings. Each group is read from the matcher
 * when it is accessed, so a reset or rerun of the matcher changes what the list returns.
 */
package app.text.regex;

import kotlin.collections.AbstractList;

public final class MatchGroupCollection extends AbstractList {
    public final MatcherMatchResult matchResult;

    public MatchGroupCollection(MatcherMatchResult matcherMatchResult) {
        this.matchResult = matcherMatchResult;
    }

    @Override
    public final boolean contains(Object obj) {
        // Non-String arguments return false here, and -1 in indexOf and lastIndexOf, without any
        // search.
        if (obj instanceof String) {
            return super.contains((String) obj);
        }
        return false;
    }

    @Override
    public int getSize() {
        // Group 0 is the whole match, so a pattern with two groups gives a size of 3.
        return this.matchResult.matcher.groupCount() + 1;
    }

    @Override
    public Object get(int i) {
        String group = this.matchResult.matcher.group(i);
        // A group that took no part in the match reads as an empty string, not null.
        return group == null ? "" : group;
    }

    public final int indexOf(Object obj) {
        if (obj instanceof String) {
            return super.indexOf((String) obj);
        }
        return -1;
    }

    public final int lastIndexOf(Object obj) {
        if (obj instanceof String) {
            return super.lastIndexOf((String) obj);
        }
        return -1;
    }
}
