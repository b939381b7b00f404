/*
 * Decides which app, brainboard, TV tuner and system updates a console should get, and records
 * them for a later install. checkAllUpdates creates one UpdateCheckResult and passes it to four
 * checks in turn. Each check queries the given AbstractUpdateSource and compares the answer with
 * what platformVersions reports as installed. When an update is needed, it stores the update
 * object in the result and adds a current/target pair to availableUpdates. storePendingUpdates
 * takes that filled result, writes its non-default updates into the manifest held by this class,
 * and saves the current versions in LocalSettings.
 */
package updatecheck

import app.console.ConsoleInfoException
import org.koin.core.context.GlobalContext
import com.solmelia.api.dataobjects.BrainboardUpdate
import com.solmelia.api.dataobjects.ConsoleAppsUpdates
import com.solmelia.api.dataobjects.SystemUpdate
import com.solmelia.api.dataobjects.TvTunerUpdate
import com.solmelia.eru.ipc.clients.GetConsoleInfo
import com.solmelia.eru.services.LocalSettings
import com.solmelia.eru.services.TabletConfigurationService
import com.solmelia.eru.services.UsbStickService
import com.solmelia.shire.update.UpdateListener
import com.solmelia.shire.update.UpdateManifestEditor
import com.solmelia.shire.update.UpdateManifestImpl
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import java.text.ParseException
import java.text.SimpleDateFormat
import updatecheck.UpdateCheck as UpdateCheckContract

/**
 * The constructor's manifest is an UpdateListener used only by storePendingUpdates. The check
 * methods take their own manifest parameter of type AbstractUpdateSource, which shadows this field
 * inside them.
 */
class UpdateChecker(
    private val platformVersions: PlatformVersionProvider,
    private val manifest: UpdateListener,
    private val settings: LocalSettings,
    private val tabletConfigurationService: TabletConfigurationService,
    private val getConsoleInfo: GetConsoleInfo,
    private val usbStickService: UsbStickService
) : UpdateCheckContract, KoinComponent {

    // Returns true when the software number is still missing after asking the console
    private suspend fun isSoftwareNumberMissing(): Boolean {
        // A number that is already known ends the check without calling the console.
        val alreadyKnown = settings.haveKnownSoftwareNumber
        if (alreadyKnown) {
            return false
        }

        return try {
            // The return value of getInfo is ignored and the setting is read again afterwards, so
            // the result is false only if the flag is set once the call returns.
            getConsoleInfo.getInfo()
            !settings.haveKnownSoftwareNumber
        } catch (ex: ConsoleInfoException) {
            UpdateCheckContract.logger.info("Unable to obtain software number to check for updates")
            // A failed console query counts as missing, which lets the app check stop early.
            true
        }
    }

    override suspend fun checkAppUpdates(
        manifest: AbstractUpdateSource,
        result: UpdateCheckResult
    ) {
        UpdateCheckContract.logger.info("Checking for App Updates")

        // Apps are skipped only when the number is missing and no generic USB stick is present.
        // With a stick, the check goes on without the number.
        if (isSoftwareNumberMissing() && !usbStickService.hasGenericUsbStick()) {
            UpdateCheckContract.logger.info("Missing software number, not checking for app updates")
            return
        }

        val appsManifest = manifest.getConsoleAppsManifest()
        if (appsManifest.isDefault) {
            UpdateCheckContract.logger.info("Unable to retrieve update information for apps, or updates don't exist")
            return
        }

        // Maps each manifest fqn to its installed version. A package reported as
        // "package-not-installed" is stored as "0.0", which later makes the URL step add it
        // whatever the URL holds.
        val currentVersions: Map<String, String> = appsManifest.info.apps.updates.map { it.fqn }.associateWith {
            val currentVersion = platformVersions.getFullVersion(it)
            if (currentVersion == "package-not-installed") {
                "0.0"
            } else {
                currentVersion
            }
        }
        val updatesAvailable = mutableMapOf<String, String>()
        for (update in appsManifest.info.apps.updates) {
            // Every fqn in this loop became a key when the map was built, so this lookup finds a
            // value here.
            val currentVersion = currentVersions[update.fqn] ?: return

            UpdateCheckContract.logger.info("Checking ${update.fqn} ${currentVersion} against remote version ${update.version}")

            // An update is wanted when isVersionNewerOrEqual(current, remote) is false, and only
            // those fqn/version pairs are sent off to get URLs.
            val needsUpdate = !VersionUtils.isVersionNewerOrEqual(currentVersion, update.version)
            UpdateCheckContract.logger.info("${update.fqn} requires an update: $needsUpdate")

            if (needsUpdate) {
                UpdateCheckContract.logger.info("Pre update check for ${update.fqn} found update: ${update.version}")
                updatesAvailable[update.fqn] = update.version;
            }
        }

        if (updatesAvailable.isEmpty()) {
            UpdateCheckContract.logger.info("No app updates found")
            return
        }

        // This is a 2 step process. The first part was the check above which is where we discovered that we need to
        // be updating one or more apps. At this point we fetch the actual urls for those apps. If the url does not
        // contain the installed version number in it we need to install it.

        val consoleAppsUpdates = ConsoleAppsUpdates()
        consoleAppsUpdates.info = ConsoleAppsUpdates.InfoContainer()
        consoleAppsUpdates.info.apps = ConsoleAppsUpdates.AppsContainer()

        // getAppsUrls receives only the fqn-to-target-version map built above, not the whole apps
        // manifest.
        val detailedUpdates = manifest.getAppsUrls(updatesAvailable)

        for (update in detailedUpdates.info.apps.updates) {
            val currentVersion = currentVersions[update.fqn] ?: return

            UpdateCheckContract.logger.info("Checking URL: ${update.url} against current version $currentVersion")

            UpdateCheckContract.logger.info("Checking ${update.fqn} ${update.url} does not contain $currentVersion")
            // An installed "1.2" with a URL containing "1.2" is skipped as already installed,
            // while "0.0" is always added. The test is a substring match, so "1.2" also matches a
            // URL containing "1.20".
            if (currentVersion == "0.0" || !update.url.contains(currentVersion)) {
                UpdateCheckContract.logger.info("Update check for ${update.fqn} found, adding update to be installed: version: ${update.version} url: ${update.url}")
                consoleAppsUpdates.info.apps.updates.add(update)
                // If we decided that we should install one, then we add it to the result with its version change
                result.availableUpdates[update.fqn] = UpdateVersionResult(currentVersion, update.version)
            }
        }

        // result.appsUpdates is replaced only when one or more apps passed the URL test; otherwise
        // it keeps the value UpdateCheckResult started with.
        if (consoleAppsUpdates.info.apps.updates.size > 0) {
            result.appsUpdates = consoleAppsUpdates
        }
    }

    suspend fun checkBrainboardUpdate(manifest: AbstractUpdateSource, result: UpdateCheckResult) {
        UpdateCheckContract.logger.info("Checking for Brainboard Update")
        // Standalone devices skip the brainboard check entirely.
        if (tabletConfigurationService.isStandaloneDevice) {
            UpdateCheckContract.logger.info("Machine is standalone... skipping Brainboard update")
            return
        }

        // Any Exception from the manifest calls or the comparison is logged and leaves the result
        // without a brainboard entry. Failures of describeConsoleType itself are already turned
        // into null by fetchBrainboardVersion.
        try {
            val currentVersion = fetchBrainboardVersion()

            if (currentVersion == null) {
                UpdateCheckContract.logger.info("Unable to retrieve current version of the brainboard")
                return
            }

            // Checking for the brainboard's unknown or detached state
            if (currentVersion == "UNKNOWN TYPE" || currentVersion == "Detached") {
                // Either of these two strings is treated as having no version that can be
                // compared.
                UpdateCheckContract.logger.info(
                    "Current Brainboard was UNKNOWN_TYPE... skipping Brainboard update"
                )
                return
            }

            val available = manifest.getAvailableUpdates()
            if (available.isDefault) {
                UpdateCheckContract.logger.info("Unable to retrieve update information for brainboard, or update doesn't exist")
                return
            }

            UpdateCheckContract.logger.info("Comparing brainboard version $currentVersion against update version ${available.version}")

            // An installed version that is newer or equal ends the check; only otherwise is the
            // URL fetched.
            if (VersionUtils.isVersionNewerOrEqual(currentVersion, available.version)) {
                UpdateCheckContract.logger.info("No brainboard update found")
                return
            }

            // The URL is requested for the manifest's version, and the version of the returned
            // object is recorded as the target.
            val brainboardUpdate = manifest.getBrainboardUrl(available.version)

            UpdateCheckContract.logger.info("Brainboard going from $currentVersion to ${brainboardUpdate.version} with url: ${brainboardUpdate.url}")
            result.brainboardUpdate = brainboardUpdate
            result.availableUpdates["Brainboard"] =
                UpdateVersionResult(currentVersion, brainboardUpdate.version)
        } catch (e: Exception) {
            UpdateCheckContract.logger.error(
                "Unable to determine if brainboard update was available: ${e.message}",
                e
            )
        }
    }

    suspend fun checkSystemUpdate(manifest: AbstractUpdateSource, result: UpdateCheckResult) {
        UpdateCheckContract.logger.info("Checking for System Update")
        // Catches Throwable, so even errors leave the result without a system entry and let
        // checkAllUpdates return normally.
        try {
            val available = manifest.getSystemVersion()
            if (available.isDefault) {
                UpdateCheckContract.logger.info("Unable to retrieve update information for system, or updates don't exist")
                return
            }

            val systemUpdate = manifest.getSystemUrl()
            // No local/remote comparison is made here. Any update with a non-empty updateVersion
            // is offered, and its version field is used as the current one.
            if (systemUpdate.updateVersion.isEmpty()) {
                UpdateCheckContract.logger.info("System update version is empty")
                return
            }

            result.availableUpdates["System"] =
                UpdateVersionResult(systemUpdate.version, systemUpdate.updateVersion)
            UpdateCheckContract.logger.info("System going from ${systemUpdate.version} to ${systemUpdate.updateVersion} with url: $${systemUpdate.url}")
            result.systemUpdate = systemUpdate
        } catch (e: Throwable) {
            UpdateCheckContract.logger.error(
                "Unable to determine if system update was available: ${e.message}",
                e
            )
        }
    }

    suspend fun checkTvTunerUpdate(manifest: AbstractUpdateSource, result: UpdateCheckResult) {
        // A source of type OnlineUpdateCheck gets no tuner check at all.
        if (manifest is OnlineUpdateCheck) {
            UpdateCheckContract.logger.info("Not checking for TV Tuner Updates on Fallback")
            return
        }
        UpdateCheckContract.logger.info("Checking for TV Tuner Update")
        val currentVersion = platformVersions.getTunerVersion()
        // "Not Connected" is returned in place of a version string and ends the check.
        if (currentVersion == "Not Connected") {
            UpdateCheckContract.logger.info("TV Tuner not connected, skipping TV Tuner update")
            return
        }
        val isDomesticTvTuner = manifest.isTvTunerDomestic()
        // The same domestic flag is passed again to getTvTunerUrl, so both lookups use the same
        // region.
        val checkVersion = manifest.getRegionalTvTunerUrl(isDomesticTvTuner)
        if (checkVersion.isDefault) {
            UpdateCheckContract.logger.info("Unable to retrieve update information for TV Tuner, or update doesn't exist")
            return
        }

        UpdateCheckContract.logger.info("Comparing TV Tuner version $currentVersion against update version ${checkVersion.version}")

        // Starts false, so a parse failure or equal timestamps offer no update.
        var shouldGetUpdate = false

        val dash = checkVersion.version
        // Both versions must match this timestamp pattern. DateFormat.parse throws ParseException
        // otherwise, which is logged here: no tuner update is offered, and the other checks go on.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

        try {
            val currentVersionDate = dateFormat.parse(currentVersion)
            val dashDate = dateFormat.parse(dash)

            // Equal parsed times skip the comparison. Otherwise an update is wanted only when the
            // installed time is strictly earlier than the manifest's, so a newer installed time
            // offers nothing.
            if (currentVersionDate != dashDate) {
                shouldGetUpdate = currentVersionDate.before(dashDate)
            }
        } catch (e: ParseException) {
            UpdateCheckContract.logger.error("Unable to compare TV Tuner versions: ${e.message}", e)
        }

        if (shouldGetUpdate) {
            val tvTunerUpdate = manifest.getTvTunerUrl(checkVersion.version, isDomesticTvTuner)
            UpdateCheckContract.logger.info("Found update with version: ${tvTunerUpdate.version} and url: ${tvTunerUpdate.url}")
            result.tvTunerUpdate = tvTunerUpdate
            result.availableUpdates["TvTuner"] =
                UpdateVersionResult(currentVersion, tvTunerUpdate.version)
        }
    }


    /**
     * Order matters. The app, brainboard and system checks catch their own failures, and the TV
     * tuner check catches a version it can't compare.
     */
    override suspend fun checkAllUpdates(manifest: AbstractUpdateSource): UpdateCheckResult {
        // One result collects the entries from all four checks, keyed by app fqn, "Brainboard",
        // "TvTuner" and "System". The tuner check has no try around its manifest and
        // getTunerVersion calls, so an exception there ends checkAllUpdates before the system
        // check runs.
        val result = UpdateCheckResult()
        checkAppUpdates(manifest, result)
        checkBrainboardUpdate(manifest, result)
        checkTvTunerUpdate(manifest, result)
        checkSystemUpdate(manifest, result)
        return result
    }

    private suspend fun fetchBrainboardVersion(): String? = try {
        platformVersions.describeConsoleType()
    } catch (e: Throwable) {
        UpdateCheckContract.logger.error("Could not get current brainboard version: ${e.message}", e)

        null
    }

    /**
     * Koin lookups made by this component go to the global context, which must already be started.
     */
    override fun getKoin(): Koin = GlobalContext.get()

    /**
     * Presist updates so they can be used when we say we want to install updates
     * Updates can be reconstructed from the manifest
     */
    override fun storePendingUpdates(result: UpdateCheckResult) {
        // The cast requires the constructor's UpdateListener to be an UpdateManifestImpl. Any
        // other type throws ClassCastException here, before anything is written.
        val editor = UpdateManifestEditor(manifest as UpdateManifestImpl)
        // This needs appsUpdates and its nested info and apps containers to be non-null, whether
        // checkAppUpdates replaced it or not.
        for (appUpdate in result.appsUpdates.info.apps.updates) {
            editor.addAppUpdate(appUpdate)
        }

        // Equality with a DEFAULT object marks a check that found nothing, so only real updates
        // are written.
        if (result.brainboardUpdate != BrainboardUpdate.DEFAULT) {
            editor.setBrainboard2(result.brainboardUpdate)
        }

        if (result.tvTunerUpdate != TvTunerUpdate.DEFAULT) {
            editor.setTvTuner2(result.tvTunerUpdate)
        }

        if (result.systemUpdate != SystemUpdate.DEFAULT) {
            editor.setSystem2(result.systemUpdate)
        }

        // Called once after all edits, so the saved manifest holds the whole batch.
        editor.persistManifest()

        // store version info
        settings.pendingUpdateCurrentVersions = result.availableUpdates.mapValues {
            // Only the current side of each pair is kept, with the same keys as availableUpdates;
            // for example, "System" maps to the system update's version field.
            it.value.currentVersion
        }
    }

}
