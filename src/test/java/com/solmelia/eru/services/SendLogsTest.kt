/*
 * Sends logs through SendLogService to a server from serverOnTestApi and reads what arrived from
 * the server's folder. The uploads are gzipped files under posted/uploads/eruSentLogs, and the
 * ticket is the one posted file whose name starts with jira. A log file and the last user info are
 * set up first. The /sdcard folders the test creates, and the server property, are removed
 * afterwards.
 */
package com.solmelia.eru.services

import com.solmelia.eru.app.KoinTest
import com.solmelia.eru.ipc.clients.UserInfo
import com.solmelia.eru.ipc.whileLooping
import java.io.File
import java.util.zip.GZIPInputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

/** The logs go to S3 and the ticket to Jira through the update-server stand-in (the test server's). */
@RunWith(RobolectricTestRunner::class)
class SendLogsTest : KoinTest() {
    @get:Rule
    val tmp = TemporaryFolder()
    /**
     * Recorded before the test creates them, so only folders that were absent get deleted.
     */
    private val made = listOf(File("/sdcard"), File("/sdcard/eru")).filter { !it.exists() }

    @After
    fun removeFolders() {
        System.clearProperty("eru.server.test")
        made.forEach { it.deleteRecursively() }
    }

    @Test
    fun uploadsTheLogsAndFilesATicketNamingThem() {
        val server = serverOnTestApi(tmp.newFolder("server"))
        val koin = GlobalContext.get()
        koin.get<LocalSettings>().apply {
            lastUserInfo = UserInfo("ann@b.example", "Ann", "Lee", "", "", "", "", emptyList())
        }
        File("/sdcard/eru").mkdirs()
        File("/sdcard/eru/eru.log").writeText("a log line\n")

        val sent = server.use { whileLooping { koin.get<SendLogService>().sendLogs(feedbackDescription = "screen froze") } }

        assertTrue(sent)
        val uploads = server.folder.resolve("posted/uploads/eruSentLogs").listFiles()!!.associateBy { it.name }
        // The uploaded log's name ends in -eru.log.gz; its content is gunzipped and compared with
        // what was written.
        val log = uploads.values.single { it.name.endsWith("-eru.log.gz") }
        assertEquals("a log line\n", GZIPInputStream(log.inputStream()).reader().readText())
        assertTrue(uploads.keys.any { it.endsWith("-adbLogs.txt.gz") })
        val ticket = server.folder.resolve("posted").listFiles()!!.single { it.name.startsWith("jira") }.readText()
        // The ticket must name the description, the user's email and the uploaded log file.
        assertTrue(ticket, "screen froze" in ticket && "ann@b.example" in ticket && log.name in ticket)
    }
}
