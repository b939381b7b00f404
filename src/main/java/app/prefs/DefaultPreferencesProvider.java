package app.prefs;

/**
 * Stateless provider; PreferencesLambda kind 0 casts its provider to this type.
 */
public final class DefaultPreferencesProvider implements PreferencesProvider {

    public static final DefaultPreferencesProvider INSTANCE = new DefaultPreferencesProvider();
}
