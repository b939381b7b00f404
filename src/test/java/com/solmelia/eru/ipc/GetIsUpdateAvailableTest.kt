/*
 * Checks that the IPC service answers GetIsUpdateAvailable with false and an empty error. During
 * the test a server from serverOnTestApi is running, and the installed console app replies to
 * GetAttachedConsoleInfo with fixed part numbers. The reply is awaited inside server.use, so the
 * server stays up until the answer arrives. The eru.server.test property is cleared after each
 * test.
 */
package com.solmelia.eru.ipc

import android.content.Intent
import android.os.Messenger
import com.solmelia.eru.app.KoinTest
import com.solmelia.eru.services.LocalSettings
import com.solmelia.shire.ipc.IpcClientHandler
import com.solmelia.shire.ipc.IpcMessageHelper
import com.solmelia.shire.ipc.IpcObject
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.console.ConsoleAppStandIn
import com.solmelia.eru.services.serverOnTestApi

@RunWith(RobolectricTestRunner::class)
class GetIsUpdateAvailableTest : KoinTest() {
    @get:Rule
    val tmp = TemporaryFolder()

    @After
    fun clearServer() {
        System.clearProperty("eru.server.test")
    }

    @Test
    fun answersTheConsoleAppWhetherAnUpdateIsAvailable() {
        val server = serverOnTestApi(tmp.newFolder("server"))
        // The console app is bound through install, so the service's own console-info request is
        // answered with this JSON.
        ConsoleAppStandIn(mapOf("GetAttachedConsoleInfo" to """{"MasterPartNumber":396,"MachineInfo":{"PartNumber":412}}""")).install()
        val binder = Robolectric.setupService(EruIpcServiceImpl::class.java).onBind(Intent())
        val handler = whileLooping { IpcClientHandler() }

        val reply = server.use {
            Messenger(binder).send(IpcMessageHelper.createMessage(IpcObject("GetIsUpdateAvailable", ""), Messenger(handler)))
            // The timeout is 30 s, longer than whileLooping's 15 s looper loop; if the reply needs
            // the looper after that, it is not idled any more.
            whileLooping { withTimeout(30_000) { handler.deferred.await()!! } }
        }

        assertEquals("", reply.error)
        assertEquals(false, reply.data)
    }
}
