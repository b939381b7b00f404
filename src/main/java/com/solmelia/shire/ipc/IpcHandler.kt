/*
 * Service-side receiver: each incoming Message is copied and processed in a GlobalScope coroutine
 * on the IO dispatcher. processMessage decodes the IpcObject, runs it through the injected
 * IpcMethodHandler, and sends the result back through the request's replyTo Messenger. A null
 * decode or an exception from the method becomes an error object in the reply; an exception thrown
 * while decoding ends processing with no reply. After replying, the process is killed when the
 * method handler says so.
 */
package com.solmelia.shire.ipc

import android.os.Handler
import android.os.Message
import android.os.Messenger
import app.core.DispatcherProvider
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import logging.LoggerFactory as LogRegistry
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * The no-argument Handler constructor uses the looper of the thread that creates the instance.
 */
open class IpcHandler : Handler(), KoinComponent {

    /**
     * Both dependencies are resolved from Koin when the handler is constructed.
     */
    private val ipcMethodHandler: IpcMethodHandler = get()
    private val dispatcher: DispatcherProvider = get()
    /**
     * Holds only the latest launched job; earlier jobs keep running but are no longer referenced
     * here.
     */
    private var mostRecentJob : Job? = null

    override fun handleMessage(msg: Message) {
        try {
            // The Message is copied because the framework recycles the original after
            // handleMessage returns, while processing continues on another thread.
            val msgCopy = Message.obtain(msg)
            setMostRecentJob(GlobalScope.launch(getDispatcher().io) {
                processMessage(msgCopy)
            })
        } catch (e: Throwable) {
        }
    }

    open suspend fun processMessage(message: Message) {
        val replyTo = message.replyTo
        var shouldKillProcess = false
        val ipcObject: IpcObject = try {
            val receivedObject = IpcMessageHelper.getIpcObjectFromMessage(message)
            if (receivedObject == null) {
                val logger = LogRegistry.getLogger("Ipc")
                if (logger != null && logger.isInfoEnabled) {
                    logger.info("IpcObject extracted from message is null")
                }
                // Sent back with id -1 so the client still gets a reply when nothing could be
                // decoded.
                IpcObject("Error").apply {
                    id = -1
                    error = "Could not deserialize IpcObject"
                }
            } else {
                try {
                    val result = getIpcMethodHandler().handleMethodCall(receivedObject)
                    // Read before replying; if it throws, the catch below turns the object into an
                    // error reply and the kill flag stays false.
                    shouldKillProcess = getIpcMethodHandler().shouldKillProcess(result)
                    result
                } catch (e: Throwable) {
                    val logger = LogRegistry.getLogger("Ipc")
                    if (logger != null && logger.isInfoEnabled) {
                        logger.info("Exception while executing IpcMethod: $e")
                    }
                    receivedObject.data = ""
                    // The exception's message, or its toString when the message is null, becomes
                    // the error text.
                    receivedObject.error = e.message ?: e.toString()
                    receivedObject
                }
            }
        } catch (e: Throwable) {
            return
        }
        try {
            // The reply carries no replyTo; the client's IpcClientHandler completes its deferred
            // from it.
            val replyMsg = IpcMessageHelper.createMessage(ipcObject)
            replyTo.send(replyMsg)
            // Killing happens only after send returns, so the reply has already been handed to the
            // binder.
            if(shouldKillProcess) {
                val logger = LogRegistry.getLogger("Ipc")
                if (logger != null && logger.isInfoEnabled) {
                    logger.info("IpcHandler killing process ${ipcObject.name}")
                }
                android.os.Process.killProcess(android.os.Process.myPid())
            }
        } catch (e: Throwable) {

        }
    }

    open fun getDispatcher(): DispatcherProvider {
        return dispatcher
    }

    open fun getIpcMethodHandler(): IpcMethodHandler {
        return ipcMethodHandler
    }

    open fun getMostRecentJob(): Job? {
        return mostRecentJob
    }

    open fun setMostRecentJob(job: Job?) {
        mostRecentJob = job
    }

    companion object {
        fun createMessenger() : Messenger {
            return Messenger(IpcHandler())
        }
    }
}
