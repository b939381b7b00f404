/*
 * SharedPreferences.Editor that passes every put, remove and clear straight to the wrapped editor
 * while keeping a lazily created map of pending kotpref string sets. Before commit or apply
 * reaches the real editor, syncTransaction is called on each pending set and the map is emptied.
 * PreferencesWrapper.edit creates a new one each time it is called.
 */
package app.prefs;

import android.annotation.Nullable;
import android.annotation.TargetApi;
import android.content.SharedPreferences;

import com.chibatching.kotpref.pref.StringSetPref;

import java.util.Map;
import java.util.Set;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class EditorWrapper implements SharedPreferences.Editor {

    public final SharedPreferences.Editor editor;
    /**
     * The map is created on the first getMap() call through HashMapFactory. Nothing in this class
     * adds entries, so they can only arrive from outside through getMap().
     */
    public final Lazy pendingMap = LazyKt.lazy(HashMapFactory.INSTANCE);

    public EditorWrapper(PreferencesWrapper wrapper, SharedPreferences.Editor editor) {
        this.editor = editor;
    }

    @Override
    public SharedPreferences.Editor putStringSet(String key, @Nullable Set value) {
        return this.editor.putStringSet(key, value);
    }

    @Override
    public SharedPreferences.Editor putLong(String key, long value) {
        return this.editor.putLong(key, value);
    }

    @Override
    public SharedPreferences.Editor putInt(String key, int value) {
        return this.editor.putInt(key, value);
    }

    @Override
    public SharedPreferences.Editor putFloat(String key, float value) {
        return this.editor.putFloat(key, value);
    }

    @Override
    public SharedPreferences.Editor putBoolean(String key, boolean value) {
        return this.editor.putBoolean(key, value);
    }

    @Override
    public SharedPreferences.Editor putString(String key, @Nullable String value) {
        return this.editor.putString(key, value);
    }

    @Override
    public SharedPreferences.Editor remove(String key) {
        return this.editor.remove(key);
    }

    @Override
    public SharedPreferences.Editor clear() {
        return this.editor.clear();
    }

    @TargetApi(11)
    public final void clearPending() {
        // Every value must be a StringSetPref.PrefMutableSet. Any other value makes the cast throw
        // ClassCastException before the map is cleared.
        for (String key : (Set<String>) getMap().keySet()) {
            ((StringSetPref.PrefMutableSet) getMap().get(key)).syncTransaction$kotpref_release();
        }
        getMap().clear();
    }

    @Override
    public boolean commit() {
        // clearPending runs before the underlying commit, so each pending set is synced before the
        // write happens. apply follows the same order.
        clearPending();
        return this.editor.commit();
    }

    @Override
    public void apply() {
        clearPending();
        this.editor.apply();
    }

    public final Map getMap() {
        return (Map) this.pendingMap.getValue();
    }
}
