package app.sysupdate

import android.content.Context
import android.os.UpdateEngine
import java.lang.reflect.Modifier
import kotlin.coroutines.suspendCoroutine

/**
 * Hands a parsed update package to the system's UpdateEngine and waits for UpdateCallback to tell
 * the result (the callback reboots on success).
 */
class UpdateEngineService(val context: Context) {

    /**
     * suspendCoroutine does not react to cancellation, so the caller waits until UpdateCallback
     * resumes it. A second resume throws.
     */
    suspend fun applyUpdate(update: UpdatePackage): Boolean = suspendCoroutine { continuation ->
        val engine = UpdateEngine()
        engine.bind(UpdateCallback(this, continuation))
        // Offset and size select payload.bin's bytes inside the zip, so the engine applies them
        // without unpacking.
        engine.applyPayload("file://${update.file.absolutePath}", update.offset, update.size, update.properties)
    }

    /** The name of an UpdateEngine error code, for the log. */
    fun errorText(code: Int): String =
        UpdateEngine.ErrorCodeConstants::class.java.fields
            .firstOrNull { Modifier.isStatic(it.modifiers) && it.type == Int::class.javaPrimitiveType && it.getInt(null) == code }
            ?.name ?: "UNKNOWN_ERROR"
}
