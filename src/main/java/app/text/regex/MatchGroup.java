/*
 * Immutable pair of a matched text and its index range, with equality by value.
 */
package app.text.regex;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;

public final class MatchGroup {
    public final String value;
    public final IntRange range;

    public MatchGroup(String str, IntRange intRange) {
        this.value = str;
        this.range = intRange;
    }

    /**
     * Two groups are equal when both value and range are equal; null is equal only to null.
     */
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof MatchGroup) {
                MatchGroup matchGroup = (MatchGroup) obj;
                if (Intrinsics.areEqual(this.value, matchGroup.value) && Intrinsics.areEqual(this.range, matchGroup.range)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public int hashCode() {
        String value = this.value;
        int i = 0;
        // The hash is 31 times the value hash plus the range hash, and a null field contributes 0,
        // so equal groups always hash alike.
        int hashCode = (value != null ? value.hashCode() : 0) * 31;
        IntRange intRange = this.range;
        return hashCode + (intRange != null ? intRange.hashCode() : i);
    }

    public String toString() {
        return "MatchGroup(value=" + this.value + ", range=" + this.range + ")";
    }
}
