/*
 * Tests the code dialog of PrivilegedModeActivity. openDialog installs two launcher packages,
 * starts the activity, and works out the expected answer from the code shown in the title. The
 * tests submit a wrong answer and then the right one, through the confirm button or the Enter key.
 * They then check whether the activity finishes and whether LocalSettings.inDeveloperMode is on.
 */
package com.solmelia.eru.activity

import android.content.pm.PackageInfo
import android.view.KeyEvent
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
    /** The dialog on a console with its launchers installed, and the right answer to its code. */
    private fun openDialog(): Pair<PrivilegedModeActivity, Int> {
        val app = RuntimeEnvironment.getApplication()
        // The packages are installed before the activity is built, so they are present when it
        // starts.
        listOf("com.android.launcher3", "com.solmelia.launcher").forEach { name ->
            shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = name })
        }
        val activity = Robolectric.buildActivity(PrivilegedModeActivity::class.java).setup().get()
        val code = activity.binding.titleText.text.toString()
        // The title is parsed as a Long and used as the seed of java.util.Random, so the first
        // nextInt(999999) gives the same value each time for the same code, from 0 to 999998; a
        // title that is not a number makes toLong throw.
        return activity to Random(code.toLong()).nextInt(999999)
    }

    @Test
    fun refusesAWrongAnswerAndAcceptsTheRightOne() {
        val (activity, answer) = openDialog()

        // Adding one modulo 999999 always gives a different value in the same range; for example,
        // 999998 becomes 0.
        activity.binding.passwordField.setText("${(answer + 1) % 999999}")
        activity.binding.confirmButton.performClick()
        // A wrong answer keeps the activity open and puts an error on the field.
        assertFalse(activity.isFinishing)
        assertNotNull(activity.binding.passwordField.error)

        activity.binding.passwordField.setText("$answer")
        activity.binding.confirmButton.performClick()
        assertTrue(activity.isFinishing)
        assertTrue(GlobalContext.get().get<LocalSettings>().inDeveloperMode)
    }

    /** The right answer sent with the keyboard's Enter key (down, then up) turns developer mode on once. */
    @Test
    fun enterSubmitsTheAnswerOnce() {
        val (activity, answer) = openDialog()
        activity.binding.passwordField.setText("$answer")

        // Both the down and up events of Enter are sent, as in a real key press.
        listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { activity.binding.passwordField.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_ENTER)) }

        assertTrue(activity.isFinishing)
        assertTrue(GlobalContext.get().get<LocalSettings>().inDeveloperMode)
    }
}
