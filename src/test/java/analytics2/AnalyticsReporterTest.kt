/*
 * Checks that a call to AnalyticsReporter reaches the Segment client with the event's own
 * properties and the common ones. bindTestVersions runs first so that the reporter resolves fixed
 * version values from Koin. CapturingEnvironment supplies a write key and a middleware that copies
 * every payload into a blocking queue before passing it on. The test then waits on that queue for
 * the track event and checks its name and properties.
 */
package analytics2

import android.Manifest
import com.segment.analytics.Middleware
import com.segment.analytics.integrations.BasePayload
import com.segment.analytics.integrations.TrackPayload
import com.solmelia.eru.app.KoinTest
import environment.BaseEnvironment
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import updatecheck.ConsoleUpdateInfo
import updatecheck.PlatformVersionProvider

/** Fixed versions and device name, so the reporter's events don't depend on the device. */
object TestVersions : PlatformVersionProvider {
    /**
     * The test expects this "1.0" under EruVersion, so the two values must change together.
     */
    override fun getFullVersion(fqn: String) = "1.0"
    override suspend fun describeConsoleType() = "Detached"
    override fun getDeviceName() = "test"
    override suspend fun getTunerVersion() = "Not Connected"
}

/**
 * Loads a module into the running Koin that binds PlatformVersionProvider to TestVersions; it must
 * run before the reporter is built so that the reporter gets these values.
 */
fun bindTestVersions() = GlobalContext.get().loadModules(listOf(org.koin.dsl.module { single<PlatformVersionProvider> { TestVersions } }))

/** The app's environments carry no Segment write key, so this one gives one and sees each event. */
class CapturingEnvironment(val sent: LinkedBlockingQueue<BasePayload>) : BaseEnvironment("", "", "", "") {
    override fun getApiUrl() = "http://localhost"
    override fun getGatewayUrl() = "http://localhost"
    override fun getProxyUrl() = "http://localhost"
    override fun getMoesifGatewayUrl() = "http://localhost"
    override fun getSdkKey() = "test-write-key"
    override fun getEnvironmentName() = "Test"
    override fun getGatewayKey() = ""
    // The middleware adds the payload to the queue and then proceeds with the same payload, so the
    // event still goes on down the chain; the queue is the test's only view of what was sent.
    override val analyticsMiddlewares = listOf(Middleware { chain -> sent.add(chain.payload()); chain.proceed(chain.payload()) })
}

@RunWith(RobolectricTestRunner::class)
class AnalyticsReporterTest : KoinTest() {
    @Test
    fun brainboardFlashReportReachesSegmentWithItsProperties() {
        bindTestVersions()
        // Robolectric grants no manifest permission by itself
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET)
        val koin = GlobalContext.get()
        val sent = LinkedBlockingQueue<BasePayload>()
        // Only the environment is swapped; every other constructor argument is resolved from the
        // test's Koin context.
        val reporter = object : AnalyticsReporter(koin.get(), CapturingEnvironment(sent), koin.get(), koin.get(), koin.get(), koin.get(), koin.get(), koin.get()) {}

        reporter.reportBrainboardFlash(true, "main.cyacd")

        // Segment delivers events on its own threads, so the test blocks for up to 30 seconds;
        // poll returns null on timeout, and the cast of null then throws and fails the test.
        val event = sent.poll(30, TimeUnit.SECONDS) as TrackPayload
        assertEquals("Brainboard Flash Occurred", event.event())
        val properties = event.properties()
        assertEquals(true, properties["automatic"])
        assertEquals("main.cyacd", properties["file"])
        // the common properties
        assertEquals(true, properties["isBuiltIn"])
        assertEquals("1.0", properties["EruVersion"])
        // The UUID property must equal, as a string, the guid of the ConsoleUpdateInfo that Koin
        // provides.
        assertEquals(koin.get<ConsoleUpdateInfo>().updateInfo.guid.toString(), properties["UUID"])
    }
}
