/*
 * SharedPreferences that passes every read, contains check and listener registration straight to
 * the wrapped instance. The one change is edit(), which wraps each new editor in EditorWrapper so
 * pending kotpref string sets are synced on commit or apply. PreferencesLambda's kind 0 builds one
 * around the preferences it opens for a PreferencesModel.
 */
package app.prefs;

import android.annotation.Nullable;
import android.content.SharedPreferences;

import kotlin.jvm.internal.Intrinsics;

import java.util.Map;
import java.util.Set;

public final class PreferencesWrapper implements SharedPreferences {

    public final SharedPreferences preferences;

    public PreferencesWrapper(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public Editor edit() {
        SharedPreferences.Editor edit = this.preferences.edit();
        // A null editor from the wrapped preferences throws here instead of being wrapped.
        Intrinsics.checkNotNullExpressionValue(edit, "preferences.edit()");
        return new EditorWrapper(this, edit);
    }

    @Override
    public boolean contains(String key) {
        return this.preferences.contains(key);
    }

    @Override
    public Map getAll() {
        // Returns the wrapped instance's map as it is; no copy is made here.
        return this.preferences.getAll();
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        return this.preferences.getBoolean(key, defValue);
    }

    @Override
    public float getFloat(String key, float defValue) {
        return this.preferences.getFloat(key, defValue);
    }

    @Override
    public int getInt(String key, int defValue) {
        return this.preferences.getInt(key, defValue);
    }

    @Override
    public long getLong(String key, long defValue) {
        return this.preferences.getLong(key, defValue);
    }

    @Override
    @Nullable
    public String getString(String key, @Nullable String defValue) {
        return this.preferences.getString(key, defValue);
    }

    @Override
    @Nullable
    public Set getStringSet(String key, @Nullable Set defValues) {
        return this.preferences.getStringSet(key, defValues);
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        this.preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        this.preferences.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
