/*
 * Checks the challenge and response that enables privileged mode, then what toggleDevMode changes
 * on the device. Two launcher packages are installed first so the test can see which one is
 * enabled afterwards. analyticsEvents collects the reported events for the last check.
 */
package com.solmelia.eru.services

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.provider.Settings
import com.solmelia.eru.app.KoinTest
import java.util.Random
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PrivilegedModeTest : KoinTest() {
    @Test
    fun theRightAnswerToTheChallengeTurnsDeveloperModeOnAndAWrongOneIsRefused() {
        val app = RuntimeEnvironment.getApplication()
        listOf("com.android.launcher3", "com.solmelia.launcher").forEach { name ->
            shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = name })
        }
        val events = analyticsEvents()
        val koin = GlobalContext.get()
        val privilegedMode = koin.get<PrivilegedModeService>()
        val settings = koin.get<LocalSettings>()

        val code = privilegedMode.code
        // The expected answer is derived by seeding java.util.Random with the code and taking
        // nextInt(999999).
        val answer = Random(code.toLong()).nextInt(999999)
        // answer + 1 wrapped with % 999999 always differs from answer. Neither that nor a
        // non-number may be accepted or turn developer mode on.
        assertFalse(privilegedMode.checkResponseCode(code, "${(answer + 1) % 999999}"))
        assertFalse(privilegedMode.checkResponseCode(code, "abc"))
        assertFalse(settings.inDeveloperMode)

        assertTrue(privilegedMode.checkResponseCode(code, "$answer"))
        // The effects come from toggleDevMode after the accepted response: user setup marked
        // complete, com.android.launcher3 enabled and com.solmelia.launcher disabled.
        koin.get<TabletConfigurationService>().toggleDevMode()

        assertTrue(settings.inDeveloperMode)
        assertEquals(1, Settings.Secure.getInt(app.contentResolver, "user_setup_complete"))
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.packageManager.getApplicationEnabledSetting("com.android.launcher3"))
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.packageManager.getApplicationEnabledSetting("com.solmelia.launcher"))
        assertTrue("reportEnteredPrivilegedMode" in events)
    }
}
