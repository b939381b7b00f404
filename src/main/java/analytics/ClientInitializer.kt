package analytics

import android.content.Context
import com.segment.analytics.Analytics
import environment.BaseEnvironment

/** Builds the Segment client of [analyticsBase] when it is first needed. */
class ClientInitializer(
    private val analyticsBase: AnalyticsBase,
    private val context: Context,
    private val environment: BaseEnvironment,
) : () -> Analytics {
    /**
     * Each call makes a new AnalyticsFactory and runs it; nothing here keeps the result between
     * calls.
     */
    override fun invoke() = AnalyticsFactory(analyticsBase, context, environment).invoke() as Analytics
}
