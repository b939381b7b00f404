/*
 * An immutable pair of the installed version string and the offered version string. Both are
 * required to be non-null, and equality, hashing and the readable toString are all based on their
 * values.
 */
package updatecheck;

import kotlin.jvm.internal.Intrinsics;

public final class UpdateVersionResult {
    public final String currentVersion;
    public final String newVersion;

    public UpdateVersionResult(String currentVersion, String newVersion) {
        Intrinsics.checkNotNullParameter(currentVersion, "currentVersion");
        Intrinsics.checkNotNullParameter(newVersion, "newVersion");
        this.currentVersion = currentVersion;
        this.newVersion = newVersion;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UpdateVersionResult)) {
            return false;
        }
        UpdateVersionResult other = (UpdateVersionResult) o;
        if (!Intrinsics.areEqual(currentVersion, other.currentVersion)) {
            return false;
        }
        return Intrinsics.areEqual(newVersion, other.newVersion);
    }

    @Override
    public int hashCode() {
        // Combines the two fields as 31 times the current hash plus the new hash, matching the two
        // fields that equals compares.
        return newVersion.hashCode() + currentVersion.hashCode() * 31;
    }

    @Override
    public String toString() {
        return "UpdateVersionResult(currentVersion=" + currentVersion + ", newVersion=" + newVersion + ')';
    }
}
