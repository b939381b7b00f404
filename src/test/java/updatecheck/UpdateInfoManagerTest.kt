/*
 * Checks the console update id that UpdateInfoManager keeps. A first read creates the id, writes
 * it as UpdateInfo JSON to .ConsoleUpdateId in the storage folder, and backs it up in
 * LocalSettings. A new manager then reads the same id back. An id on the block list is replaced by
 * a new one, which is then kept.
 */
package updatecheck

import analytics2.bindTestVersions
import com.solmelia.builtin.updatecheck.UpdateInfo
import com.solmelia.eru.app.KoinTest
import com.solmelia.eru.services.LocalSettings
import java.io.File
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import util.toJson

@RunWith(RobolectricTestRunner::class)
class UpdateInfoManagerTest : KoinTest() {
    @Test
    fun consoleUpdateIdIsCreatedStoredInItsFileAndReadBack() {
        val manager = GlobalContext.get().get<ConsoleUpdateInfo>() as UpdateInfoManager
        val id = manager.updateInfo.guid.toString()

        assertEquals(UpdateInfo(UUID.fromString(id)).toJson(), File(manager.storageDir, ".ConsoleUpdateId").readText())
        assertEquals(id, GlobalContext.get().get<LocalSettings>().backupConsoleUUID)
        // A fresh manager, not the one from Koin, shows the id comes from stored state rather than
        // the first manager's memory.
        assertEquals(id, UpdateInfoManager().updateInfo.guid.toString())
    }

    @Test
    fun anIdOnTheBlockListIsRegenerated() {
        bindTestVersions() // the replacement is reported
        val listed = "48e239e3-e6f9-442e-9e28-c1ec2e356943"
        val manager = GlobalContext.get().get<ConsoleUpdateInfo>() as UpdateInfoManager
        // The stored file is overwritten with the listed id before a new manager reads it.
        File(manager.storageDir, ".ConsoleUpdateId").writeText(UpdateInfo(UUID.fromString(listed)).toJson())

        val id = UpdateInfoManager().updateInfo.guid.toString()

        assertNotEquals(listed, id)
        // A second read gives the replacement again, so it was stored rather than made anew on
        // each read.
        assertEquals(id, UpdateInfoManager().updateInfo.guid.toString())
    }
}
