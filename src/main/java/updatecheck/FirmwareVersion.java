/*
 * Represents a four-part numeric firmware version that is parsed from dotted text and ordered part
 * by part, from major down to build. Parser.parse fills up to four numbers into a zeroed array
 * before constructing, and the constructor rejects any negative part, so every instance holds
 * non-negative values. equals, hashCode and compareVersions all use the same four fields, which
 * keeps ordering and equality consistent.
 */
package updatecheck;

public final class FirmwareVersion implements Comparable {

    /** Reads "major.minor.patch.build"; missing parts are 0, and anything else throws. */
    public static final Parser TYPE_INFO = new Parser();

    public static final class Parser {
        public FirmwareVersion parse(String version) {
            String[] parts = version.split("\\.");
            // Five or more parts are refused, as in "1.2.3.4.5". split drops trailing empty parts,
            // so "1.2." reads as 1.2.0.0.
            if (parts.length > 4) {
                throw new IllegalArgumentException("Too many version components: " + version);
            }
            long[] values = new long[4];
            for (int i = 0; i < parts.length; i++) {
                // Non-numeric or empty parts, as in "1..2", throw NumberFormatException; a
                // negative part parses here and is then refused by the constructor.
                values[i] = Long.parseLong(parts[i]);
            }
            return new FirmwareVersion(values[0], values[1], values[2], values[3]);
        }
    }

    public final long build;
    public final long major;
    public final long minor;
    public final long patch;

    static {
        new FirmwareVersion(0L, 0L, 0L, 0L);
    }

    public FirmwareVersion(long major, long minor, long patch, long build) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.build = build;
        // The fields are assigned first so that the message built by toString shows the offending
        // values.
        if (!(major >= 0L && minor >= 0L && patch >= 0L && build >= 0L)) {
            throw new IllegalArgumentException("Version components are out of range: " + this);
        }
    }

    public int compareVersions(FirmwareVersion other) {
        if (equals(other)) {
            return 0;
        }
        if (major > other.major) {
            return 1;
        }
        if (major != other.major) {
            return -1;
        }
        if (minor > other.minor) {
            return 1;
        }
        if (minor != other.minor) {
            return -1;
        }
        if (patch <= other.patch && (patch != other.patch || build <= other.build)) {
            return -1;
        }
        return 1;
    }

    @Override
    public int compareTo(Object other) {
        // Any argument that is not a FirmwareVersion throws ClassCastException; null gets past
        // equals and then fails when other.major is read.
        return compareVersions((FirmwareVersion) other);
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        if (this == other) {
            return true;
        }
        FirmwareVersion version = other instanceof FirmwareVersion ? (FirmwareVersion) other : null;
        if (version == null) {
            return false;
        }
        return major == version.major && minor == version.minor && patch == version.patch && build == version.build;
    }

    @Override
    public int hashCode() {
        long factor = 31;
        return (int) (((major * factor + minor) * factor + patch) * factor + build);
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + patch + "." + build;
    }
}
