/*
 * Dispatches named IPC calls to the method classes a subclass lists in getIpcMethods.
 * handleMethodCall rejects blank or unknown names, and executeMethod builds the method object,
 * records whether the process should be killed after it, then runs it. Failures other than
 * cancellation are logged, passed to every error listener, and returned in the call object's error
 * field with its data cleared.
 */
package com.solmelia.shire.ipc

import kotlinx.coroutines.CancellationException
import logging.LoggerFactory
import org.slf4j.Logger
import kotlin.reflect.KClass

abstract class BaseIpcMethodHandler : IpcMethodHandler {
  /**
   * Last kill flag per method name, written by executeMethod before the method runs, so it is set
   * even when execution throws, and read by shouldKillProcess.
   */
  val shouldKillMap: MutableMap<String, Boolean> = mutableMapOf()

  abstract fun getIpcMethods(): Map<String, KClass<*>>

  // Instantiates the registered method class through its first constructor, passing the call object.
  private fun getMethod(ipcObject: IpcObject): IpcMethod? {
    val clazz = getIpcMethods()[ipcObject.name] ?: return null
    val constructor = clazz.constructors.firstOrNull() ?: return null
    return constructor.call(ipcObject) as IpcMethod
  }

  override fun shouldKillProcess(ipcObject: IpcObject): Boolean =
    try {
      shouldKillMap[ipcObject.name] ?: false
    } catch (e: Throwable) {
      false
    }

  override suspend fun executeMethod(ipcObject: IpcObject): IpcObject =
    try {
      // When called directly with an unregistered name, the call object comes back unchanged and
      // without an error.
      val method = getMethod(ipcObject) ?: return ipcObject
      shouldKillMap[ipcObject.name] = method.shouldKillProcessWhenDone
      method.execute()
    } catch (e: CancellationException) {
      // A cancelled caller stays cancelled; it is not turned into an error result
      throw e
    } catch (e: Throwable) {
      val logger: Logger? = LoggerFactory.getLogger("Ipc")
      if (logger != null && logger.isErrorEnabled) {
        logger.error("${ipcObject.name} executeMethod threw: $e", e)
        for (listener in LoggerFactory.errorListeners) {
          listener("${ipcObject.name} executeMethod threw: $e", e)
        }
      }
      ipcObject.apply {
        data = ""
        error = e.message ?: ""
      }
    }

  override suspend fun handleMethodCall(ipcObject: IpcObject): IpcObject =
    if (!ipcObject.name.isBlank() && getIpcMethods().containsKey(ipcObject.name)) {
      executeMethod(ipcObject)
    } else {
      ipcObject.apply {
        data = ""
        error = "Method not found"
      }
    }
}
