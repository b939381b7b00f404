/*
 * Asks a feature-flag client which app, Android, board-firmware and TV-tuner versions this console
 * should run, then asks the API service for each version's download URLs. The version methods read
 * flags from a client chosen by the stored test-server setting; the URL methods query the API and
 * pass each result through a validator from AbstractUpdateSource. The GUID from the console update
 * info appears only in log lines here. The app manifest throws FlagMissingException when any of
 * its four flags comes back blank.
 */
package updatecheck

import analytics2.RecoveryCallbacks as Analytics
import app.deviceadmin.DeviceInfoProvider
import com.solmelia.api.dataobjects.BrainboardUpdate
import com.solmelia.api.dataobjects.ConsoleAppsUpdates
import com.solmelia.api.dataobjects.SystemUpdate
import com.solmelia.api.dataobjects.TvTunerUpdate
import com.solmelia.eru.services.BrainboardUpdateFileService
import com.solmelia.eru.services.LocalSettings
import com.solmelia.eru.services.TvTunerService
import com.solmelia.eru.services.TvTunerType
import gateway.client.ApiService
import logging.LoggerFactory as Logging
import updatecheck.ConsoleUpdateInfo as ConsoleUpdateInfoRepository
import updatecheck.ConsoleUpdateInfo as ConsoleUpdateInfoSource

/**
 * guidString is computed once at construction by casting the supplied ConsoleUpdateInfo source to
 * the repository alias and reading its updateInfo GUID; callers may pass their own string instead.
 */
class OnlineUpdateChecker(
    private val apiService: ApiService,
    private val settings: LocalSettings,
    analytics: Analytics,
    consoleUpdateInfo: ConsoleUpdateInfoSource,
    private val updateFileService: BrainboardUpdateFileService,
    private val osIncremental: String,
    private val launchDarklyService: FeatureFlagSource,
    private val tvTunerService: TvTunerService,
    private val platformCurrentVersion: PlatformVersionProvider,
    private val guidString: String = (consoleUpdateInfo as ConsoleUpdateInfoRepository).updateInfo.guid.toString(),
) : AbstractUpdateSource(
    analytics = analytics,
    settings = settings,
    tvTunerService = tvTunerService,
    platformCurrentVersion = platformCurrentVersion,
    updateFileService = updateFileService,
) {
    /**
     * Builds the app manifest from four string flags, one per package, each with an empty default.
     * A single blank value aborts the whole manifest rather than returning the other three.
     */
    override suspend fun getConsoleAppsManifest(): ConsoleAppsUpdates {
        Logging.getLogger("OnlineUpdateCheck")?.takeIf { it.isInfoEnabled }?.info("Checking LD for available App Updates on ${if (settings.isTestServer) "Test" else "Prod"} using LD User: $guidString")
        val featureFlagService = launchDarklyService as FeatureFlagService
        // The missing variation is fetched before the client is ensured and obtained below, so
        // this call runs even if the later steps fail.
        featureFlagService.fetchMissingVariation()
        val isTestServer = settings.isTestServer

        // The client must exist before getClient picks the test or production client by
        // isTestServer.
        featureFlagService.ensureClient()
        val client = featureFlagService.getClient(isTestServer)
        val wolfVersionDetail = client.stringVariationDetail("app-com.solmelia.standalone", "")
        val eruVersionDetail = client.stringVariationDetail("app-com.solmelia.eru", "")
        val launcherVersionDetail = client.stringVariationDetail("app-com.solmelia.launcher", "")
        val webviewVersionDetail = client.stringVariationDetail("app-com.android.webview", "")

        Logging.getLogger("FeatureFlags")?.takeIf { it.isInfoEnabled }?.info("wolfVersion evaluation value: ${wolfVersionDetail.value} reason: ${wolfVersionDetail.reason}")
        Logging.getLogger("FeatureFlags")?.takeIf { it.isInfoEnabled }?.info("eruVersion evaluation value: ${eruVersionDetail.value} reason: ${eruVersionDetail.reason}")
        Logging.getLogger("FeatureFlags")?.takeIf { it.isInfoEnabled }?.info("launcherVersion evaluation value: ${launcherVersionDetail.value} reason: ${launcherVersionDetail.reason}")
        Logging.getLogger("FeatureFlags")?.takeIf { it.isInfoEnabled }?.info("webviewVersion evaluation value: ${webviewVersionDetail.value} reason: ${webviewVersionDetail.reason}")

        // The connection state is read after the four evaluations, so a logged failure covers the
        // lookups just made.
        val connectionStatus = client.connectionInformation
        featureFlagService.logConnectionFailure(connectionStatus)
        // Keys are package names and become each AppUpdate's fqn; values are the flag strings,
        // which are version numbers when set.
        val ldVersionMap = mapOf(
            "com.solmelia.standalone" to wolfVersionDetail.value,
            "com.solmelia.eru" to eruVersionDetail.value,
            "com.solmelia.launcher" to launcherVersionDetail.value,
            "com.android.webview" to webviewVersionDetail.value,
        )
        var isEmpty = false
        ldVersionMap.values.forEach { entry ->
            if (isEmpty || entry.isEmpty()) {
                isEmpty = true
            }
        }
        // Reporting and logging happen before the throw below, so a blank result is recorded even
        // though the caller only sees the exception.
        if (isEmpty) {
            val reporter = featureFlagService.eruAnalytics
            reporter.reportBlankLdVersions()
            Logging.getLogger("FeatureFlags")?.info("Blank LD Versions received")
        }
        if (isEmpty) throw FlagMissingException("No app variation values found")
        val allUpdates = ConsoleAppsUpdates()
        // info has to be assigned here, because the loop below adds to info.apps.updates.
        allUpdates.info = ConsoleAppsUpdates.InfoContainer()
        // Only versions above the 0.0.0.0 placeholder count as updates
        val newVersions = ldVersionMap.filter { entry ->
            !VersionUtils.isVersionNewerOrEqual("0.0.0.0", entry.value)
        }
        // Each surviving entry becomes one AppUpdate; when the filter removes every entry, the
        // manifest is returned with an empty update list and no exception.
        newVersions.entries.forEach { entry ->
            val newUpdate = ConsoleAppsUpdates.AppUpdate(fqn = entry.key, version = entry.value)
            allUpdates.info.apps.updates.add(newUpdate)
        }

        return allUpdates
    }

    /**
     * The flag key is built from the OS incremental, so osIncremental "1234" reads "android-1234"
     * with default false. The answer only says whether this build may update; no target version
     * comes from the flag.
     */
    override suspend fun getSystemVersion(): SystemUpdate {
        Logging.getLogger("OnlineUpdateCheck")?.takeIf { it.isInfoEnabled }?.info("Checking LD for available Android System update on ${if (settings.isTestServer) "Test" else "Prod"} using LD User: $guidString")
        val featureFlagService = launchDarklyService as FeatureFlagService
        val isTestServer = settings.isTestServer
        featureFlagService.ensureClient()
        val client = featureFlagService.getClient(isTestServer)
        val osUpdateDetail = client.boolVariationDetail("android-$osIncremental", false)

        Logging.getLogger("FeatureFlags")?.takeIf { it.isInfoEnabled }?.info("SystemVersion evaluation value: ${osUpdateDetail.value} reason: ${osUpdateDetail.reason}")

        // When true, the returned SystemUpdate carries the current incremental as its baseVersion;
        // when false, the shared DEFAULT is returned.
        return if (osUpdateDetail.value) {
            SystemUpdate().also {
                it.baseVersion = osIncremental
            }
        } else {
            SystemUpdate.DEFAULT
        }
    }

    /**
     * Uses the software number stored in settings; the overload below accepts one supplied by the
     * caller instead.
     */
    override suspend fun getBrainboardUrl(version: String) = getBrainboardUrl(version, settings.machineSoftwareNumber)

    /** The board firmware of [version] for [machineSoftwareNumber] (one typed in for a manual recovery). */
    suspend fun getBrainboardUrl(version: String, machineSoftwareNumber: Int): BrainboardUpdate {
        // The API lookup runs before the empty-version check, so an empty version is still
        // queried; the check below only chooses the log message.
        val newUpdate = BrainboardUpdate.getBrainboardUpdateByVersion(
            ifitApi = apiService,
            softwareNumber = machineSoftwareNumber,
            version = version,
        )
        if (version.isNotEmpty()) {
            Logging.getLogger("OnlineUpdateCheck")?.takeIf { it.isInfoEnabled }?.info("Checking for URLs for $version")
        } else {
            Logging.getLogger("OnlineUpdateCheck")?.takeIf { it.isInfoEnabled }?.info("No brainboard update found to get URLs for")
        }
        // The software number is passed along with the update so validation can relate the result
        // to the requested board.
        return validateBrainboardUpdate(newUpdate, machineSoftwareNumber)
    }

    override suspend fun getAppsUrls(appUpdatesFound: Map<String, String>): ConsoleAppsUpdates {
        // An empty map skips the API call and returns ConsoleAppsUpdates.DEFAULT without
        // validation.
        return if (appUpdatesFound.isNotEmpty()) {
            Logging.getLogger("OnlineUpdateCheck")?.takeIf { it.isInfoEnabled }?.info("Checking for URLs for ${appUpdatesFound.keys}")
            val newUpdates = ConsoleAppsUpdates.getAppsUpdates(
                api = apiService,
                versions = appUpdatesFound
            )
            validateAppUpdates(newUpdates)
        } else {
            Logging.getLogger("OnlineUpdateCheck")?.takeIf { it.isInfoEnabled }?.info("No apps found to get URLs for")
            ConsoleAppsUpdates.DEFAULT
        }
    }

    override suspend fun getSystemUrl(): SystemUpdate {
        // The lookup always uses the device's own incremental, matching the base version set by
        // getSystemVersion when its flag is true.
        val newUpdate = SystemUpdate.getAndroidUpdateByVersion(
            ifitApi = apiService,
            osVersion = osIncremental,
        )
        if (osIncremental.isNotEmpty()) {
            Logging.getLogger("OnlineUpdateCheck")?.takeIf { it.isInfoEnabled }?.info("Checking for URLs for $osIncremental")
        } else {
            Logging.getLogger("OnlineUpdateCheck")?.takeIf { it.isInfoEnabled }?.info("No system update found to get URLs for")
        }
        return validateSystemUpdate(newUpdate)
    }

    override suspend fun getTvTunerUrl(
        version: String,
        isDomestic: Boolean
    ): TvTunerUpdate {
        // The tuner type is passed to the API, so a domestic and an international tuner with the
        // same version string can get different files.
        val newUpdate = TvTunerUpdate.getTvTunerUpdateByVersionAndTunerType(
            ifitApi = apiService,
            version = version,
            isDomestic = isDomestic,
        )
        if (version.isNotEmpty()) {
            Logging.getLogger("OnlineUpdateCheck")?.takeIf { it.isInfoEnabled }?.info("Checking for URLs for $version")
        } else {
            Logging.getLogger("OnlineUpdateCheck")?.takeIf { it.isInfoEnabled }?.info("No tv tuner update found to get URLs for")
        }
        return validateTvTunerUpdate(newUpdate)
    }

    @Throws(FlagMissingException::class)
    override suspend fun getAvailableUpdates(): BrainboardUpdate {
        Logging.getLogger("OnlineUpdateCheck")?.takeIf { it.isInfoEnabled }?.info("Checking LD for available Brainboard update for Software number ${settings.machineSoftwareNumber} on ${if (settings.isTestServer) "Test" else "Prod"} using LD User: $guidString")
        val featureFlagService = launchDarklyService as FeatureFlagService
        val newVersion = featureFlagService.getBrainboardVersion(settings.isTestServer, settings.machineSoftwareNumber)
        return  BrainboardUpdate().apply {
            version = newVersion
        }
    }

    @Throws(FlagMissingException::class)
    override suspend fun getRegionalTvTunerUrl(isDomestic: Boolean): TvTunerUpdate {
        Logging.getLogger("OnlineUpdateCheck")?.takeIf { it.isInfoEnabled }?.info("Checking LD for available TV Tuner update (isDomestic: $isDomestic) on ${if (settings.isTestServer) "Test" else "Prod"} using LD User: $guidString")
        val featureFlagService = launchDarklyService as FeatureFlagService
        val newVersion =  if (isDomestic) {
            featureFlagService.getTvTunerDomesticVersion(settings.isTestServer)
        } else {
            featureFlagService.getTvTunerInternationalVersion(settings.isTestServer)
        }
        return TvTunerUpdate().apply {
            version = newVersion
        }
    }

    override suspend fun getIsTvTunerDomestic(): Boolean {
        val storedTunerType = tvTunerService.getTunerType()
        Logging.getLogger("OnlineUpdateCheck")?.takeIf { it.isInfoEnabled }?.info("Tv Tuner Type: $storedTunerType")
        // A stored DOMESTIC or INTERNATIONAL type decides without any flag call; any other value
        // asks the flag service using the tuner version read from the device info provider.
        return when(storedTunerType) {
            TvTunerType.DOMESTIC -> true
            TvTunerType.INTERNATIONAL -> false
            else -> {
                val tunerVersion = (platformCurrentVersion as DeviceInfoProvider).getTunerVersion()
                (launchDarklyService as FeatureFlagService).getTvTunerFlag(
                    settings.isTestServer,
                    tunerVersion
                )
            }
        }
    }
}
