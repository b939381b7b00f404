/*
 * Stateless, shared kotpref PreferencesProvider that opens SharedPreferences by name and mode
 * directly from the given Context. PreferencesLambda's kind 0 branch repeats this same lookup.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.chibatching.kotpref.PreferencesProvider;

public final class DefaultPreferencesProvider implements PreferencesProvider {

    public static final DefaultPreferencesProvider INSTANCE = new DefaultPreferencesProvider();

    @Override
    public SharedPreferences get(Context context, String name, int mode) {
        return context.getSharedPreferences(name, mode);
    }
}
