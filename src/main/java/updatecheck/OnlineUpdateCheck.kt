/*
 * Supplies update manifests for apps, Brainboard, Android system and TV tuner. Each one is fetched
 * from the API service, passed through the inherited validate step and cached in a lateinit field.
 * The manifest getters fetch and cache, while the URL getters only return what was cached. So each
 * manifest getter must run before its URL counterpart, or reading the uninitialised field throws
 * UninitializedPropertyAccessException.
 */
package updatecheck

import analytics2.RecoveryCallbacks as Analytics
import com.solmelia.api.dataobjects.BrainboardUpdate
import com.solmelia.api.dataobjects.ConsoleAppsUpdates
import com.solmelia.api.dataobjects.SystemUpdate
import com.solmelia.api.dataobjects.TvTunerUpdate
import com.solmelia.eru.services.BrainboardUpdateFileService
import com.solmelia.eru.services.LocalSettings
import com.solmelia.eru.services.TvTunerService
import gateway.client.ApiService
import logging.loggerFor
import updatecheck.PlatformVersionProvider as CurrentVersionSource

open class OnlineUpdateCheck(
    private val apiService: ApiService,
    analytics: Analytics,
    private val tvTunerService: TvTunerService,
    platformCurrentVersion: CurrentVersionSource,
    updateFileService: BrainboardUpdateFileService,
    private val settings: LocalSettings,
    private val osIncremental: String,
) : AbstractUpdateSource(
    analytics,
    settings,
    tvTunerService,
    platformCurrentVersion,
    updateFileService,
) {
    /**
     * These are filled only by the fetch methods and read by the matching URL getters.
     */
    lateinit var appsUpdates: ConsoleAppsUpdates
    lateinit var bbUpdate: BrainboardUpdate
    lateinit var tvUpdate: TvTunerUpdate
    lateinit var osUpdate: SystemUpdate

    override suspend fun getAvailableUpdates(): BrainboardUpdate = fetchBrainboardUpdate()

    override suspend fun getBrainboardUrl(url: String): BrainboardUpdate = bbUpdate

    override suspend fun getConsoleAppsManifest(): ConsoleAppsUpdates = fetchAppsUpdate()

    override suspend fun getAppsUrls(urls: Map<String, String>): ConsoleAppsUpdates {
        // Filters the cached list in place. With updates for com.a and com.b and a map holding
        // only com.a, only com.a stays, and a later call with a wider map cannot bring com.b back.
        appsUpdates.info.apps.updates.removeAll { update -> !urls.containsKey(update.fqn) }
        return appsUpdates
    }

    override suspend fun getSystemVersion(): SystemUpdate = fetchSystemUpdate()

    override suspend fun getSystemUrl(): SystemUpdate {
        return osUpdate
    }

    override suspend fun getTvTunerUrl(
        name: String,
        domestic: Boolean,
    ): TvTunerUpdate = tvUpdate

    override suspend fun getRegionalTvTunerUrl(domestic: Boolean): TvTunerUpdate {
        loggerFor("OnlineUpdateCheck")?.info("Checking public-api service for available TV Tuner update")

        // The domestic flag is not used. The DEFAULT manifest goes through validation, and the
        // result becomes the value getTvTunerUrl returns.
        tvUpdate = validateTvTunerUpdate(TvTunerUpdate.DEFAULT)
        return tvUpdate
    }

    override suspend fun getIsTvTunerDomestic(): Boolean {
        return true
    }

    /**
     * The default argument reads the setting at each call, so a caller can check another machine
     * software number without changing settings.
     */
    suspend fun fetchBrainboardUpdate(machineSoftwareNumber: Int = settings.machineSoftwareNumber): BrainboardUpdate {
        loggerFor("OnlineUpdateCheck")?.info("Checking public-api service for available Brainboard update")
        val brainboardUpdate = BrainboardUpdate.get(
            apiService,
            machineSoftwareNumber,
        )
        this.bbUpdate = validateBrainboardUpdate(brainboardUpdate, machineSoftwareNumber)
        return this.bbUpdate
    }

    /** Fetches apps update, updates this.appsUpdates. */
    suspend fun fetchAppsUpdate(): ConsoleAppsUpdates {
        loggerFor("OnlineUpdateCheck")?.info("Checking public-api service for available App Updates")
        // Uses settings.softwareNumber, not the machine software number used for the Brainboard
        // check.
        appsUpdates = validateAppUpdates(ConsoleAppsUpdates.get(apiService, settings.softwareNumber).info)
        return appsUpdates
    }

    suspend fun fetchSystemUpdate(): SystemUpdate {
        loggerFor("OnlineUpdateCheck")?.info("Checking public-api service for available Android System update")

        val systemUpdate = SystemUpdate.get(apiService, osIncremental)
        osUpdate = validateSystemUpdate(systemUpdate)
        return osUpdate
    }
}
