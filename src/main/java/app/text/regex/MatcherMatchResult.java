package app.text.regex;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.MatchResult;

import java.util.List;
import java.util.regex.Matcher;

/**
 * All group data is read from the matcher as it is used, so resetting or re-running the matcher
 * changes what these views return. Abstract: range, value, groupValues and next() are not here.
 */
public abstract class MatcherMatchResult implements MatchResult {
    public List groupList;
    public final MatchGroupSequence groupCollection;
    public final Matcher matcher;

    public MatcherMatchResult(Matcher matcher, CharSequence charSequence) {
        Intrinsics.checkNotNullParameter(charSequence, "input");
        this.matcher = matcher;
        this.groupCollection = new MatchGroupSequence(this);
    }
}
