package common

import com.solmelia.eru.ipc.clients.GetConsoleInfo
import updatecheck.FeatureFlagService
import updatecheck.FeatureFlagSource

/** Asks the console app for its info again, then identifies the console to LaunchDarkly with it. */
suspend fun checkConsoleInfo(consoleInfo: GetConsoleInfo, flags: FeatureFlagSource) {
    // The info is fetched first so identifyUser sees it. Flag sources that are not a
    // FeatureFlagService are not identified.
    consoleInfo.getInfo()
    (flags as? FeatureFlagService)?.identifyUser()
}
