@file:JvmName("CoroutineUtils")

package util

import app.util.GsonProvider
import java.io.File

/*
 * The app's JSON helpers, over Gson with the console app's field naming (Id, Name, Data, ...):
 * IPC objects and their payloads, and the files the app keeps.
 */

private val gson get() = GsonProvider.upperCamelGson

/**
 * Gson gives null for empty input, which is why the result is nullable.
 */
fun <T> String.fromJson(clazz: Class<T>): T? = gson.fromJson(this, clazz)

/**
 * Picks the class from the type argument, as in text.fromJson<Foo>().
 */
inline fun <reified T> String.fromJson(): T? = fromJson(T::class.java)

/**
 * Without this name, the function would clash on the JVM with the extension above, which compiles
 * to the same static signature.
 */
@JvmName("fromJsonText")
fun <T> fromJson(json: String, clazz: Class<T>): T? = json.fromJson(clazz)

/**
 * A null receiver is encoded as the text null.
 */
fun Any?.toJson(): String = gson.toJson(this)

/** An IPC payload as JSON: a string already holds it, anything else is encoded. */
fun decodeData(data: Any?): String = data as? String ?: data.toJson()

/**
 * Reads the file as UTF-8.
 */
fun File.readFileAsString(): String = readText()
