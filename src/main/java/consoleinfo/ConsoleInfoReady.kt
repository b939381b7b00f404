package consoleinfo

import com.solmelia.eru.ipc.clients.GetConsoleInfo
import updatecheck.FeatureFlagService
import updatecheck.FeatureFlagSource

/** Fetches the console's info, then identifies the flag user again with it. */
suspend fun GetConsoleInfo.awaitReady(flags: FeatureFlagSource) {
    // identifyUser runs only after the info arrives. Other flag sources are skipped.
    getInfo()
    (flags as? FeatureFlagService)?.identifyUser()
}
