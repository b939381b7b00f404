/*
 * Routes the LaunchDarkly status callbacks into logging. Each connection mode change is logged and
 * passed to the service, while internal failures are only logged, with their type.
 */
package updatecheck

import com.launchdarkly.sdk.android.ConnectionInformation
import com.launchdarkly.sdk.android.LDFailure
import com.launchdarkly.sdk.android.LDStatusListener
import logging.LoggerFactory
import logging.info

/** Logs the flag client's connection changes and failures through the service. */
internal class ClientListener(private val service: FeatureFlagService) : LDStatusListener {
    override fun onConnectionModeChanged(connectionInformation: ConnectionInformation) {
        LoggerFactory.getLogger("FeatureFlags").info { "Flag connection changed" }
        // Every mode change reaches the service here, including successful ones.
        service.logConnectionFailure(connectionInformation)
    }

    override fun onInternalFailure(ldFailure: LDFailure) {
        LoggerFactory.getLogger("FeatureFlags").info { "Flag client failure: ${ldFailure.message} (${ldFailure.failureType})" }
    }
}
