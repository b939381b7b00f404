package app.core

import kotlinx.coroutines.CoroutineScope
import logging.LoggerFactory
import logging.error
import updatecheck.FeatureFlagService

/**
 * Launched when the server is switched: the feature flags are asked for again, as the console's
 * user, from the flag environment of the new server.
 */
fun testServerSwitchJob(controller: ApiEnvironmentController): suspend CoroutineScope.() -> Unit = {
    try {
        (controller.launchDarklyService as? FeatureFlagService)?.identifyUser()
    } catch (e: Exception) {
        // Failures are only logged, so the switch stands without fresh flags; a service that is
        // not a FeatureFlagService is skipped without a call.
        LoggerFactory.getLogger("Api").error(e) { "Could not identify the flag user after the server switch" }
    }
}
