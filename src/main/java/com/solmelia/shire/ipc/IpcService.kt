/*
 * Base Android service whose binder comes from a messenger that IpcHandler creates at
 * construction, so every bind hands out that same messenger.
 */
package com.solmelia.shire.ipc

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.os.Messenger

import logging.LoggerFactory

abstract class IpcService : Service()
{
    private val messenger: Messenger

    init
    {
        LoggerFactory.getLogger("Ipc")?.takeIf { it.isInfoEnabled }?.info("${javaClass.simpleName} constructor called")
        messenger = IpcHandler.createMessenger()
    }

    override fun onBind(intent: Intent?): IBinder = messenger.binder
}
