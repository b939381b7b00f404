/*
 * Binds to an Android service and exchanges IpcObject requests with it over Messenger. connect()
 * suspends until onServiceConnected resumes the stored continuation, or until binding fails or 2.5
 * seconds pass, so the continuation field is the hand-off between the coroutine and the
 * ServiceConnection callbacks. Once connected, executeRemoteMethod sends a serialized IpcObject
 * through the service's Messenger, with a fresh IpcClientHandler as reply target, and suspends on
 * that handler's deferred. onServiceDisconnected and disconnect both clear the connected flag, so
 * later calls return an error object instead of sending. Subclasses supply refreshIntent to build
 * the binding Intent.
 */
package com.solmelia.shire.ipc

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.Messenger
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import logging.LoggerFactory as LogRegistry

/**
 * Implements ServiceConnection itself, so this instance is what gets passed to bindService and
 * receives the connect and disconnect callbacks.
 */
abstract class IpcClient(
    val context: Context,
    private var intent: Intent?
): ServiceConnection {

    /**
     * Set from the IBinder in onServiceConnected and cleared on disconnection; executeRemoteMethod
     * sends only when it is non-null and isConnected is true.
     */
    private var messenger: Messenger? = null
    private var isConnected = false
    /**
     * Pending connect() coroutine; every path that resumes it sets it back to null right after.
     */
    private var continuation: Continuation<Boolean>? = null

    suspend fun connect(): Boolean {
        // Collects the steps taken into one log line, written once the outcome is known.
        val sb = StringBuilder("IpcClient.connect()")

        // A null Intent gets one chance to be rebuilt by refreshIntent; if getIntent() is still
        // null afterward, connect resolves to false without binding.
        if (getIntent() == null) {
            sb.append("->refreshIntent() needed")
            refreshIntent()
        }
        try {
            // If onServiceConnected has not resumed the continuation within 2500 ms, withTimeout
            // cancels the suspension and the catch below returns false.
            return withTimeout(2500) {
                suspendCancellableCoroutine<Boolean> { continuation ->
                    try {
                        // Stored before bindService so that onServiceConnected, which arrives
                        // later through the callback, can find and resume it.
                        setContinuation(continuation)
                        // Three outcomes: already connected resumes true at once; a null Intent or
                        // bindService returning false resumes false; when bindService returns true
                        // nothing resumes here, and the coroutine stays suspended until
                        // onServiceConnected resumes it with true or the timeout fires.
                        if (isConnected()) {
                            sb.append("->already connected")
                            continuation.resume(true)
                            setContinuation(null)
                        } else if (getIntent() == null || !context.applicationContext.bindService(getIntent()!!, this@IpcClient, Context.BIND_AUTO_CREATE)) {
                            sb.append("->can't connect")
                            continuation.resume(false)
                            setContinuation(null)
                        }
                        val logger = LogRegistry.getLogger("Ipc")
                        if (logger != null && logger.isInfoEnabled) {
                            logger.info(sb.toString())
                        }
                    } catch (e: Throwable) {
                        // An exception while binding is logged, passed to each registered error
                        // listener when info logging is enabled, and then connect resolves to
                        // false.
                        val logger = LogRegistry.getLogger("Ipc")
                        if (logger != null && logger.isInfoEnabled) {
                            logger.info(sb.append("->error binding to service").toString(), e)
                            for (listener in LogRegistry.errorListeners) {
                                listener.invoke(sb.append("->error binding to service").toString(), e)
                            }
                        }
                        continuation.resume(false)
                        setContinuation(null)
                    }
                }
            }
        } catch (timeout: TimeoutCancellationException) {
            // A timeout is reported as a failed connection rather than rethrown to the caller.
            val logger = LogRegistry.getLogger("Ipc")
            if (logger != null && logger.isInfoEnabled) {
                logger.info(sb.append("->timeout binding to service").toString())
            }
            return false
        }
    }

    /**
     * Open so subclasses can supply a different reply handler; executeRemoteMethod creates a new
     * one per call, so each request has its own deferred result.
     */
    open fun createIpcClientHandler(): IpcClientHandler {
        return IpcClientHandler()
    }

    /**
     * Android does not call onServiceDisconnected for an explicit unbind, so the flag is cleared
     * here first and executeRemoteMethod stops sending at once.
     */
    fun disconnect() {
        setConnected(false)
        context.applicationContext.unbindService(this)
    }

    /**
     * Returns the service's reply, an error object with empty data when the client is not
     * connected or the send throws, or null when the reply carries no data. It suspends until the
     * handler's deferred completes and sets no timeout of its own.
     */
    suspend fun executeRemoteMethod(ipcObject: IpcObject): IpcObject? {
        val handler = createIpcClientHandler()
        if (isConnected() && getMessenger() != null) {
            try {
                // The reply Messenger wraps this call's handler, so the service's answer reaches
                // handleMessage on the main looper and completes the deferred.
                val msg = IpcMessageHelper.createMessage(ipcObject, Messenger(handler))
                getMessenger()!!.send(msg)
            } catch (e: Throwable) {
                val logger = LogRegistry.getLogger("Ipc")
                if (logger != null && logger.isInfoEnabled) {
                    logger.info("IpcClient - Error sending message to Eru", e)
                    for (listener in LogRegistry.errorListeners) {
                        listener.invoke("IpcClient - Error sending message to Eru", e)
                    }
                }
                // The request object itself is reused as the error result.
                ipcObject.data = ""
                ipcObject.error = "Exception while sending message"
                handler.deferred.complete(ipcObject)
            }
        } else {
            val logger = LogRegistry.getLogger("Ipc")
            if (logger != null && logger.isInfoEnabled) {
                logger.info("IpcClient - Not connected to Eru, exiting")
            }
            ipcObject.data = ""
            ipcObject.error = "Not connected to service"
            handler.deferred.complete(ipcObject)

        }
        return handler.deferred.await()
    }

    abstract fun refreshIntent()

    /**
     * Runs once binding succeeds; it resumes a waiting connect() with true.
     */
    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        val logger = LogRegistry.getLogger("Ipc")
        if (logger != null && logger.isInfoEnabled) {
            logger.info("IpcClient - Connected to Eru")
        }
        setConnected(true)
        setMessenger(Messenger(service))
        getContinuation()?.resume(true)
        setContinuation(null)
    }

    /**
     * Called when the service process goes away; sends are refused until onServiceConnected runs
     * again.
     */
    override fun onServiceDisconnected(name: ComponentName?) {
        val logger = LogRegistry.getLogger("Ipc")
        if (logger != null && logger.isInfoEnabled) {
            logger.info("IpcClient - Disconnected to Eru")
        }
        setConnected(false)
        setMessenger(null)
    }

    /**
     * Open accessors let subclasses replace these plain field reads and writes.
     */
    open fun getContinuation(): Continuation<Boolean>? {
        return continuation
    }

    open fun getIntent(): Intent? {
        return intent
    }

    open fun getMessenger(): Messenger? {
        return messenger
    }

    open fun isConnected(): Boolean {
        return isConnected
    }

    open fun setConnected(connected: Boolean) {
        isConnected = connected
    }

    open fun setContinuation(continuation: Continuation<Boolean>?) {
        this.continuation = continuation
    }

    open fun setIntent(intent: Intent?) {
        this.intent = intent
    }

    open fun setMessenger(messenger: Messenger?) {
        this.messenger = messenger
    }
}
