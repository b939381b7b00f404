/*
 * Collects top-level helpers for coroutine timeouts and scopes, runtime cast and arity checks,
 * array and progression arithmetic, lenient string formatting, and `DownloadManager` extensions
 * that fetch the files listed in an update manifest. `withTimeout` and `withTimeoutOrNull` both go
 * through `setupTimeout`, which arms a timer on the `Delay` that `getDelayProvider` picks from the
 * context; `delay` uses the same provider. `asMutableSet` and `checkFunctionArity` report failures
 * through `throwCce`. `enqueueAll` saves each new download id through `UpdateManifestEditor`, and
 * the progress functions read ids back from the manifest's `downloadIds`.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package app.device

import android.app.DownloadManager
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import logging.LoggerFactory as Logs
import com.solmelia.shire.update.UpdateException
import com.solmelia.shire.update.UpdateListener as UpdateManifest
import com.solmelia.shire.update.UpdateManifestEditor
import com.solmelia.shire.update.UpdateManifestImpl
import java.net.URLDecoder
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import java.util.logging.Level
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.internal.IMPLEMENTATIONS
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Intrinsics
import kotlin.jvm.internal.markers.KMappedMarker
import kotlin.jvm.internal.markers.KMutableSet
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DefaultDelay
import kotlinx.coroutines.Delay
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.TimeoutCoroutine
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.disposeOnCompletion
import kotlinx.coroutines.internal.handleUncaughtCoroutineException as handleCoroutineExceptionImpl
import kotlinx.coroutines.internal.ContextScope
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.intrinsics.startUndispatchedOrReturn
import kotlinx.coroutines.intrinsics.startUndispatchedOrReturnIgnoreTimeout
import kotlinx.coroutines.suspendCancellableCoroutine
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneOffset

// Name of the class holding these functions, dropped from sanitized stack traces
private val facadeClassName: String = object {}.javaClass.enclosingClass.name

/**
 * Modulo whose result always has the sign of [divisor].
 */
fun mod(value: Int, divisor: Int): Int {
    // Kotlin's `%` takes the dividend's sign, so a negative remainder is moved up by one divisor;
    // for example, mod(-7, 3) gives -7 % 3 = -1, then -1 + 3 = 2.
    val remainder = value % divisor
    return if (remainder < 0) remainder + divisor else remainder
}

/**
 * Suspends on the caller's raw continuation; `setupTimeout` returns either the block's result
 * directly or the suspension marker, so a block that never suspends completes without a dispatch.
 */
public suspend fun <T> withTimeout(timeoutMillis: Long, block: suspend CoroutineScope.() -> T): T {
    // A zero or negative timeout fails at once and the block is never started.
    if (timeoutMillis <= 0L) throw TimeoutCancellationException("Timed out immediately")
    return suspendCoroutineUninterceptedOrReturn { uCont ->
        setupTimeout(TimeoutCoroutine(timeoutMillis, uCont), block)
    }
}

public suspend fun <T> withTimeoutOrNull(timeoutMillis: Long, block: suspend CoroutineScope.() -> T): T? {
    if (timeoutMillis <= 0L) return null

    // Kept outside the lambda so the catch below can compare the exception's coroutine with this
    // call's own `TimeoutCoroutine`.
    var coroutine: TimeoutCoroutine<T?, T?>? = null
    try {
        return suspendCoroutineUninterceptedOrReturn { uCont ->
            val coroutine = TimeoutCoroutine(timeoutMillis, uCont).also { coroutine = it }
            setupTimeout(coroutine, block)
        }
    } catch (e: TimeoutCancellationException) {
        // A timeout raised by a nested `withTimeout` carries a different coroutine and is
        // rethrown, so only this call's own deadline turns into null.
        if (e.coroutine === coroutine) {
            return null
        }
        throw e
    }
}

/**
 * Arms the timer before the block starts and ties the timer's handle to the coroutine's
 * completion, so a block that finishes early drops its pending timeout. The block then runs
 * undispatched on the current thread.
 */
private fun <U, T: U> setupTimeout(
        coroutine: TimeoutCoroutine<U, T>,
        block: suspend CoroutineScope.() -> T
): Any? {
    val cont = coroutine.uCont

    val context = cont.context
    val disposeOnCompletion = context.getDelayProvider().invokeOnTimeout(coroutine.time, coroutine, coroutine.context)
    coroutine.disposeOnCompletion(disposeOnCompletion)

    return coroutine.startUndispatchedOrReturnIgnoreTimeout(coroutine, block)
}

/**
 * Uses the dispatcher itself when it implements `Delay`, and `DefaultDelay` when there is no
 * interceptor or it lacks timer support.
 */
fun CoroutineContext.getDelayProvider(): Delay =
    get(ContinuationInterceptor) as? Delay ?: DefaultDelay

/**
 * A zero or negative duration returns without suspending or checking for cancellation.
 */
suspend fun delay(millis: Long) {
    if (millis <= 0L) return

    return suspendCancellableCoroutine { cont ->
        if (millis < Long.MAX_VALUE) {
            // For `Long.MAX_VALUE` no resume is scheduled, so the coroutine stays suspended until
            // it is cancelled.
            cont.context.getDelayProvider().scheduleResumeAfterDelay(millis, cont)
        }
    }
}

/**
 * `ScopeCoroutine` reuses the caller's context and continuation, so the block's children share the
 * caller's `Job` parent, and the result is returned directly when the block does not suspend.
 */
suspend fun <R> runInScope(block: suspend CoroutineScope.() -> R): R =
    suspendCoroutineUninterceptedOrReturn { uCont ->
        val coroutine = ScopeCoroutine(uCont.context, uCont)
        coroutine.startUndispatchedOrReturn(coroutine, block)
    }

/**
 * Adds a fresh `Job` only when the context has none, so the scope can always be cancelled as a
 * unit.
 */
fun newScope(context: CoroutineContext): CoroutineScope =
    ContextScope(if (context[Job] != null) context else context + Job())

/**
 * `SupervisorJob` keeps one failing child from cancelling its siblings, and every launch runs on
 * the main dispatcher.
 */
fun mainScope(): CoroutineScope = ContextScope(SupervisorJob() + Dispatchers.Main)

/**
 * `Throwable.addSuppressed` throws `IllegalArgumentException` when an exception suppresses itself,
 * so that case is skipped.
 */
fun Throwable.addSuppressedException(exception: Throwable) {
    if (this !== exception) {
        IMPLEMENTATIONS.addSuppressed(this, exception)
    }
}

/**
 * A `CoroutineExceptionHandler` in the context takes precedence; with none, or when the handler
 * itself throws, the exception goes to the internal uncaught-exception handler instead.
 */
fun handleCoroutineException(context: CoroutineContext, exception: Throwable) {
    var error = exception
    try {
        val handler = context[CoroutineExceptionHandler]
        if (handler != null) {
            handler.handleException(context, exception)
            return
        }
    } catch (t: Throwable) {
        // If the handler rethrew the same exception it is passed on as is; otherwise the handler's
        // failure is wrapped, with the original attached as suppressed.
        if (exception !== t) {
            val wrapped = RuntimeException("Exception while trying to handle coroutine exception", t)
            wrapped.addSuppressedException(exception)
            error = wrapped
        }
        handleCoroutineExceptionImpl(context, error)
        return
    }
    handleCoroutineExceptionImpl(context, error)
}

/**
 * A null cause cancels without a cause, a `CancellationException` is passed through, and any other
 * throwable becomes the cause of a new `CancellationException`.
 */
fun ReceiveChannel<*>.cancelConsumed(cause: Throwable?) {
    cancel(cause?.let {
        it as? CancellationException ?: CancellationException("Channel was consumed, consumer had failed").apply { initCause(it) }
    })
}

/**
 * The unchecked cast lets null be written into an `Array<E>` whatever `E` is.
 */
fun <E> Array<E>.resetAt(index: Int) {
    (this as Array<Any?>)[index] = null
}

/**
 * The range is half-open: `fromIndex` is cleared and `toIndex` is not, so equal bounds clear
 * nothing.
 */
fun <E> Array<E>.resetRange(fromIndex: Int, toIndex: Int) {
    for (index in fromIndex until toIndex) {
        resetAt(index)
    }
}

/**
 * A negative size fails `require` with `IllegalArgumentException`; zero yields an empty array.
 */
fun arrayOfCapacity(size: Int): Array<Any?> {
    require(size >= 0) { "capacity must be non-negative." }
    return arrayOfNulls(size)
}

fun throwCce(obj: Any?, targetType: String): Nothing {
    // The message names the runtime class, or "null" for a null object, followed by the target
    // type.
    val exception = ClassCastException((obj?.javaClass?.name ?: "null") + " cannot be cast to " + targetType)
    Intrinsics.sanitizeStackTrace(exception, facadeClassName)
    throw exception
}

fun asMutableSet(obj: Any?): Set<Any?>? {
    // A Kotlin read-only collection passes a plain JVM `Set` cast, so it is rejected here unless
    // it carries the mutable marker; null passes through as null.
    if (obj is KMappedMarker && obj !is KMutableSet) {
        throwCce(obj, "kotlin.collections.MutableSet")
    }
    try {
        return obj as Set<Any?>?
    } catch (e: ClassCastException) {
        Intrinsics.sanitizeStackTrace(e, facadeClassName)
        throw e
    }
}

/**
 * Returns the object unchanged when its arity matches, and otherwise throws `ClassCastException`
 * naming `FunctionN` for the requested arity.
 */
fun checkFunctionArity(obj: Any?, arity: Int): Any? {
    if (!isFunctionOfArity(obj, arity)) {
        throwCce(obj, "kotlin.jvm.functions.Function$arity")
    }
    return obj
}

// Plain class checks, so that no function-type check is generated here
fun isFunctionOfArity(obj: Any?, arity: Int): Boolean =
    obj is Function<*> && (when {
        // `FunctionBase` instances report their own arity. Other objects are tested against
        // `Function0` to `Function22` in order, and the first match wins, so a plain `Function2`
        // implementation yields 2. Anything else yields -1.
        obj is FunctionBase<*> -> obj.arity
        Function0::class.java.isInstance(obj) -> 0
        Function1::class.java.isInstance(obj) -> 1
        Function2::class.java.isInstance(obj) -> 2
        Function3::class.java.isInstance(obj) -> 3
        Function4::class.java.isInstance(obj) -> 4
        Function5::class.java.isInstance(obj) -> 5
        Function6::class.java.isInstance(obj) -> 6
        Function7::class.java.isInstance(obj) -> 7
        Function8::class.java.isInstance(obj) -> 8
        Function9::class.java.isInstance(obj) -> 9
        Function10::class.java.isInstance(obj) -> 10
        Function11::class.java.isInstance(obj) -> 11
        Function12::class.java.isInstance(obj) -> 12
        Function13::class.java.isInstance(obj) -> 13
        Function14::class.java.isInstance(obj) -> 14
        Function15::class.java.isInstance(obj) -> 15
        Function16::class.java.isInstance(obj) -> 16
        Function17::class.java.isInstance(obj) -> 17
        Function18::class.java.isInstance(obj) -> 18
        Function19::class.java.isInstance(obj) -> 19
        Function20::class.java.isInstance(obj) -> 20
        Function21::class.java.isInstance(obj) -> 21
        Function22::class.java.isInstance(obj) -> 22
        else -> -1
    }) == arity

fun checkElementNotNull(element: Any?, index: Int): Any {
    if (element == null) {
        // The message carries only the index of the null element.
        throw NullPointerException("at index $index")
    }
    return element
}

/**
 * `TimeUnit.convert` truncates and saturates at the `Long` limits on overflow; for example, 1500
 * ms to seconds gives 1.
 */
fun convertTimeUnit(value: Long, sourceUnit: TimeUnit, targetUnit: TimeUnit): Long =
    targetUnit.convert(value, sourceUnit)

/**
 * Returns the last value a progression from `start` by `step` reaches without passing `end`. For
 * start=1, end=10, step=4: mod(10,4)=2 and mod(1,4)=1, so 10-1=9 (1, 5, 9). An empty progression
 * returns `end` unchanged.
 */
fun progressionLastElement(start: Int, end: Int, step: Int): Int {
    var last = end
    if (step > 0) {
        if (start < end) {
            last -= mod(mod(end, step) - mod(start, step), step)
        }
    } else {
        // Only reached with a step of zero or less, so this test catches exactly zero.
        if (step >= 0) {
            throw IllegalArgumentException("Step is zero.")
        }
        if (start > end) {
            val negativeStep = -step
            // For example, start=10, end=1, step=-4: mod(10,4)=2 and mod(1,4)=1, so 1+1=2 (10, 6,
            // 2).
            last += mod(mod(start, negativeStep) - mod(end, negativeStep), negativeStep)
        }
    }
    return last
}

/**
 * 100-nanosecond ticks; the constant is the tick count at the Unix epoch.
 */
fun LocalDateTime.toTicks(): Long =
    toEpochSecond(ZoneOffset.UTC) * 10000000 + nano / 100 + 621355968000000000L

/**
 * A missing extra is logged at error level and replaced by an empty string, so callers always get
 * a non-null value.
 */
fun Intent.getStringExtraOrEmpty(name: String): String {
    var stringExtra = getStringExtra(name)
    if (stringExtra == null) {
        val logger = Logs.getLogger("DeviceAdmin")
        if (logger != null && logger.isErrorEnabled) {
            logger.error("Requested extra $name was null, returning empty string")
        }
        stringExtra = ""
    }
    return stringExtra
}

fun lenientFormat(template: String, vararg args: Any?): String {
    // Each argument is turned into a string before formatting. Null becomes "null", and a throwing
    // `toString` is logged and replaced by a marker holding the class name, identity hash and
    // exception class.
    val values = args as Array<Any?>
    for (index in values.indices) {
        val arg = values[index]
        values[index] = if (arg == null) {
            "null"
        } else {
            try {
                arg.toString()
            } catch (e: Exception) {
                val objectToString = arg.javaClass.name + "@" + Integer.toHexString(System.identityHashCode(arg))
                java.util.logging.Logger.getLogger("com.google.common.base.Strings")
                    .log(Level.WARNING, "Exception during lenientFormat for $objectToString", e)
                "<" + objectToString + " threw " + e.javaClass.name + ">"
            }
        }
    }
    // 16 characters per argument plus the template length is only a capacity hint.
    val builder = StringBuilder(values.size * 16 + template.length)
    var templateStart = 0
    var argIndex = 0
    while (argIndex < values.size) {
        // Placeholders are filled left to right. Extra placeholders stay literal, so "%s %s" with
        // one argument 1 gives "1 %s", and "a %s b" with arguments 1 and 2 gives "a 1 b [2]".
        val placeholderStart = template.indexOf("%s", templateStart)
        if (placeholderStart == -1) {
            break
        }
        builder.append(template, templateStart, placeholderStart)
        builder.append(values[argIndex])
        // Skips past the two-character placeholder.
        templateStart = placeholderStart + 2
        argIndex++
    }
    builder.append(template, templateStart, template.length)
    // Arguments without a placeholder are appended in brackets
    if (argIndex < values.size) {
        builder.append(" [")
        builder.append(values[argIndex])
        for (rest in argIndex + 1 until values.size) {
            builder.append(", ")
            builder.append(values[rest])
        }
        builder.append(']')
    }
    return builder.toString()
}

/**
 * Both counts come from the manifest cast to `UpdateManifestImpl`, so any other `UpdateManifest`
 * implementation fails with `ClassCastException`.
 */
fun DownloadManager.isAllDownloaded(manifest: UpdateManifest): Boolean =
    (manifest as UpdateManifestImpl).countEntries() == countFinished(manifest)

fun DownloadManager.countFinished(manifest: UpdateManifest): Int =
    (manifest as UpdateManifestImpl).downloadIds.count { isFinished(it) }

fun DownloadManager.totalProgress(manifest: UpdateManifest): Double {
    val ids = (manifest as UpdateManifestImpl).downloadIds
    val numFinished: Int = countFinished(manifest)
    // Each download gets an equal share of 100. With 4 ids, 2 finished and one half done, the
    // total is 50 + 0.5 × 25 = 62.5. With no ids the share is infinite, and 0 × Infinity gives
    // NaN.
    val percentPerDownload = 100.0 / ids.size
    // Count finished downloads
    var progress = numFinished * percentPerDownload
    ids.asSequence().filter { !isFinished(it) }.forEach {
        // Count currently-downloading files
        progress += getProgress(it) * percentPerDownload
    }
    return progress
}

/**
 * Returns a fraction from 0 to 1, not a percentage, which `totalProgress` scales by each
 * download's share.
 */
fun DownloadManager.getProgress(id: Long) : Double {
    val query = DownloadManager.Query().setFilterById(id)
    // A null cursor, meaning the query could not run, becomes `UpdateException`.
    val cursor = this.query(query) ?: throw UpdateException("No such download")
    cursor.use {
        it.moveToFirst()
        // "total_size" and "bytes_so_far" are the raw names of `DownloadManager`'s total-size and
        // bytes-downloaded columns.
        val totalSize = it.getLong(it.getColumnIndex("total_size"))
        val downloadedSoFar = it.getLong(it.getColumnIndex("bytes_so_far"))
        // A size not known yet (-1 or 0) counts as nothing received
        if (totalSize <= 0) return 0.0
        return downloadedSoFar.toDouble() / totalSize.toDouble()
    }
}

fun DownloadManager.getLocalPath(id: Long): String {
    val cursor = this.query(DownloadManager.Query().setFilterById(id)) ?: throw UpdateException("No such download")
    cursor.use {
        it.moveToFirst()
        val localUri: String = it.getString(it.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
        return localUri.substringAfter("file://")
    }
}

/**
 * Queues a download with a hidden notification into the public Downloads directory, named after
 * the URL's last path segment. `URLDecoder` turns "+" into a space and spaces become underscores,
 * so "a+b.zip" is saved as "a_b.zip". Returns the id `DownloadManager` assigns.
 */
fun DownloadManager.enqueueDownload(url: String): Long {
    val uri = Uri.parse(url)
    val request = DownloadManager.Request(uri)
    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)
    val fileName: String = URLDecoder.decode(uri.lastPathSegment, "UTF-8")
    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName.replace(' ', '_'))
    return enqueue(request)
}

fun DownloadManager.enqueueAll(manifest: UpdateManifest) {
    val impl = manifest as UpdateManifestImpl
    // Each id is saved and the manifest persisted right after its enqueue, so ids for earlier URLs
    // survive a later failure.
    for (url in impl.getPendingUrls()) {
        try {
            val logger = Logs.getLogger("Downloads")
            if (logger != null && logger.isInfoEnabled) {
                logger.info("Enqueuing download for $url")
            }
            val id = enqueueDownload(url)
            val editor = UpdateManifestEditor(impl)
            editor.saveDownloadId(url, id)
            editor.persistManifest()
        } catch (e: IllegalArgumentException) {
            val logger = Logs.getLogger("Downloads")
            if (logger != null && logger.isErrorEnabled) {
                logger.error("Encountered error setting up download for $url: ${e.message}")
            }
        }
    }
}

fun DownloadManager.removeAllDownloads() {
    // Walks every row of an unfiltered query and removes each id, which also deletes its
    // downloaded file; a null cursor does nothing.
    this.query(DownloadManager.Query())?.use {
        while(it.moveToNext()) {
            val id = it.getLong(it.getColumnIndex(DownloadManager.COLUMN_ID))
            val logger = Logs.getLogger("Downloads")
            if (logger != null && logger.isInfoEnabled) {
                logger.info("Removing downloaded file $id")
            }
            remove(id)
        }
    }
}
