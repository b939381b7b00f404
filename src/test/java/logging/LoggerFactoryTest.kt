/*
 * Checks the logging helpers. logInfo with a tag must reach the logback Logger that LoggerFactory
 * hands out for that tag. logError must pass its message and throwable to every callback added
 * with addCallback, in the order they were added.
 */
package logging

import ch.qos.logback.classic.Logger
import ch.qos.logback.classic.spi.ILoggingEvent
import ch.qos.logback.core.AppenderBase
import com.solmelia.eru.app.KoinTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoggerFactoryTest : KoinTest() {
    @Test
    fun aTaggedLoggerWritesThroughLogback() {
        val logger = LoggerFactory.getLogger("Analytics") as Logger
        val events = mutableListOf<ILoggingEvent>()
        // The appender is bound to the logger's context and started; logback's AppenderBase drops
        // events until start() has run.
        val appender = object : AppenderBase<ILoggingEvent>() {
            override fun append(event: ILoggingEvent) { events += event }
        }.apply { setContext(logger.loggerContext); start() }
        logger.addAppender(appender)
        logInfo("Analytics") { "hello" }
        // Detached straight after the call so later logging in the same run is not collected into
        // this list.
        logger.detachAppender(appender)
        assertEquals("hello", events.single().formattedMessage)
        assertEquals("Analytics", events.single().loggerName)
    }

    @Test
    fun anErrorReachesEveryRegisteredCallback() {
        val heard = mutableListOf<Pair<String, Throwable>>()
        val first: (String, Throwable) -> Unit = { m, t -> heard += m to t }
        val second: (String, Throwable) -> Unit = { m, t -> heard += "2:$m" to t }
        LoggerFactory.addCallback(first)
        LoggerFactory.addCallback(second)
        val error = IllegalStateException("boom")
        try {
            logError("Update", error) { "failed" }
        } finally {
            // Removed in finally because errorListeners lives in the factory for the whole run;
            // left in place, these callbacks would hear later tests' errors.
            LoggerFactory.errorListeners.removeAll(listOf(first, second))
        }
        // The prefix on the second callback shows that both ran, in the order they were added.
        assertEquals(listOf("failed", "2:failed"), heard.map { it.first })
        heard.forEach { assertSame(error, it.second) }
    }
}
