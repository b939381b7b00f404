/*
 * Wraps an IPC message as a name, a payload, an id and an error string, and converts it to and
 * from JSON. Each instance built without an explicit id takes the next value of a shared counter.
 */
package com.solmelia.shire.ipc

import com.google.gson.JsonParseException
import util.fromJson
import util.toJson

data class IpcObject(
        val name: String = "",
        var data: Any = "",
        var id: Long = nextId++,
        var error: String = ""
) {
    private fun String.toQuotesIfEmpty() = if (isEmpty()) "\"\"" else this

    /**
     * If the payload serializes to an empty string, Data is written as "" so the JSON stays well
     * formed.
     */
    fun serialize() = "{\"Id\":${id},\"Name\":${name.toJson()},\"Data\":${data.toJson().toQuotesIfEmpty()},\"Error\":${error.toJson()}}"

    companion object {
        private var nextId = 0L

        /** Malformed JSON gives null, as a blank payload does, so either side can still answer. */
        fun deserialize(json: String) = try { json.fromJson(IpcObject::class.java) } catch (e: JsonParseException) { null }
    }
}

/**
 * Converts the payload by serializing it again and parsing that as clazz, then falls back to
 * default when the parse gives null.
 */
fun <T> IpcObject.getTypedData(clazz: Class<T>, default: T? = null) = data.toJson().fromJson(clazz) ?: default
