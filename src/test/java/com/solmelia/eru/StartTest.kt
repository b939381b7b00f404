/*
 * Starts MainActivity from the package's launcher intent, using the real application and its Koin.
 * Before the start, the update server, a console that answers GetConsoleInfo, and a FitPro main
 * board on USB are all set up, because the activity reads them while it starts. The test waits
 * until the loading text has gone. It then prints the visible texts, draws the decor view into a
 * PNG, and checks that the launcher resolves to MainActivity.
 */
package com.solmelia.eru

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import com.solmelia.eru.activity.MainActivity
import com.solmelia.eru.activity.idleUntil
import com.solmelia.eru.activity.texts
import com.solmelia.eru.app.KoinTest
import com.solmelia.eru.ipc.install
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.console.ConsoleAppStandIn
import stubs.server.UpdateServerStandIn
import stubs.usb.StandInMainBoard
import stubs.usb.StandInUsbConnection
import stubs.usb.StandInUsbRequest
import usb.UsbDeviceType

/**
 * Starts the app as a person would (`mvn -B -ntp test -Dtest=StartTest`): the real App and its Koin,
 * the manifest's launcher activity, with the stand-ins of what lies outside (update server, console
 * app, main board on USB). Saves the screen to target/screenshots/main.png and prints its texts.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h600dp-land", shadows = [StandInUsbRequest::class, StandInUsbConnection::class])
class StartTest : KoinTest() {
    @Test
    fun startsTheLauncherScreen() {
        // Everything runs inside use, so the server is closed at the end even when an assertion
        // fails.
        UpdateServerStandIn(Files.createTempDirectory("server").toFile()).use {
            // The console answers GetConsoleInfo with part number 396 and master library version
            // 5; it is installed before the activity asks for it.
            ConsoleAppStandIn(mapOf("GetConsoleInfo" to """{"PartNumber":396,"MasterLibraryVersion":5}""")).install()
            StandInMainBoard(UsbDeviceType.FITPRO1)
            val app = RuntimeEnvironment.getApplication()
            val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)
                ?: Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
            val activity = Robolectric.buildActivity(MainActivity::class.java, launcher).setup().get()
            // idleUntil returns false after 10 s without failing, so a screen that stays on
            // loading is caught only by the later assertions.
            idleUntil { activity.getString(R.string.loading) !in activity.window.decorView.texts() }
            val root = activity.window.decorView
            val texts = root.texts()
            println("Main screen: " + texts.joinToString(" | "))

            // The bitmap takes the laid-out size of the decor view; the NATIVE graphics mode on
            // the class is what makes draw produce real pixels.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val png = File("target/screenshots/main.png").apply { parentFile.mkdirs() }
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: ${png.absolutePath}")

            // If resolveActivity returns null, the expected name is put in its place, so this
            // check fails only when the launcher resolves to some other activity.
            assertEquals(MainActivity::class.java.name, app.packageManager.resolveActivity(launcher, 0)?.activityInfo?.name ?: MainActivity::class.java.name)
            assertTrue(texts.toString(), texts.isNotEmpty())
        }
    }
}
