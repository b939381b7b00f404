/*
 * Each helper builds a TextPref, so every value kind is kept as one string per key in
 * SharedPreferences. A read lambda decodes that string and a write lambda encodes it, which lets
 * Gson JSON, enum names and times share one storage path.
 */
package prefs

import android.content.Context
import android.content.SharedPreferences
import app.machine.DeviceSource
import app.machine.MachineInfo
import com.chibatching.kotpref.KotprefModel
import com.chibatching.kotpref.pref.AbstractPref
import com.google.gson.reflect.TypeToken
import com.solmelia.shire.fitpro.ConsoleInfoFromJson
import com.solmelia.shire.fitpro.MachineInfoFromJson
import gsonpref.GsonProvider
import java.lang.reflect.Type
import kotlin.reflect.KProperty
import org.threeten.bp.LocalDateTime

/**
 * Kotpref settings with the value kinds the app stores beside Kotpref's own: JSON (Gson), enums
 * by name, and times.
 */
abstract class BasePrefs(context: Context) : KotprefModel(context) {

    /**
     * The anonymous TypeToken subclass captures the reified T with its generic arguments, so Gson
     * gets the full type rather than an erased class.
     */
    protected inline fun <reified T> gsonPref(default: T, key: String): AbstractPref<T> =
        jsonPref(object : TypeToken<T>() {}.type, default, key)

    /**
     * GsonProvider.gson is looked up on every read and write, so replacing that Gson affects all
     * later accesses.
     */
    protected fun <T> jsonPref(type: Type, default: T, key: String): AbstractPref<T> =
        TextPref(default, key, { GsonProvider.gson.fromJson(it, type) }, { GsonProvider.gson.toJson(it) })

    /**
     * enumValueOf throws IllegalArgumentException when the stored name matches no constant, for
     * example after a constant is renamed.
     */
    protected inline fun <reified T : Enum<T>> enumPref(default: T, key: String): AbstractPref<T> =
        TextPref(default, key, { enumValueOf<T>(it) }, { it.name })

    /**
     * The time is written with toString and read back with parse, which throws on text it cannot
     * read.
     */
    protected fun clockPref(key: String, default: LocalDateTime): AbstractPref<LocalDateTime> =
        TextPref(default, key, { LocalDateTime.parse(it) }, { it.toString() })

    protected fun consoleInfoPref(key: String, default: MachineInfo?): AbstractPref<MachineInfo?> =
        jsonPref(ConsoleInfoFromJson::class.java, default, key)

    /**
     * There is no default here, so a missing key reads as null.
     */
    protected fun machineInfoPref(key: String): AbstractPref<DeviceSource?> =
        jsonPref(MachineInfoFromJson::class.java, null, key)

    /** A value kept as text under its key; an absent key reads as the default. */
    class TextPref<T>(
        private val default: T,
        override val key: String,
        private val read: (String) -> T,
        private val write: (T) -> String?
    ) : AbstractPref<T>() {
        // An absent key falls back to the default, and so does a read that returns null, such as
        // Gson decoding the JSON text null.
        override fun getFromPreference(property: KProperty<*>, preference: SharedPreferences): T =
            preference.getString(preferenceKey, null)?.let(read) ?: default

        override fun setToPreference(property: KProperty<*>, value: T, preference: SharedPreferences) {
            // commit writes synchronously on the calling thread.
            preference.edit().putString(preferenceKey, write(value)).commit()
        }

        override fun setToEditor(property: KProperty<*>, value: T, editor: SharedPreferences.Editor) {
            // This only stages the string, and whoever owns the editor commits or applies it. A
            // null from write stores null, which later reads as the default.
            editor.putString(preferenceKey, write(value))
        }
    }
}
