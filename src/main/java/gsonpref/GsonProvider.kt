package gsonpref

import com.google.gson.Gson

/** The Gson that the settings' JSON-backed properties read and write with. */
object GsonProvider {
    /**
     * Read on every conversion, so a Gson assigned here applies to later reads and writes.
     */
    var gson: Gson = Gson()
}
