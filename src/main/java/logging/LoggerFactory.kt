@file:JvmName("Logging")

package logging

import java.util.concurrent.CopyOnWriteArrayList
import org.slf4j.Logger

/**
 * The app's logging facade over slf4j (logback-android writes the messages): a logger by tag, the
 * error listeners that App registers with addCallback, and helpers that build a message only when
 * its level is on.
 */
object LoggerFactory {
    /** Told (message, error) of every error that a caller reports. */
    @JvmField
    val errorListeners: MutableList<(String, Throwable) -> Unit> = CopyOnWriteArrayList()

    /**
     * Typed nullable, so every helper here takes Logger? and skips logging when it is null.
     */
    @JvmStatic
    fun getLogger(tag: String): Logger? = org.slf4j.LoggerFactory.getLogger(tag)

    @JvmStatic
    fun getLoggerFor(tag: String): Logger? = getLogger(tag)

    fun forTag(tag: String): Logger? = getLogger(tag)

    /** The error listeners, as the tuner flash names them. */
    val logListeners: List<(String, Throwable) -> Unit> get() = errorListeners

    /** As App's onCreate names it. */
    fun logger(tag: String): Logger? = getLogger(tag)

    /** Takes a Kotlin lambda or a Java Function2 such as app.di.ExceptionLogger. */
    @JvmStatic
    fun addCallback(callback: Function2<String, Throwable, *>) {
        // The wrapper fits a Java Function2 to the list's Kotlin type; it is a new object, so
        // remove(callback) finds nothing.
        errorListeners.add { message, error -> callback(message, error) }
    }

    /**
     * Binds to the Logger? extension below, which builds the message only when info is enabled.
     */
    fun info(tag: String, message: () -> String) = getLogger(tag).info(message)

    fun debug(tag: String, message: () -> String) {
        getLogger(tag)?.takeIf { it.isDebugEnabled }?.debug(message())
    }

    /** Logs the error and tells the listeners of it. */
    fun error(tag: String, error: Throwable? = null, message: () -> String) = getLogger(tag).error(error, message)
}

fun getLogger(tag: String): Logger? = LoggerFactory.getLogger(tag)

fun log(tag: String): Logger? = LoggerFactory.getLogger(tag)

fun loggerFor(tag: String): Logger? = LoggerFactory.getLogger(tag)

val errorListeners: List<(String, Throwable) -> Unit> get() = LoggerFactory.errorListeners

fun logInfo(tag: String, message: () -> String) = LoggerFactory.info(tag, message)

fun logDebug(tag: String, message: () -> String) = LoggerFactory.debug(tag, message)

fun logError(tag: String, error: Throwable? = null, message: () -> String) = LoggerFactory.error(tag, error, message)

fun Logger?.info(message: () -> String) {
    this?.takeIf { it.isInfoEnabled }?.info(message())
}

fun Logger?.error(error: Throwable? = null, message: () -> String) {
    // Built before the level check because the listeners need the text even when error logging is
    // off.
    val text = message()
    this?.takeIf { it.isErrorEnabled }?.error(text, error)
    // Only calls carrying a throwable reach the listeners; a message alone is just logged.
    if (error != null) LoggerFactory.errorListeners.forEach { it(text, error) }
}

/** A logger for one part of the app, named by its tag. */
open class TaggedLog(val tag: String) {
    fun info(message: () -> String) = LoggerFactory.info(tag, message)

    fun info(message: String) = LoggerFactory.info(tag) { message }

    /**
     * Message first here, while LoggerFactory.error takes the error before the message.
     */
    fun error(message: String, error: Throwable? = null) = LoggerFactory.error(tag, error) { message }
}

object Usb : TaggedLog("Usb")

object Update : TaggedLog("Update")
