/*
 * Drives UpdateInstaller.installUpdate on a console marked as A/B, with StandInUpdateEngine
 * recording each payload it is asked to apply and answering with a settable result. Each test
 * writes a zip of uncompressed entries to a temp file. The first test checks that the engine gets
 * the copy at /data/ota_package/update.zip, with the payload's offset and size and the property
 * lines, and that the device reboots. The second checks that a rejected payload makes
 * installUpdate return false with no reboot. Cleanup removes the copy, and removes /data only if
 * the test created it.
 */
package app.sysupdate

import android.content.Context
import android.os.PowerManager
import com.solmelia.eru.app.KoinTest
import installer.UpdateInstaller
import java.io.File
import java.io.RandomAccessFile
import java.util.zip.CRC32
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemProperties
import stubs.updateengine.StandInUpdateEngine

@RunWith(RobolectricTestRunner::class)
class SystemUpdateTest : KoinTest() {
    private val target = File("/data/ota_package/update.zip")
    /**
     * This is read when the test instance is built, before any test runs, so it records whether
     * /data existed beforehand.
     */
    private val createdData = !File("/data").exists()

    /** An A/B console: its update goes through update_engine. */
    @Before
    fun abConsole() {
        // This runs before each test, so installUpdate always sees the A/B property set to "true".
        ShadowSystemProperties.override("ro.build.ab_update", "true")
    }

    @After
    fun removeTarget() {
        target.delete()
        if (createdData) File("/data").deleteRecursively()
    }

    @Test
    fun appliesThePayloadOfAnUpdatePackageAndReboots() = runBlocking {
        StandInUpdateEngine.install()
        // A 300-byte pattern of (i * 31) truncated to a byte, so a wrong offset would read
        // different bytes; for example, byte 9 is 279, which becomes 23.
        val payload = ByteArray(300) { (it * 31).toByte() }
        val properties = "FILE_HASH=abc\nFILE_SIZE=300\n"
        val zip = File.createTempFile("update", ".zip")
        ZipOutputStream(zip.outputStream()).use { out ->
            out.stored("META-INF/com/android/metadata", "ota-type=AB\n".toByteArray())
            out.stored("payload.bin", payload)
            out.stored("payload_properties.txt", properties.toByteArray())
        }

        assertTrue(GlobalContext.get().get<UpdateInstaller>().installUpdate(zip.path))

        val applied = StandInUpdateEngine.applied.single()
        // The engine is pointed at the copy under /data/ota_package, not at the temp zip, so
        // installUpdate must have copied the package there first.
        assertEquals("file://${target.path}", applied.url)
        // The property lines are expected in file order, without their newlines.
        assertEquals(listOf("FILE_HASH=abc", "FILE_SIZE=300"), applied.headers)
        val bytes = ByteArray(applied.size.toInt())
        // Reads applied.size bytes from applied.offset in the copied zip; because payload.bin was
        // stored uncompressed, these bytes must be the original payload.
        RandomAccessFile(target, "r").use { it.seek(applied.offset); it.readFully(bytes) }
        assertArrayEquals(payload, bytes)
        val power = RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE) as PowerManager
        // Exactly one reboot is expected, with the reason "reboot-ab-update".
        assertEquals(listOf("reboot-ab-update"), shadowOf(power).rebootReasons)
    }

    @Test
    fun aPayloadTheEngineRejectsIsAFailedUpdateWithoutReboot() = runBlocking {
        StandInUpdateEngine.install()
        // The engine will answer 7 to this apply, and the test expects installUpdate to treat that
        // as a failure.
        StandInUpdateEngine.result = 7
        val zip = File.createTempFile("update", ".zip")
        ZipOutputStream(zip.outputStream()).use { out ->
            out.stored("payload.bin", ByteArray(10))
            out.stored("payload_properties.txt", "FILE_SIZE=10\n".toByteArray())
        }

        assertEquals(false, GlobalContext.get().get<UpdateInstaller>().installUpdate(zip.path))
        val power = RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE) as PowerManager
        assertEquals(0, shadowOf(power).timesRebooted)
    }

    /** A stored (uncompressed) entry, as payload.bin is in a real A/B package. */
    private fun ZipOutputStream.stored(name: String, data: ByteArray) {
        // ZipOutputStream needs the size, compressed size and CRC of a STORED entry before
        // putNextEntry, or it throws a ZipException; for stored data the two sizes are equal.
        putNextEntry(ZipEntry(name).apply {
            method = ZipEntry.STORED
            size = data.size.toLong()
            compressedSize = data.size.toLong()
            crc = CRC32().apply { update(data) }.value
        })
        write(data)
        closeEntry()
    }
}
