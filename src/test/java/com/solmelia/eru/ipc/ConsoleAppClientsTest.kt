/*
 * Tests the IPC clients that ask the console app for console info, state, user info and tuner
 * model. The console app is a ConsoleAppStandIn answering by command name, or a Messenger
 * installed with installConsoleApp. The tests check the parsed types, what the clients store in
 * LocalSettings, the order of commands sent, and what each client returns when the reply is
 * unusable or no console app can be bound. Each client call is wrapped in whileLooping, because
 * the replies come back through the main looper.
 */
package com.solmelia.eru.ipc

import app.console.CONSOLE_IPC_ACTION
import app.console.ConsoleInfoException
import com.solmelia.eru.app.KoinTest
import com.solmelia.eru.ipc.clients.GetConsoleInfo
import com.solmelia.eru.ipc.clients.GetConsoleState
import com.solmelia.eru.ipc.clients.GetTvTunerModelNumber
import com.solmelia.eru.ipc.clients.GetUserInfo
import com.solmelia.eru.ipc.clients.TvTunerModelInfo
import com.solmelia.eru.ipc.clients.UserInfo
import com.solmelia.eru.services.LocalSettings
import com.solmelia.shire.fitpro.equipment.dataobjects.ConsoleState
import com.solmelia.shire.ipc.IpcMessageHelper
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.console.ConsoleAppStandIn

@RunWith(RobolectricTestRunner::class)
class ConsoleAppClientsTest : KoinTest() {
    /**
     * A getter, so Koin is looked up at each use and always gives the current test's context.
     */
    private val koin get() = GlobalContext.get()

    @Test
    fun eachClientReturnsTheConsoleAppsDataInTheAppsTypes() {
        val console = ConsoleAppStandIn(
            mapOf(
                "GetAttachedConsoleInfo" to """{"MasterPartNumber":396,"MachineInfo":{"PartNumber":412,"MasterLibraryVersion":7,"MasterLibraryBuild":3,"FirmwareVersion":"1.2","BrainboardSerialNumber":"BB9"}}""",
                "GetConsoleState" to "2",
                "GetUserInfo" to """{"Email":"a@b.example","FirstName":"Ann","LastName":"Lee","Address":"","City":"","State":"","Zip":"","LaunchDarklyFlags":[{"Key":"k","Value":"v"}]}""",
                "GetTVTunerModelNumber" to """{"ModelNumber":"T.MS3553T.07"}""",
            )
        ).install()

        val info = whileLooping { koin.get<GetConsoleInfo>().getInfo() }
        assertEquals(396, info.mainPartNumber)
        assertEquals(412, info.machineInfo.partNumber)
        assertEquals("BB9", info.machineInfo.brainboardSerialNumber)
        // Getting the info stores the main part number 396 in settings, not the machine's part
        // number 412.
        assertEquals(396, koin.get<LocalSettings>().softwareNumber)

        // The state reply "2" maps to RUNNING.
        assertEquals(ConsoleState.RUNNING, whileLooping { koin.get<GetConsoleState>().getState() })
        val user = whileLooping { koin.get<GetUserInfo>().getUserInfo() }!!
        assertEquals("Ann", user.firstName)
        assertEquals("v", user.launchDarklyFlags.single().value)
        assertEquals(TvTunerModelInfo("T.MS3553T.07"), whileLooping { koin.get<GetTvTunerModelNumber>().getModel() })
        // Each client sent exactly one command, in this order, and no other command was sent.
        assertEquals(listOf("GetAttachedConsoleInfo", "GetConsoleState", "GetUserInfo", "GetTVTunerModelNumber"), console.calls)
    }

    @Test
    fun anOldConsoleAppIsAskedTheLegacyWayAndItsInfoKept() {
        // Only the legacy GetConsoleInfo command is answered; its PartNumber 277 becomes the main
        // part number and is stored.
        ConsoleAppStandIn(mapOf("GetConsoleInfo" to """{"PartNumber":277,"MasterLibraryVersion":5}""")).install()

        assertEquals(277, whileLooping { koin.get<GetConsoleInfo>().getInfo() }.mainPartNumber)
        assertEquals(277, koin.get<LocalSettings>().softwareNumber)
    }

    /** A console app whose reply is not JSON: the state is unknown, as with no reply. */
    @Test
    fun aReplyThatIsNotJsonCountsAsNoAnswer() {
        // The handler replies to every message with the bare text "2" under the data key, with
        // nothing else in the reply.
        installConsoleApp(Messenger(object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                msg.replyTo.send(Message.obtain().apply { data = Bundle().apply { putString(IpcMessageHelper.DATA_KEY, "2") } })
            }
        }))
        assertEquals(ConsoleState.UNKNOWN, whileLooping { koin.get<GetConsoleState>().getState() })
    }

    @Test
    fun withoutTheConsoleAppEachClientFallsBack() {
        // Binding to the console IPC action is declared unbindable, so every client runs without a
        // console app.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(CONSOLE_IPC_ACTION)
        val settings = koin.get<LocalSettings>()
        // Console info has no fallback and throws ConsoleInfoException; the state falls back to
        // UNKNOWN.
        assertThrows(ConsoleInfoException::class.java) { whileLooping { koin.get<GetConsoleInfo>().getInfo() } }
        assertEquals(ConsoleState.UNKNOWN, whileLooping { koin.get<GetConsoleState>().getState() })
        // User info falls back to the last user info saved in settings, so the saved email comes
        // back.
        settings.lastUserInfo = UserInfo.DEFAULT.copy(email = "saved@b.example")
        assertEquals("saved@b.example", whileLooping { koin.get<GetUserInfo>().getUserInfo() }?.email)
        assertEquals(TvTunerModelInfo.DEFAULT, whileLooping { koin.get<GetTvTunerModelNumber>().getModel() })
    }
}
