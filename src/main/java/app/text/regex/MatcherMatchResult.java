package app.text.regex;

import app.lang.KotlinIntrinsics;

import java.util.List;
import java.util.regex.Matcher;

/**
 * All group data is read from the matcher as it is used, so resetting or re-running the matcher
 * changes what these views return.
 */
public final class MatcherMatchResult implements MatchResult {
    public List groupList;
    public final MatchGroupSequence groupCollection;
    public final Matcher matcher;

    public MatcherMatchResult(Matcher matcher, CharSequence charSequence) {
        KotlinIntrinsics.requireParam(charSequence, "input");
        this.matcher = matcher;
        this.groupCollection = new MatchGroupSequence(this);
    }
}
