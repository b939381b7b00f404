package updatecheck

import analytics2.RecoveryCallbacks
import com.solmelia.api.dataobjects.BrainboardUpdate
import com.solmelia.api.dataobjects.ConsoleAppsUpdates
import com.solmelia.api.dataobjects.SystemUpdate
import com.solmelia.api.dataobjects.TvTunerUpdate
import com.solmelia.eru.services.BrainboardUpdateFileService
import com.solmelia.eru.services.LocalSettings
import com.solmelia.eru.services.TvTunerService

/**
 * Where an update check gets its manifests: the flags and gateway (OnlineUpdateChecker), the api
 * server (OnlineUpdateCheck) or an update stick (UsbUpdateCheck). The manifest checks are in
 * UpdateSourceValidator.
 */
abstract class AbstractUpdateSource(
    analytics: RecoveryCallbacks,
    settings: LocalSettings,
    tvTunerService: TvTunerService,
    platformCurrentVersion: PlatformVersionProvider,
    updateFileService: BrainboardUpdateFileService,
) : UpdateSourceValidator(analytics, settings, tvTunerService, platformCurrentVersion, updateFileService) {
    /** The apps manifest: the newest version of each app. */
    abstract suspend fun getConsoleAppsManifest(): ConsoleAppsUpdates

    /** The apps (fqn to version) with their download URLs. */
    abstract suspend fun getAppsUrls(urls: Map<String, String>): ConsoleAppsUpdates

    /** The main board update's version. */
    @Throws(UpdateException::class)
    abstract suspend fun getAvailableUpdates(): BrainboardUpdate

    abstract suspend fun getBrainboardUrl(url: String): BrainboardUpdate

    abstract suspend fun getSystemVersion(): SystemUpdate

    abstract suspend fun getSystemUrl(): SystemUpdate

    /**
     * Feeds the domestic argument of the two TV tuner calls below.
     */
    abstract suspend fun getIsTvTunerDomestic(): Boolean

    /**
     * Same result as getIsTvTunerDomestic, under another name.
     */
    suspend fun isTvTunerDomestic(): Boolean = getIsTvTunerDomestic()

    @Throws(UpdateException::class)
    abstract suspend fun getRegionalTvTunerUrl(domestic: Boolean): TvTunerUpdate

    /**
     * Takes a tuner name as well as the region, unlike getRegionalTvTunerUrl.
     */
    abstract suspend fun getTvTunerUrl(name: String, domestic: Boolean): TvTunerUpdate
}
