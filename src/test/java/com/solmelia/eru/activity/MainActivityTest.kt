/*
 * Opens MainActivity once and checks its screen in order: the prod label and a non-empty version
 * list, the two clear buttons through their toasts, the buttons that start UpdateActivity and
 * CsHelpActivity, and the secret button. Five clicks on the secret button start nothing until the
 * file named by PrivilegedModeServiceImpl.DEV_FILE exists under /sdcard, and then they start
 * SecretActivity. Cleanup deletes that file, and deletes /sdcard only if the test made it.
 */
package com.solmelia.eru.activity

import com.solmelia.eru.R
import com.solmelia.eru.app.KoinTest
import com.solmelia.eru.services.PrivilegedModeService
import com.solmelia.eru.services.PrivilegedModeServiceImpl
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : KoinTest() {
    /**
     * This is null when /sdcard already existed, so cleanup removes only a folder the test itself
     * caused to exist.
     */
    private val made = File("/sdcard").takeIf { !it.exists() }
    private var devFile: File? = null

    @After
    fun removeFolders() {
        devFile?.delete()
        made?.deleteRecursively()
    }

    @Test
    fun listsVersionsClearsFilesOpensScreensAndTheSecretScreenOnlyWithTheDevFile() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val binding = activity.binding
        val texts = binding.root.texts()
        // With the default settings, the screen shows the prod label.
        assertTrue(texts.toString(), activity.getString(R.string.prod) in texts)
        assertTrue(texts.toString(), binding.recyclerView.adapter!!.itemCount > 0)

        binding.clearUpdatesButton.performClick()
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.clear_update_files_successful) })
        binding.clearCacheButton.performClick()
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.clear_cache_success) })

        binding.secretUpdateButton.performClick()
        assertEquals(UpdateActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        binding.csHelpButton.performClick()
        assertEquals(CsHelpActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        repeat(5) { binding.secretButton.performClick() }
        // idleUntil { true } runs the main looper once, so any start posted by the clicks has
        // happened before the next check.
        idleUntil { true }
        assertNull(shadowOf(activity).nextStartedActivity)

        val service = GlobalContext.get().get<PrivilegedModeService>() as PrivilegedModeServiceImpl
        // The name is DEV_FILE's parts joined with no separator; the empty file is made under
        // /sdcard after its parent folder is created.
        devFile = File("/sdcard", service.DEV_FILE.joinToString("")).apply { parentFile!!.mkdirs(); createNewFile() }
        repeat(5) { binding.secretButton.performClick() }
        // peekNextStartedActivity leaves the intent in place, so the next line can still take it.
        assertTrue(idleUntil { shadowOf(activity).peekNextStartedActivity() != null })
        assertEquals(SecretActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
