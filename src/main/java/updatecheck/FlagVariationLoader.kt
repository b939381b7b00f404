package updatecheck

import android.content.Intent
import com.launchdarkly.sdk.android.PollingUpdater
import com.launchdarkly.sdk.android.LDClient
import kotlinx.coroutines.suspendCancellableCoroutine
import logging.loggerFor

/**
 * Registers [waiter] as a listener on the Launch Darkly client, fires a manual
 * [PollingUpdater] flag check and suspends until the waiter resumes the continuation.
 */
suspend fun ensureVariations(
    waiter: FlagListener,
    client: LDClient,
    hostRef: FeatureFlagService,
) {
    // The coroutine stays suspended until waiter resumes the stored continuation; if the listener
    // never fires, this call only ends when cancelled.
    suspendCancellableCoroutine<Unit> { continuation ->
        waiter.continuation = continuation

        client.registerAllFlagsListener(waiter)

        val context = hostRef.application

        loggerFor("FeatureFlags")?.info("Firing Manual LD flag check")
        val broadcast = Intent(context, PollingUpdater::class.java)
        context.sendBroadcast(broadcast)
    }
}
