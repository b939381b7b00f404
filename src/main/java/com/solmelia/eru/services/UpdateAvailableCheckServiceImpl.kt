/*
 * Fetches the console apps manifest, board firmware manifest and set of available updates. Each
 * fetch tries a flag-driven source first and falls back to a plain online source. Each public
 * fetch builds a fresh OnlineUpdateChecker through getLdSource. When that path throws, it repeats
 * the request through an OnlineUpdateCheck from getFallbackSource. Exceptions that escape the
 * fallback are logged and recorded with errorService, and HttpException is also reported to
 * eruAnalytics; the caller then gets a DEFAULT or empty result. getPreviewUpdates renders
 * getAvailableUpdates as text, and saveAvailableUpdates hands a result to updateCheck for storage.
 */
package com.solmelia.eru.services

import android.content.Context
import com.solmelia.api.dataobjects.BrainboardUpdate
import com.solmelia.api.dataobjects.ConsoleAppsUpdates
import com.solmelia.eru.R
import com.solmelia.eru.services.updates.UpdateErrorService
import retrofit2.HttpException
import retry.FlagFetchException
import app.core.DeviceInfoSource
import gateway.client.ApiService
import logging.LoggerFactory
import updatecheck.ConsoleUpdateInfo
import updatecheck.FeatureFlagSource
import updatecheck.OnlineUpdateCheck
import updatecheck.OnlineUpdateChecker
import updatecheck.PlatformVersionProvider
import updatecheck.UpdateCheck
import updatecheck.UpdateCheckResult
import analytics2.RecoveryCallbacks

/**
 * Holds only injected collaborators and keeps no mutable state of its own; both update sources are
 * rebuilt from these on every call.
 */
class UpdateAvailableCheckServiceImpl(
    private val settings: LocalSettings,
    private val apiService: ApiService,
    private val eruAnalytics: RecoveryCallbacks,
    private val tvTunerService: TvTunerService,
    private val updateFileService: BrainboardUpdateFileService,
    private val consoleUpdateInfo: ConsoleUpdateInfo,
    private val updateCheck: UpdateCheck,
    private val deviceInfo: DeviceInfoSource,
    private val launchDarklyService: FeatureFlagSource,
    private val errorService: UpdateErrorService,
    private val platformCurrentVersion: PlatformVersionProvider,
    private val context: Context,
): UpdateAvailableCheckService {

    /**
     * getAppsManifest calls this when the flag-driven manifest lists no updates and when that path
     * throws; its own exceptions are not caught here.
     */
    private suspend fun getFallbackAppsManifest(): ConsoleAppsUpdates {
        // The fallback source does not use LaunchDarkly
        return getFallbackSource().fetchAppsUpdate()
    }


    /**
     * Builds a new OnlineUpdateCheck per call, reading deviceInfo.info at that moment, so nothing
     * is cached between calls.
     */
    private fun getFallbackSource(): OnlineUpdateCheck {
        return OnlineUpdateCheck(
            apiService,
            eruAnalytics,
            tvTunerService,
            platformCurrentVersion,
            updateFileService,
            settings = settings,
            agentInfo = deviceInfo.info
        )
    }

    /**
     * Also built fresh per call; unlike the fallback source it gets consoleUpdateInfo and
     * launchDarklyService.
     */
    private fun getLdSource(): OnlineUpdateChecker {
        return OnlineUpdateChecker(
            apiService = apiService,
            settings = settings,
            eruAnalytics = eruAnalytics,
            consoleUpdateInfo = consoleUpdateInfo,
            updateFileService = updateFileService,
            deviceInfo = deviceInfo.info,
            launchDarklyService = launchDarklyService,
            tvTunerService = tvTunerService,
            platformVersionProvider = platformCurrentVersion
        )
    }

    override suspend fun getAppsManifest(): ConsoleAppsUpdates {
        return try {

            // Despite its name, ldSource ends up holding the resolved manifest, either the URLs
            // from the flag path or the fallback's manifest. Every Throwable raised in this inner
            // try, including from getLdSource, lands in one of the two catches below.
            val ldSource = try {
                val ldSource = getLdSource()
                val manifest = ldSource.getConsoleAppsManifest()
                // An empty update list is handled like a failure: the function returns the
                // fallback manifest at once and never resolves URLs.
                if (manifest.info.apps.updates.isEmpty())
                    return getFallbackAppsManifest()
                // Keys are each app's fqn and values its version; with a duplicate fqn, toMap
                // keeps the last pair, so [(a,1),(a,2)] becomes {a=2}.
                val urls = ldSource.getAppsUrls(manifest.info.apps.updates.map {
                    it.fqn to it.version
                }.toMap())
                urls
            } catch (ex: FlagFetchException) {
                // FlagFetchException must be caught before Throwable, so a flag timeout logs only
                // trace and info notes without the exception. getLogger may return null, hence the
                // check before every log call.
                val traceLogger = LoggerFactory.getLogger("UpdateCheck")
                if (traceLogger != null && traceLogger.isTraceEnabled) {
                    traceLogger.trace("Error retrieving updates using LD, timeout waiting for variations")
                }
                val infoLogger = LoggerFactory.getLogger("OnlineUpdateCheck")
                if (infoLogger != null && infoLogger.isInfoEnabled) {
                    infoLogger.info("Checking Contoso API for available Updates on ${apiService.environment.baseUrl()}")
                }
                // An exception thrown by this fallback call is not caught by the sibling catch and
                // goes to the outer catches.
                getFallbackAppsManifest()
            } catch (ex: Throwable) {
                // Any other failure is logged with the exception attached and also passed to the
                // registered listeners.
                val traceLogger = LoggerFactory.getLogger("OnlineUpdateCheck")
                if (traceLogger != null && traceLogger.isTraceEnabled) {
                    traceLogger.trace("Failed to get console apps manifest using LD: Exception: $ex")
                }
                val infoLogger = LoggerFactory.getLogger("OnlineUpdateCheck")
                if (infoLogger != null && infoLogger.isInfoEnabled) {
                    infoLogger.info("Checking Contoso API for console apps manifest on ${apiService.environment.baseUrl()}", ex)
                    // Registered log listeners get every message logged with a throwable
                    for (listener in LoggerFactory.listeners) {
                        listener("Checking Contoso API for console apps manifest on ${apiService.environment.baseUrl()}", ex)
                    }
                }
                getFallbackAppsManifest()
            }
            return ldSource
        } catch (ex: HttpException) {
            // Both outer catches are reached only from fallback calls made inside the inner catch
            // blocks, because the inner try catches every Throwable itself.
            val errorLogger = LoggerFactory.getLogger("UpdateCheck")
            if (errorLogger != null && errorLogger.isErrorEnabled) {
                errorLogger.error("Error retrieving ConsoleAppsUpdates", ex)
                for (listener in LoggerFactory.listeners) {
                    listener("Error retrieving ConsoleAppsUpdates", ex)
                }
            }
            // The error is recorded and analytics notified, and then DEFAULT replaces the
            // manifest.
            errorService.addError("HTTP Error retrieving console app updates")
            // When the response or its request is missing, the safe-call chain yields null, and
            // toString turns it into the text "null".
            eruAnalytics.reportHttpException(
                ex.message(),
                ex.code(),
                ex.response()?.raw()?.request?.url.toString()
            )
            ConsoleAppsUpdates.DEFAULT
        } catch (ex: Throwable) {
            val infoLogger = LoggerFactory.getLogger("UpdateCheck")
            if (infoLogger != null && infoLogger.isInfoEnabled) {
                infoLogger.info("Error retrieving ConsoleAppsUpdates", ex)
                for (listener in LoggerFactory.listeners) {
                    listener("Error retrieving ConsoleAppsUpdates", ex)
                }
            }
            // Non-HTTP failures are recorded but not reported to eruAnalytics.
            errorService.addError("Unable to Retrieve ConsoleAppsUpdates")
            ConsoleAppsUpdates.DEFAULT
        }

    }

    override suspend fun getAvailableUpdates(useFallback: Boolean): UpdateCheckResult {
        return try {
            // When useFallback is true, the flag-driven source is never built.
            if (useFallback) {
                updateCheck.checkAllUpdates(getFallbackSource())
            } else {
                // This is built outside the inner try, so an exception from constructing the
                // source skips the fallback and goes straight to the outer catches.
                val ldSource = getLdSource()
                try {
                    updateCheck.checkAllUpdates(ldSource)
                } catch (ex: FlagFetchException) {
                    val traceLogger = LoggerFactory.getLogger("UpdateCheck")
                    if (traceLogger != null && traceLogger.isTraceEnabled) {
                        traceLogger.trace("Error retrieving updates using LD, timeout waiting for variations")
                    }
                    val infoLogger = LoggerFactory.getLogger("OnlineUpdateCheck")
                    if (infoLogger != null && infoLogger.isInfoEnabled) {
                        infoLogger.info("Checking Contoso API for available Updates on ${apiService.environment.baseUrl()}")
                    }
                    // If this fallback also throws, the exception goes to the outer catches.
                    updateCheck.checkAllUpdates(getFallbackSource())
                } catch (ex: Throwable) {
                    val traceLogger = LoggerFactory.getLogger("OnlineUpdateCheck")
                    if (traceLogger != null && traceLogger.isTraceEnabled) {
                        // Here the listeners get the message only while trace logging is enabled.
                        // The info block below may send them a second message for the same
                        // exception.
                        traceLogger.trace("Failed to get updates using LD:  Exception: $ex", ex)
                        for (listener in LoggerFactory.listeners) {
                            listener("Failed to get updates using LD:  Exception: $ex", ex)
                        }
                    }
                    val infoLogger = LoggerFactory.getLogger("OnlineUpdateCheck")
                    if (infoLogger != null && infoLogger.isInfoEnabled) {
                        infoLogger.info("Checking Contoso API for available Updates on ${apiService.environment.baseUrl()}", ex)
                        for (listener in LoggerFactory.listeners) {
                            listener("Checking Contoso API for available Updates on ${apiService.environment.baseUrl()}", ex)
                        }
                    }
                    updateCheck.checkAllUpdates(getFallbackSource())

                }
            }
        } catch (ex: HttpException) {
            val errorLogger = LoggerFactory.getLogger("UpdateCheck")
            if (errorLogger != null && errorLogger.isErrorEnabled) {
                errorLogger.error("Error retrieving app updates", ex)
                for (listener in LoggerFactory.listeners) {
                    listener("Error retrieving app updates", ex)
                }
            }
            errorService.addError("HTTP Error retrieving app updates")
            eruAnalytics.reportHttpException(
                ex.message(),
                ex.code(),
                ex.response()?.raw()?.request?.url.toString()
            )
            UpdateCheckResult()
        } catch (ex: Exception) {
            // This catch covers Exception, not Throwable, so an Error from either source reaches
            // the caller.
            val infoLogger = LoggerFactory.getLogger("UpdateCheck")
            if (infoLogger != null && infoLogger.isInfoEnabled) {
                infoLogger.info("Error retrieving app updates", ex)
                for (listener in LoggerFactory.listeners) {
                    listener("Error retrieving app updates", ex)
                }
            }
            errorService.addError("Unable to Retrieve available updates")
            UpdateCheckResult()
        }
    }

    /** The board firmware for [machineSoftwareNumber] (one typed in for a manual recovery), else for the saved one. */
    override suspend fun getBrainboardManifest(machineSoftwareNumber: Int?): BrainboardUpdate {
        // An explicit number wins: passing 7 uses 7 even if the saved value is 42, and passing
        // null uses 42.
        val number = machineSoftwareNumber ?: settings.machineSoftwareNumber
        return try {
            // This is built outside the inner try, so a construction failure skips the fallback
            // and reaches the outer catches.
            val ldSource = getLdSource()
            val manifest = try {
                // The version depends on the test-server setting and the chosen number. A failure
                // in this lookup or in getBrainboardUrl switches to the fallback fetch for the
                // same number.
                val version = launchDarklyService.getBrainboardVersion(isTestServer = settings.isTestServer, machineSoftwareNumber = number)
                ldSource.getBrainboardUrl(version, number)
            } catch (ex: Throwable) {
                val traceLogger = LoggerFactory.getLogger("OnlineUpdateCheck")
                if (traceLogger != null && traceLogger.isTraceEnabled) {
                    traceLogger.trace("Failed to get brainboard manifest using LD: Exception: $ex")
                }
                val infoLogger = LoggerFactory.getLogger("OnlineUpdateCheck")
                if (infoLogger != null && infoLogger.isInfoEnabled) {
                    infoLogger.info("Checking Contoso API for brainboard manifest on ${apiService.environment.baseUrl()}", ex)
                    for (listener in LoggerFactory.listeners) {
                        listener("Checking Contoso API for brainboard manifest on ${apiService.environment.baseUrl()}", ex)
                    }
                }
                // Exceptions from this fallback are handled by the outer catches, which return
                // BrainboardUpdate.DEFAULT.
                getFallbackSource().fetchBrainboardUpdate(number)
            }
            return manifest
        } catch (ex: HttpException) {
            // Only fallback failures reach these catches, because the inner catch takes every
            // Throwable from the flag-driven path.
            val errorLogger = LoggerFactory.getLogger("UpdateCheck")
            if (errorLogger != null && errorLogger.isErrorEnabled) {
                errorLogger.error("Error retrieving BrainboardUpdate", ex)
                for (listener in LoggerFactory.listeners) {
                    listener("Error retrieving BrainboardUpdate", ex)
                }
            }
            errorService.addError("HTTP Error retrieving brainboard updates")
            eruAnalytics.reportHttpException(
                ex.message(),
                ex.code(),
                ex.response()?.raw()?.request?.url.toString()
            )
            BrainboardUpdate.DEFAULT
        } catch (ex: Throwable) {
            val infoLogger = LoggerFactory.getLogger("UpdateCheck")
            if (infoLogger != null && infoLogger.isInfoEnabled) {
                infoLogger.info("Error retrieving BrainboardUpdate", ex)
                for (listener in LoggerFactory.listeners) {
                    listener("Error retrieving BrainboardUpdate", ex)
                }
            }
            errorService.addError("Unable to Retrieve BrainboardUpdate")
            BrainboardUpdate.DEFAULT
        }
    }

    override suspend fun getPreviewUpdates(): String {
        val result = StringBuilder()
        // The source is chosen by settings.useUpdateFallback. getAvailableUpdates catches
        // Exception itself and returns UpdateCheckResult() in its place.
        val updates = getAvailableUpdates(settings.useUpdateFallback)
        for ((app, version) in updates.availableUpdates) {
            // Each entry adds a block; app "x" going from 1.0 to 1.1 yields "x:\n1.0 -> 1.1\n\n".
            result.append("$app:\n${version.currentVersion} -> ${version.newVersion}\n\n")
        }
        // The builder is empty exactly when availableUpdates has no entries, and then the
        // localized no-updates text is returned instead.
        if (result.isEmpty())
            result.append(context.resources.getString(R.string.no_updates))
        return result.toString()
    }

    /**
     * Only stores the given result through updateCheck; it does not run a new check.
     */
    override fun saveAvailableUpdates(result: UpdateCheckResult) {
        updateCheck.storePendingUpdates(result)
    }

}
