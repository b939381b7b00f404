/*
 * Stand-in for the console app ("Wolf", package com.solmelia.standalone) at the other end of the
 * app's IPC: the Messenger that its bound IPC service hands out. It answers each request from the
 * console data it is given (one JSON payload per method name: GetAttachedConsoleInfo,
 * GetConsoleInfo, GetConsoleState, GetTVTunerVersion, GetTVTunerModelNumber, GetUserInfo), echoing
 * the request's Id and Name; a method it has no data for gets an error reply. Under Robolectric a
 * test binds it with ShadowApplication's service binding for the app's console-service intent.
 */
package standin.console

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import com.google.gson.JsonParser
import com.solmelia.shire.ipc.IpcMessageHelper
import com.solmelia.shire.ipc.IpcObject
import java.io.File

class ConsoleAppStandIn(private val payloads: Map<String, String>) : Handler(Looper.getMainLooper()) {

    val messenger = Messenger(this)

    /** The names of the methods asked for, in order. */
    val calls = mutableListOf<String>()

    override fun handleMessage(msg: Message) {
        val request = IpcMessageHelper.getIpcObjectFromMessage(msg) ?: return
        calls += request.name
        val payload = payloads[request.name]
        val reply = IpcObject(
            name = request.name,
            data = payload?.let { JsonParser.parseString(it) } ?: "",
            id = request.id,
            error = if (payload == null) "Method not found" else ""
        )
        msg.replyTo.send(IpcMessageHelper.createMessage(reply))
    }

    companion object {
        /** The payloads of a folder that holds one <MethodName>.json file per method. */
        fun fromFolder(folder: File) = ConsoleAppStandIn(
            folder.listFiles { f -> f.extension == "json" }.orEmpty().associate { it.nameWithoutExtension to it.readText() }
        )
    }
}
