/*
 * Exercises the app's broadcast-driven jobs end to end under Robolectric. Broadcasts and alarm
 * PendingIntents are sent as the system would send them. Each test then polls with waitFor, which
 * idles the main looper, until the job's effect shows in LocalSettings, system settings, scheduled
 * alarms, started activities or files. Tests that need the runtime-registered receivers start with
 * boot, because those receivers are registered by the startup that BOOT_COMPLETED triggers.
 * Collaborators are swapped by loading Koin modules with override. Device-wide state the tests
 * create (folders, the server property, the time zone) is removed afterwards.
 */
package com.solmelia.eru.receivers

import android.app.AlarmManager
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.hardware.usb.UsbManager
import android.net.ConnectivityManager
import com.solmelia.eru.services.PrivilegedModeService
import com.solmelia.eru.services.raygun.RaygunCrashLogUploadService
import stubs.server.UpdateServerStandIn
import android.os.Looper
import android.provider.Settings
import com.solmelia.eru.activity.UsbActivity
import com.solmelia.eru.app.KoinTest
import com.solmelia.eru.services.KeepTheWolfAliveService
import com.solmelia.eru.services.LocalSettings
import com.solmelia.eru.services.SendLogService
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import android.hardware.usb.UsbDevice
import org.threeten.bp.LocalDateTime
import usb.UsbDeviceType
import stubs.usb.StandInMainBoard
import androidx.lifecycle.MutableLiveData
import com.solmelia.eru.services.SendLogProgress
import android.app.DownloadManager
import com.solmelia.eru.activity.UpdateActivity
import com.solmelia.eru.ipc.install
import com.solmelia.eru.services.noonOnTheDevice
import com.solmelia.eru.services.updates.CONSOLE_INFO
import com.solmelia.eru.services.updates.offersApps
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.junit.Rule
import org.junit.rules.TemporaryFolder
import org.robolectric.annotation.Config
import standin.console.ConsoleAppStandIn
import stubs.installer.StandInPackageInstaller
import com.solmelia.eru.services.serverOnTestApi

/** Each job runs from its broadcast (or alarm) through the receivers App registers or the manifest declares. */
@RunWith(RobolectricTestRunner::class)
class ReceiverJobsTest : KoinTest() {
    @get:Rule
    val tmp = TemporaryFolder()
    /**
     * Read on each use, since Robolectric gives each test its own application.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * Looked up from Koin on each use, so it reflects the running test's container and any
     * override.
     */
    private val settings get() = GlobalContext.get().get<LocalSettings>()
    /**
     * Only folders missing when the test instance is built are recorded, so removeFolders deletes
     * what the test created and leaves folders that already existed.
     */
    private val made = listOf(File("/storage"), File("/sdcard")).filter { !it.exists() }

    @After
    fun removeFolders() {
        made.forEach { it.deleteRecursively() }
    }

    /** Lets the main looper run while the job's coroutine works, until the condition holds. */
    private fun waitFor(millis: Long = 10_000, condition: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < deadline) {
            // The looper is idled before each check so posted callbacks and broadcasts are
            // delivered, and the 10 ms sleep lets background coroutines progress. The result is
            // false once millis have passed; tests either assert on it or, with an inverted
            // condition, use it to confirm that nothing happened in the window.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            Thread.sleep(10)
        }
        return false
    }

    /** The console app, installed with a launcher screen. */
    private fun installConsoleApp() {
        // The launcher intent and resolve info let getLaunchIntentForPackage return an intent for
        // the package, which the assert at the end checks before any test relies on it.
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.solmelia.standalone")
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.solmelia.standalone" })
        shadowOf(app.packageManager).addResolveInfoForIntent(launch, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.solmelia.standalone"; name = "Main" }
        })
        assertNotNull(app.packageManager.getLaunchIntentForPackage("com.solmelia.standalone"))
    }

    /**
     * Finds the first scheduled alarm whose PendingIntent targets the receiver class by component
     * name. Null means none is scheduled, which the privileged-mode test uses to check that the
     * alarm was cancelled.
     */
    private fun alarmFor(receiver: Class<*>) = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
        .firstOrNull { shadowOf(it.operation).savedIntent.component?.className == receiver.name }

    /** BOOT_COMPLETED, as on a device: the startup registers the runtime receivers, then schedules the hourly check. */
    private fun boot() {
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        // The hourly alarm is the last startup step, so once it appears the runtime receivers are
        // registered and boot can return.
        assertTrue(waitFor { alarmFor(UpdateCheckReceiver::class.java) != null })
    }

    @Test
    fun bootSchedulesTheHourlyCheckLaunchesTheConsoleAppAndConfiguresTheTablet() {
        installConsoleApp()
        // Developer settings start enabled so the configuration step can be seen turning them off
        // (back to 0).
        Settings.Global.putInt(app.contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1)
        boot()

        val alarm = alarmFor(UpdateCheckReceiver::class.java)!!
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.interval)
        // peekNextStartedActivity waits without consuming the activity; nextStartedActivity then
        // takes it to check its package.
        assertTrue(waitFor { shadowOf(app).peekNextStartedActivity() != null })
        assertEquals("com.solmelia.standalone", shadowOf(app).nextStartedActivity.component?.packageName)

        // The configure alarm is matched by action rather than by component class, unlike
        // alarmFor.
        val configure = { shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
            .firstOrNull { shadowOf(it.operation).savedIntent.action == TabletStartupReceiver.CONFIGURE_INTENT } }
        assertTrue(waitFor { configure() != null })
        // Sends the alarm's PendingIntent directly, as AlarmManager would when it fires;
        // afterwards the tablet config must be marked complete and developer settings reset to 0.
        configure()!!.operation!!.send()
        assertTrue(waitFor { settings.isTabletConfigComplete })
        assertTrue(waitFor { Settings.Global.getInt(app.contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED) == 0 })
    }

    @Test
    fun updateEnvironmentSwitchesTheServer() {
        boot()
        assertFalse(settings.isTestServer)
        // The same action with USE_TEST true and then false must switch isTestServer both ways.
        app.sendBroadcast(Intent("com.solmelia.eru.UPDATE_ENVIRONMENT").putExtra("USE_TEST", true))
        assertTrue(waitFor { settings.isTestServer })
        app.sendBroadcast(Intent("com.solmelia.eru.UPDATE_ENVIRONMENT").putExtra("USE_TEST", false))
        assertTrue(waitFor { !settings.isTestServer })
    }

    @Test
    fun privilegedModeTurnsDeveloperModeOnAndTheExitAlarmTurnsItOff() {
        boot()
        app.sendBroadcast(Intent("com.solmelia.eru.PRIVILEGEDMODE").putExtra(PRIVILEGED_KEY, true))
        assertTrue(waitFor { settings.inDeveloperMode })

        // Scheduling directly and reading the alarm back gives the PendingIntent to fire without
        // waiting for its time.
        ExitPrivilegedModeReceiver.scheduleExitPrivilegedMode(app)
        val alarm = alarmFor(ExitPrivilegedModeReceiver::class.java)!!
        // The last touch is put 31 minutes in the past before the alarm fires. The exit job must
        // then turn developer mode off and leave no exit alarm scheduled.
        settings.lastUserScreenTouch = LocalDateTime.now().minusMinutes(31)
        alarm.operation!!.send()

        assertTrue(waitFor { !settings.inDeveloperMode })
        assertTrue(waitFor { alarmFor(ExitPrivilegedModeReceiver::class.java) == null })
    }

    @Test
    fun sendLogsAfterBootSendsOnceAndRepliesOnceToTheConsoleApp() {
        // Records each feedback description passed to sendLogs, so the test can check both how
        // many sends ran and the text that was sent.
        val sent = mutableListOf<String>()
        // override = true replaces the app's SendLogService in this test's Koin container;
        // filterLogList returns its input unchanged.
        loadKoinModules(module(override = true) {
            single<SendLogService> {
                object : SendLogService {
                    override val sendLogs = MutableLiveData<SendLogProgress>()
                    override fun filterLogList(logDirectories: List<String>, excludedLogs: List<String>, logAge: Int) = logDirectories
                    override suspend fun sendLogs(includeFitproBytes: Boolean, additionalDirectories: List<String>, expirationDate: String, feedbackDescription: String): Boolean {
                        sent += feedbackDescription
                        return true
                    }
                }
            }
        })
        boot()
        app.sendBroadcast(Intent("com.solmelia.eru.SEND_LOGS").putExtra("feedbackDescription", "Screen froze"))

        assertTrue(waitFor { shadowOf(app).broadcastIntents.any { it.action == "com.solmelia.eru.SEND_LOGS_COMPLETION" } })
        // After the first completion broadcast, waiting 500 ms and idling again gives a duplicate
        // reply time to appear, so single then proves there was exactly one.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        val reply = shadowOf(app).broadcastIntents.single { it.action == "com.solmelia.eru.SEND_LOGS_COMPLETION" }
        // The reply is addressed to the console app's package and must report a successful upload.
        assertEquals("com.solmelia.standalone", reply.`package`)
        assertTrue(reply.getBooleanExtra("successfulLogUpload", false))
        // The job appends a line to the broadcast description, so the recorded text is longer than
        // what was sent.
        assertEquals(listOf("Screen froze\nFeedback sent from Wolf"), sent)
    }

    @Test
    fun anUpdateStickOpensTheUsbScreen() {
        // The generic_app_updates folder under /storage gives the attach job an update folder to
        // find; removeFolders deletes /storage afterwards if the test created it.
        File("/storage/stick1/generic_app_updates").mkdirs()
        // A bare UsbDevice instance is enough to fill the attach broadcast's EXTRA_DEVICE.
        val stick = Shadow.newInstanceOf(UsbDevice::class.java)

        app.sendBroadcast(Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, stick))

        assertTrue(waitFor { shadowOf(app).peekNextStartedActivity() != null })
        assertEquals(UsbActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun theWatchdogRelaunchesAStoppedConsoleApp() = assertTheWatchdogLaunchesTheConsoleApp()

    /** Starts the watchdog service as the system does, with the console app installed and the board attached, and waits for it to launch the console app. */
    private fun assertTheWatchdogLaunchesTheConsoleApp() {
        installConsoleApp()
        // The StandInMainBoard instance is not kept, so its construction alone must make the board
        // present for the watchdog.
        StandInMainBoard(UsbDeviceType.FITPRO1)
        // Activities started earlier (such as by installConsoleApp's checks) are cleared, so only
        // the watchdog's launch is examined.
        shadowOf(app).clearNextStartedActivities()

        // create() runs the service's onCreate, from which the watchdog runs. The finally block
        // calls onDestroy so the service is torn down even when an assert fails.
        val service = Robolectric.buildService(KeepTheWolfAliveService::class.java).create().get()
        try {
            assertTrue(waitFor { shadowOf(app).peekNextStartedActivity() != null })
            assertEquals("com.solmelia.standalone", shadowOf(app).nextStartedActivity.component?.packageName)
        } finally {
            service.onDestroy()
        }
    }

    /** A watchdog pass that fails (the dev-file check throws once) is followed by the next pass, which relaunches the console app. */
    @Test
    fun theWatchdogGoesOnAfterAPassFails() {
        // The real service is captured before the override, so the replacement can delegate to it.
        val real = GlobalContext.get().get<PrivilegedModeService>()
        var checks = 0
        loadKoinModules(module(override = true) {
            // checks++ == 0 holds only on the first call, so the first devFileExists throws and
            // every later call goes to the real service. All other members are delegated through
            // by.
            single<PrivilegedModeService> { object : PrivilegedModeService by real { override fun devFileExists() = if (checks++ == 0) throw IllegalStateException("busy") else real.devFileExists() } }
        })
        assertTheWatchdogLaunchesTheConsoleApp()
    }

    /** The network comes back after crashes: their logs go up and the crash folder goes; while the upload server can't be reached they stay. */
    @Test
    fun theNetworkComingBackUploadsTheCrashLogsAndKeepsThemWhileTheUploadFails() {
        val folder = tmp.newFolder("server")
        // The server is started only to learn a free port and is closed right away by use, so the
        // first network callback finds nothing listening there.
        val port = serverOnTestApi(folder).use { it.port }
        val log = tmp.newFile("eru.log").apply { writeText("before the crash\n") }
        // The log is mapped to eruCrashLogs/eru.log, which is the path where the upload later
        // appears under the server folder.
        GlobalContext.get().get<RaygunCrashLogUploadService>().saveCrashLogsAndManifest(IllegalStateException("crash"), mapOf(log.path to "eruCrashLogs/eru.log"))
        val crashes = File(RaygunCrashLogUploadService.CRASH_LOG_LOCATION)
        boot()
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        // Calls onAvailable on every registered network callback with the active network, as the
        // system does when a network connects.
        val networkBack = { shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork!!) } }

        networkBack()
        // While no server is listening, the crash folder must still exist after 3 s of polling.
        assertFalse(waitFor(3_000) { !crashes.exists() })

        // A server on the same folder and port now accepts the upload, after which the crash
        // folder must be deleted.
        UpdateServerStandIn(folder, port).use {
            networkBack()
            assertTrue(waitFor { !crashes.exists() })
        }
        // Exactly the one saved log was posted.
        assertEquals(listOf("eru.log"), folder.resolve("posted/uploads/eruCrashLogs").list()!!.toList())
    }

    /** Five launches of the console app within five minutes: the watchdog uninstalls it, and the update screen it opens downloads it again. */
    @Test
    @Config(shadows = [StandInPackageInstaller::class])
    fun aCrashLoopReinstallsTheConsoleApp() {
        // noonOnTheDevice returns the zone in force before it, which the finally block restores.
        val zone = noonOnTheDevice()
        val server = serverOnTestApi(tmp.newFolder("server"))
        server.offersApps()
        settings.useUpdateFallback = true
        ConsoleAppStandIn(mapOf("GetAttachedConsoleInfo" to CONSOLE_INFO, "GetConsoleState" to "1")).install()
        installConsoleApp()
        StandInMainBoard(UsbDeviceType.FITPRO1)
        // The service is built without create(), so the watchdog is started by hand below instead
        // of through onCreate.
        val service = Robolectric.buildService(KeepTheWolfAliveService::class.java).get()
        try {
            // The watchdog on the main dispatcher, where its waits between launches pass with the looper's clock.
            service.watchDogJob = GlobalScope.launch(Dispatchers.Main) { service.watchDog() }
            var update: Intent? = null
            assertTrue(waitFor {
                // Each poll advances the looper clock by 11 s, so the watchdog's waits between
                // launches pass quickly. Started activities are drained until the update screen
                // appears, and any others are discarded.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
                update = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == UpdateActivity::class.java.name }
                update != null
            })
            // By the time the update screen is started, the watchdog has uninstalled the console
            // app.
            assertFalse(app.packageManager.getInstalledPackages(0).any { it.packageName == "com.solmelia.standalone" })

            val downloads = shadowOf(app.getSystemService(DownloadManager::class.java))
            server.use {
                // The update screen is opened with the Intent the watchdog started while the
                // server is running. It must then queue exactly one download, with the looper
                // advanced 100 ms per poll.
                Robolectric.buildActivity(UpdateActivity::class.java, update).setup()
                assertTrue(waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); downloads.requestCount == 1 })
            }
            // The one queued download's file name must be the console app's APK, version 2.0.0.1.
            assertEquals("com.solmelia.standalone-2.0.0.1.apk", shadowOf(downloads.getRequest(0)).uri.lastPathSegment)
        } finally {
            service.onDestroy()
            // The server property and the default time zone outlive the test, so both are reset
            // here.
            System.clearProperty("eru.server.test")
            java.util.TimeZone.setDefault(zone)
        }
    }
}
