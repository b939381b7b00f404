// Stand-in for the system's update_engine service ("android.os.UpdateEngineService"), which
// Robolectric lacks: install() registers it, and android.os.UpdateEngine then talks to it. It keeps
// each payload it is handed and reports progress and the completion code (0, or `result`) to the
// bound callback, as the real service does once the payload is written to the other slot.
package stubs.updateengine

import android.os.IUpdateEngine
import android.os.IUpdateEngineCallback
import android.os.UpdateEngine
import java.lang.reflect.Proxy
import org.robolectric.shadows.ShadowServiceManager

object StandInUpdateEngine {
    class Payload(val url: String, val offset: Long, val size: Long, val headers: List<String>)

    val applied = mutableListOf<Payload>()
    var result = UpdateEngine.ErrorCodeConstants.SUCCESS
    private var callback: IUpdateEngineCallback? = null

    fun install() {
        applied.clear()
        result = UpdateEngine.ErrorCodeConstants.SUCCESS
        callback = null
        val service = Proxy.newProxyInstance(IUpdateEngine::class.java.classLoader, arrayOf(IUpdateEngine::class.java)) { _, method, args ->
            when (method.name) {
                "bind" -> { callback = args[0] as IUpdateEngineCallback; true }
                "unbind" -> { callback = null; true }
                "applyPayload" -> {
                    @Suppress("UNCHECKED_CAST")
                    applied += Payload(args[0] as String, args[1] as Long, args[2] as Long, (args[3] as Array<String>).toList())
                    // These callbacks run inside applyPayload, before it returns; update_engine
                    // reports them later, from its own thread.
                    callback?.onStatusUpdate(UpdateEngine.UpdateStatusConstants.DOWNLOADING, 0.5f)
                    callback?.onStatusUpdate(UpdateEngine.UpdateStatusConstants.FINALIZING, 1f)
                    callback?.onPayloadApplicationComplete(result)
                    null
                }
                else -> when (method.returnType) {
                    java.lang.Boolean.TYPE -> false
                    java.lang.Long.TYPE -> 0L
                    else -> null
                }
            }
        } as IUpdateEngine
        ShadowServiceManager.addBinderService("android.os.UpdateEngineService", IUpdateEngine::class.java, service)
    }
}
