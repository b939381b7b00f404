/*
 * Drives the app's IPC service end to end under Robolectric. Each request is built as a Message
 * and sent through a Messenger that wraps the binder the service returns from onBind. The service
 * answers to an IpcClientHandler, and the test awaits that handler's deferred reply while the main
 * looper runs. The call and send helpers share this path. The tests check served methods by their
 * side effects on settings and the system, and also cover an unknown method name and a payload
 * that is not JSON.
 */
package com.solmelia.eru.ipc

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.os.Messenger
import com.solmelia.eru.app.KoinTest
import com.solmelia.eru.services.LocalSettings
import com.solmelia.shire.ipc.IpcClientHandler
import com.solmelia.shire.ipc.IpcMessageHelper
import com.solmelia.shire.ipc.IpcObject
import java.util.TimeZone
import timing.toMillis
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EruIpcServiceTest : KoinTest() {

    /** Sends one request to the app's IPC service, as the console app does, and waits for the reply. */
    private fun call(name: String, data: Any = ""): IpcObject = send { IpcMessageHelper.createMessage(IpcObject(name, data), it) }

    /** Sends the message [request] makes for the reply Messenger and waits for the reply. */
    private fun send(request: (Messenger) -> Message): IpcObject {
        // A service is set up anew for every request, so values that must carry over between calls
        // (such as the saved brightness) live outside the service instance.
        val binder = Robolectric.setupService(EruIpcServiceImpl::class.java).onBind(Intent())
        val handler = whileLooping { IpcClientHandler() }
        Messenger(binder).send(request(Messenger(handler)))
        // The reply is awaited off the main thread while whileLooping idles the main looper. The
        // 10 s timeout ends before whileLooping's 15 s loop, so a lost reply fails the test
        // instead of hanging it, and !! fails on a null reply.
        return whileLooping { withTimeout(10_000) { handler.deferred.await()!! } }
    }

    @Test
    fun servedMethodsAnswerTheConsoleApp() {
        // Saving 0.4 must show in both the current and the saved reading; the 0.01 delta allows
        // for the value not coming back exactly.
        call("SetScreenBrightness", mapOf("Brightness" to 0.4, "ShouldSaveBrightness" to true))
        assertEquals(0.4, call("GetCurrentScreenBrightness").data as Double, 0.01)
        assertEquals(0.4, call("GetSavedScreenBrightness").data as Double, 0.01)

        // A successful call replies with an empty error string, and the JVM's default time zone
        // must follow the request.
        val reply = call("SetTimeZone", mapOf("Item1" to "America/Denver", "Item2" to -420))
        assertEquals("", reply.error)
        assertEquals("America/Denver", TimeZone.getDefault().id)

        assertEquals("", call("SetSystemLanguage", mapOf("Language" to "fr-CA")).error)
        val context = RuntimeEnvironment.getApplication() as Context
        // Only the language part of fr-CA is checked.
        assertEquals("fr", context.resources.configuration.locales[0].language)

        val touch = GlobalContext.get().get<LocalSettings>().lastUserScreenTouch
        // GetLastTouch answers with the stored last-touch time in milliseconds as a Double, so it
        // must match exactly with a delta of 0.
        assertEquals(touch.toMillis().toDouble(), call("GetLastTouch").data as Double, 0.0)

        // The versions as JSON (VersionInfoFactory): the system line and the address of the Wi-Fi
        val versions = call("GetAllVersions").data as String
        // The versions string is passed as the assertion message, so a failure prints what came
        // back.
        assertTrue(versions, versions.contains("Internal: ") && versions.contains("0.0.0.0"))
    }

    @Test
    fun anUnknownMethodGetsAnErrorReplyWithItsIdAndAQuotedMessageStaysValid() {
        val reply = call("NoSuchMethod")
        // The error reply carries the requested method name back in name.
        assertEquals("NoSuchMethod", reply.name)
        assertEquals("Method not found", reply.error)
        // An error holding escaped quotes is passed through serialize and deserialize to check
        // that the quotes survive the JSON encoding.
        assertEquals("say \"hi\"", IpcObject.deserialize(IpcObject("X", "", 7, "say \"hi\"").serialize())!!.error)
    }

    @Test
    fun aRequestThatIsNotJsonGetsAnErrorReply() {
        // The Bundle holds a bare method name under DATA_KEY instead of a serialized IpcObject, so
        // deserialization fails in the service; replyTo is still set so the error reply can come
        // back.
        val reply = send { replyTo -> Message.obtain().apply { data = Bundle().apply { putString(IpcMessageHelper.DATA_KEY, "GetLastTouch") }; this.replyTo = replyTo } }
        assertEquals("Could not deserialize IpcObject", reply.error)
    }
}
