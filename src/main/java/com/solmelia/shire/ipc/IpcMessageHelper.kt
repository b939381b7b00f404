/*
 * Moves an IpcObject in and out of a Message as a serialized string stored under DATA_KEY in the
 * Message's Bundle; client and service both use this format.
 */
package com.solmelia.shire.ipc

import android.os.Bundle
import android.os.Message
import android.os.Messenger

object IpcMessageHelper {
    const val DATA_KEY = "IpcDataKey"
    /**
     * replyTo is set only when given, as for client requests; service replies pass none.
     */
    fun createMessage(ipcObject: IpcObject, replyTo: Messenger? = null): Message {
        val msg = Message.obtain()
        msg.data = Bundle().apply {
            putString(DATA_KEY, ipcObject.serialize())
        }
        replyTo?.let {
            msg.replyTo = it
        }
        return msg
    }

    fun getIpcObjectFromMessage(message: Message): IpcObject? {
        // A missing key gives the empty default, so both absence and a blank string return null
        // without calling deserialize.
        val json: String = message.data.getString(DATA_KEY, "")
        return if(!json.isBlank()) {
            IpcObject.deserialize(json)
        } else {
            null
        }
    }
}
