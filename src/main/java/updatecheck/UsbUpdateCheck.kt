/*
 * Reads update manifests as snake-case JSON from fixed files under a USB path and checks that the
 * files they name are on the stick. Each manifest reader parses its file, falls back to the
 * DEFAULT manifest when the file is missing or unreadable, and caches what it read. The URL
 * getters return that cache unchanged, so the readers must run first for them to return anything
 * but DEFAULT. validateUsbStick runs the apps, Brainboard and system readers in that order and
 * stops at the first problem, refreshing the caches as a side effect.
 */
package updatecheck

import android.net.Uri
import analytics2.RecoveryCallbacks as Analytics
import app.util.GsonProvider
import com.solmelia.api.dataobjects.BrainboardUpdate
import com.solmelia.api.dataobjects.ConsoleAppsUpdates
import com.solmelia.api.dataobjects.SystemUpdate
import com.solmelia.api.dataobjects.TvTunerUpdate
import com.solmelia.builtin.updatecheck.ManifestValidationResult
import com.solmelia.eru.services.BrainboardUpdateFileService
import com.solmelia.eru.services.LocalSettings
import com.solmelia.eru.services.TvTunerService
import com.solmelia.eru.services.UsbStickService
import java.io.File
import logging.loggerFor
import updatecheck.PlatformVersionProvider as CurrentVersionSource

class UsbUpdateCheck(
    analytics: Analytics,
    tvTunerService: TvTunerService,
    platformCurrentVersion: CurrentVersionSource,
    updateFileService: BrainboardUpdateFileService,
    settings: LocalSettings,
    private val skipUsb: Boolean,
    usbPath: String,
) : AbstractUpdateSource(
    analytics,
    settings,
    tvTunerService,
    platformCurrentVersion,
    updateFileService,
) {
    /**
     * These start as DEFAULT, so the URL getters answer DEFAULT until a reader has run.
     */
    var appsUpdates: ConsoleAppsUpdates = ConsoleAppsUpdates.DEFAULT
    var brainboardUpdate: BrainboardUpdate = BrainboardUpdate.DEFAULT
    var systemUpdate: SystemUpdate = SystemUpdate.DEFAULT
    var tvTunerUpdate: TvTunerUpdate = TvTunerUpdate.DEFAULT

    private var appsPath: String
    private var brainboardPath: String
    private var tvTunerPath: String
    private var systemPath: String

    init {
        // Manifest paths are fixed at construction; for example, a usbPath of /mnt/usb gives
        // /mnt/usb/apps/apps.json.
        appsPath = usbPath + "/apps" + "/apps.json"
        brainboardPath = usbPath + "/brainboard" + "/brainboard.json"
        tvTunerPath = usbPath + "/tvtuner" + "/tvtuner.json"
        systemPath = usbPath + "/system" + "/system.json"
    }

    // cache the full update, filter on return
    override suspend fun getAppsUrls(urls: Map<String, String>): ConsoleAppsUpdates {
        // This is the cached list itself, so removeAll narrows appsUpdates for every later caller
        // until getConsoleAppsManifest reads the file again.
        val mManualAppsList = appsUpdates.info.apps.updates
        // return all of the updates that are in the list we are given, eg: it's still on the stick
        mManualAppsList.removeAll { update -> !urls.containsKey(update.fqn) }
        return appsUpdates
    }

    override suspend fun getBrainboardUrl(url: String): BrainboardUpdate = brainboardUpdate

    override suspend fun getSystemUrl(): SystemUpdate = systemUpdate

    override suspend fun getTvTunerUrl(
        name: String,
        domestic: Boolean,
    ): TvTunerUpdate = tvTunerUpdate

    override suspend fun getRegionalTvTunerUrl(domestic: Boolean): TvTunerUpdate {
        // When skipUsb is set, the cached tvTunerUpdate keeps its previous value rather than being
        // reset.
        if (skipUsb) {
            return TvTunerUpdate.DEFAULT
        }
        val file = File(tvTunerPath)
        val returnVal: TvTunerUpdate? = if (file.exists()) {
            try {
                val content = file.readText()
                GsonProvider.snakeCaseGson.fromJson(
                    content,
                    TvTunerUpdate::class.java,
                )
            } catch (e: Exception) {
                val logger = loggerFor("UsbUpdate")
                if (logger != null && logger.isErrorEnabled) {
                    logger.error(
                        "unable to deserialize json from usb stick for Tv Tuner Manifest: " +
                            e.stackTrace.contentToString(),
                    )
                }
                TvTunerUpdate.DEFAULT
            }
        } else TvTunerUpdate.DEFAULT
        // The elvis covers Gson returning null, which it does for empty input, so the cache never
        // holds null.
        tvTunerUpdate = returnVal ?: TvTunerUpdate.DEFAULT
        return returnVal ?: TvTunerUpdate.DEFAULT
    }

    override suspend fun getIsTvTunerDomestic(): Boolean = true

    /**
     * Unlike the other readers, this one ignores skipUsb. A missing file returns DEFAULT without
     * touching appsUpdates, while a parse failure stores DEFAULT.
     */
    override suspend fun getConsoleAppsManifest(): ConsoleAppsUpdates {
        val file = File(appsPath)
        var updates = ConsoleAppsUpdates.DEFAULT
        if (!file.exists()) {
            return updates
        }
        try {
            val content = file.readText()
            val manifest = GsonProvider.snakeCaseGson.fromJson(
                content,
                ConsoleAppsUpdates::class.java,
            )
            updates = manifest
        } catch (e: Exception) {
            val logger = loggerFor("UsbUpdate")
            if (logger != null && logger.isErrorEnabled) {
                logger.error(
                    "unable to deserialize json from usb stick for Apps Manifest: " +
                        e.stackTrace.contentToString(),
                )
            }
        }
        appsUpdates = updates
        return updates
    }

    override suspend fun getSystemVersion(): SystemUpdate {
        if (skipUsb) {
            return SystemUpdate.DEFAULT
        }
        val file = File(systemPath)
        // A missing file yields DEFAULT and still resets systemUpdate below, whereas the apps and
        // Brainboard readers return early and keep their previous cache.
        val returnVal: SystemUpdate? = if (file.exists()) {
            try {
                val content = file.readText()
                GsonProvider.snakeCaseGson.fromJson(content, SystemUpdate::class.java)
            } catch (e: Exception) {
                val logger = loggerFor("UsbUpdate")
                if (logger != null && logger.isErrorEnabled) {
                    logger.error(
                        "unable to deserialize json from usb stick for System Manifest: " +
                            e.stackTrace.contentToString(),
                    )
                }
                SystemUpdate.DEFAULT
            }
        } else SystemUpdate.DEFAULT
        systemUpdate = returnVal ?: SystemUpdate.DEFAULT
        return returnVal ?: SystemUpdate.DEFAULT
    }

    override suspend fun getAvailableUpdates(): BrainboardUpdate {
        if (skipUsb) {
            return BrainboardUpdate.DEFAULT
        }
        val file = File(brainboardPath)
        var update = BrainboardUpdate.DEFAULT
        // Returns before assigning brainboardUpdate, so a missing file leaves the earlier cached
        // manifest in place.
        if (!file.exists()) {
            return update
        }
        try {
            val content = file.readText()
            val manifest = GsonProvider.snakeCaseGson.fromJson(
                content,
                BrainboardUpdate::class.java,
            )
            update = manifest
        } catch (e: Exception) {
            val logger = loggerFor("UsbUpdate")
            if (logger != null && logger.isErrorEnabled) {
                logger.error(
                    "unable to deserialize json from usb stick for Brainboard Manifest: " +
                        e.stackTrace.contentToString(),
                )
            }
        }
        brainboardUpdate = update
        return update
    }

    /**
     * Manifests are read from the usbPath given at construction, while the files they name are
     * looked up under usbStick.usbLocation, so the two must point at the same stick for the checks
     * to hold. Returns JSON_VALID when every manifest that is present passes, or when all three
     * are DEFAULT.
     */
    suspend fun validateUsbStick(usbStick: UsbStickService.UsbUpdateStick): ManifestValidationResult {
        val appsList: ConsoleAppsUpdates = getConsoleAppsManifest()
        // A DEFAULT apps manifest, from a missing or unparsable file, skips the per-app checks
        // entirely.
        if (appsList != ConsoleAppsUpdates.DEFAULT) {
            for (appsUpdate in appsList.info.apps.updates) {
                val parsedFqn = Uri.parse(appsUpdate.url)
                // make sure the URL pattern is correct
                val regexPattern: String? = parsedFqn.lastPathSegment
                // For fqn com.foo.bar and a URL path ending in com.foo.bar-1.2.3.apk, this yields
                // 1.2.3. removeSurrounding strips only when both prefix and suffix match, so a
                // segment named for another package stays whole and its letters fail the digit
                // check below.
                val versionFromUrl: String? = regexPattern?.removeSurrounding(appsUpdate.fqn + "-", ".apk")
                // test for digits and decimals in the version number
                val isVersionChar = { c: Char -> c.isDigit() || c == '.' }
                // This is null only when versionFromUrl is null. An empty version passes, since
                // all is true on an empty string.
                val acceptableSet = versionFromUrl?.all(isVersionChar)

                // Built from the manifest version; once the mismatch check below has passed, this
                // equals the version in the URL.
                val pathToApk =
                    "${usbStick.usbLocation.absolutePath}/apps/${appsUpdate.fqn}-${appsUpdate.version}.apk"
                val file = File(pathToApk)

                // The non-null assertion holds because the left side already ruled out a null
                // versionFromUrl.
                if (versionFromUrl == null || !acceptableSet!!) {
                    loggerFor("UsbUpdate")?.info("Format error found in URL for ${appsUpdate.fqn}")
                    return ManifestValidationResult.JSON_URL_FORMAT_ERROR
                }

                // if the above passed and the url and version differ, return error
                if (versionFromUrl != appsUpdate.version) {
                    loggerFor("UsbUpdate")?.info("mismatch in url and version for ${appsUpdate.fqn}")
                    return ManifestValidationResult.JSON_URL_VERSION_MISMATCH
                }

                // if the above passed and we have no matching file name, return error
                if (!file.exists()) {
                    loggerFor("UsbUpdate")?.info("error with apk file name for ${appsUpdate.fqn}")
                    return ManifestValidationResult.JSON_MISMATCH_APK_FILE
                }
            }
        }

        // With skipUsb set, this and the system reader return DEFAULT, so only the apps checks
        // run.
        val brainboard: BrainboardUpdate = getAvailableUpdates()
        if (brainboard != BrainboardUpdate.DEFAULT) {
            // Only the last path segment is kept, so the file must sit directly in the brainboard
            // folder under that name.
            val url = Uri.parse(brainboard.url).lastPathSegment

            val pathToFile =
                "${usbStick.usbLocation.absolutePath}/brainboard/$url"
            val file = File(pathToFile)

            // if name mismatch, return error
            if (!file.exists()) {
                loggerFor("UsbUpdate")?.info("Error with file name for Brainboard")
                return ManifestValidationResult.JSON_MISMATCH_BB_FILE
            }
        }

        val system: SystemUpdate = getSystemVersion()
        if (system != SystemUpdate.DEFAULT) {
            val url = Uri.parse(system.url).lastPathSegment
            val pathToFile =
                "${usbStick.usbLocation.absolutePath}/system/$url"
            val file = File(pathToFile)
            if (!file.exists()) {
                loggerFor("UsbUpdate")?.info("Error with file name for System")
                return ManifestValidationResult.JSON_MISMATCH_SYSTEM_FILE
            }
        }
        return ManifestValidationResult.JSON_VALID
    }
}
