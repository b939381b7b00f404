package com.solmelia.eru.activity

import android.content.pm.PackageInfo
import com.solmelia.eru.app.KoinTest
import com.solmelia.eru.services.LocalSettings
import java.util.Random
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PrivilegedModeActivityTest : KoinTest() {
    @Test
    fun refusesAWrongAnswerAndAcceptsTheRightOne() {
        val app = RuntimeEnvironment.getApplication()
        listOf("com.android.launcher3", "com.solmelia.launcher").forEach { name ->
            shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = name })
        }
        val activity = Robolectric.buildActivity(PrivilegedModeActivity::class.java).setup().get()
        val code = activity.binding.titleText.text.toString()
        val answer = Random(code.toLong()).nextInt(999999)

        activity.binding.passwordField.setText("${(answer + 1) % 999999}")
        activity.binding.confirmButton.performClick()
        assertFalse(activity.isFinishing)
        assertNotNull(activity.binding.passwordField.error)

        activity.binding.passwordField.setText("$answer")
        activity.binding.confirmButton.performClick()
        assertTrue(activity.isFinishing)
        assertTrue(GlobalContext.get().get<LocalSettings>().inDeveloperMode)
    }
}
