/*
 * Builds each credential string once, during class initialization, by joining an array of pieces,
 * and exposes the results as static constants that the environment classes pass to their base
 * constructor.
 */
package app.config;

public final class EnvironmentKeys {
    /**
     * Static initializers run in textual order, so this object exists before any key field below
     * is assigned.
     */
    public static final EnvironmentKeys instance = new EnvironmentKeys();

    /** Puts a key back together from its pieces. */
    public static String join(String[] pieces) {
        // Pieces are joined with no separator, so {"ab", "cd"} gives "abcd".
        return String.join("", pieces);
    }

    public static final String prodClientId = EnvironmentKeys.join(new String[]{});
    public static final String prodClientSecret = EnvironmentKeys.join(new String[]{});
    public static final String testClientId = EnvironmentKeys.join(new String[]{});
    public static final String testClientSecret = EnvironmentKeys.join(new String[]{});
    public static final String prodProxyClientId = EnvironmentKeys.join(new String[]{});
    public static final String prodProxyClientSecret = EnvironmentKeys.join(new String[]{});
    public static final String testProxyClientId = EnvironmentKeys.join(new String[]{});
    public static final String testProxyClientSecret = EnvironmentKeys.join(new String[]{});
}
