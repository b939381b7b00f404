/*
 * Runs ResetEru.updateOrReset while a server from serverOnTestApi offers no newer build. Before
 * the run, the update state is set to APPS and a file is placed in the cache dir. The call runs
 * through whileLooping inside server.use, so the server is closed once it returns. One more idle
 * of the main looper lets posted progress updates land before the asserts.
 */
package com.solmelia.eru.services

import android.os.Looper
import com.solmelia.eru.app.KoinTest
import com.solmelia.eru.ipc.whileLooping
import com.solmelia.eru.services.updates.UpdateState
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ResetEruTest : KoinTest() {
    @get:Rule
    val tmp = TemporaryFolder()

    @After
    fun clearServer() {
        System.clearProperty("eru.server.test")
    }

    /** With no newer build of this app on the server, the reset clears the update state, the cache and the settings. */
    @Test
    fun resetsThisAppWhenTheServerHasNoNewerBuild() {
        val server = serverOnTestApi(tmp.newFolder("server"))
        val koin = GlobalContext.get()
        val settings = koin.get<LocalSettings>().apply {
            updateState = UpdateState.APPS
        }
        val cached = File(RuntimeEnvironment.getApplication().cacheDir, "old.txt").apply { writeText("x") }
        val reset = koin.get<ResetEru>()

        server.use { whileLooping { reset.updateOrReset() } }
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(cached.exists())
        assertEquals(UpdateState.NOT_UPDATING, settings.updateState)
        // The progress stage being back at NONE shows the reset ran to its end.
        assertEquals(ResetEruProgress.Stage.NONE, reset.resetProgress.value?.currentStage)
    }
}
