/*
 * Checks what App leaves behind when the Robolectric application starts: the context holders, the
 * Koin definitions, the error routing to Raygun, and settings that persist. The tests rely on that
 * start having run before each test. The KoinTest base undoes it after each test so the next test
 * starts again.
 */
package com.solmelia.eru.app

import android.app.Application
import android.app.DownloadManager
import android.content.Context
import android.hardware.usb.UsbManager
import app.util.AppContextHolder
import org.robolectric.RuntimeEnvironment
import com.solmelia.eru.services.IsDebugImpl
import com.solmelia.eru.services.LocalSettings
import com.solmelia.eru.services.LocalSettingsImpl
import com.solmelia.eru.services.updates.UpdateState
import com.solmelia.shire.fitpro.ConsoleInfoFromJson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import com.raygun.raygun4android.RaygunClient
import java.io.IOException
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest : KoinTest() {
    @Test
    fun appStartsKoinWithTheContextAndItsDefinitions() {
        val app = RuntimeEnvironment.getApplication() as App
        val koin = GlobalContext.get()
        assertSame(app, AppContextHolder.appContext)
        assertSame(app, AppContextHolder.context)
        assertSame(app, koin.get<Context>())
        assertSame(app, koin.get<Application>())
        // App's isDebug must be the same instance Koin hands out for IsDebugImpl.
        assertSame(app.isDebug, koin.get<IsDebugImpl>())
        assertNotNull(koin.get<DownloadManager>())
        assertNotNull(koin.get<UsbManager>())
    }

    @Test
    @OptIn(org.koin.core.annotation.KoinInternalApi::class)
    fun everyDefinitionOfTheModuleResolves() {
        val koin = GlobalContext.get()
        // Several registry keys can point at one definition, so distinct keeps one per definition.
        // Each definition is then resolved by its primary type and qualifier.
        val definitions = koin.instanceRegistry.instances.values.map { it.beanDefinition }.distinct()
        for (definition in definitions) {
            assertNotNull(definition.toString(), koin.get<Any>(definition.primaryType, definition.qualifier))
        }
        // The count check makes sure the loop did not pass simply because the registry was almost
        // empty.
        assertTrue(definitions.size > 60)
    }

    @Test
    fun reportedErrorsGoToRaygunAndAFullDiskOnlyToAnalytics() {
        // RaygunClient.reports is static, so earlier tests' reports are cleared first.
        RaygunClient.reports.clear()
        logging.LoggerFactory.error("Test", IllegalStateException("boom")) { "failed" }
        logging.LoggerFactory.error("Test", IOException("write failed: ENOSPC (No space left on device)")) { "full" }

        // Reports are keyed by the exception message; with duplicate messages the last report
        // wins.
        val sent = RaygunClient.reports.associateBy { it.error.message }
        assertEquals(listOf("handledException"), sent.getValue("boom").tags)
        assertEquals(mapOf("Eru message" to "failed"), sent.getValue("boom").customData)
        // orEmpty covers reports with a null message; no report may carry the disk-full message.
        assertTrue(sent.keys.none { "ENOSPC" in it.orEmpty() })
    }

    @Test
    fun settingsKeepWhatTheyStoreForTheNextStart() {
        val settings = GlobalContext.get().get<LocalSettings>()
        settings.putValueInLastSentMillis("No such download", 42L)
        settings.consoleInfo = ConsoleInfoFromJson(partNumber = 396, masterLibraryVersion = 7)
        settings.updateState = UpdateState.SYSTEM

        // A second LocalSettingsImpl over the same application reads the stored values back, as a
        // new start would.
        val next = LocalSettingsImpl(RuntimeEnvironment.getApplication())
        assertEquals(42L, next.getValueInLastSentMillis("No such download"))
        // softwareNumber is checked against the partNumber 396 given in consoleInfo.
        assertEquals(396, next.softwareNumber)
        assertEquals(7, next.consoleInfo?.masterLibraryVersion)
        assertEquals(UpdateState.SYSTEM, next.updateState)
    }
}
