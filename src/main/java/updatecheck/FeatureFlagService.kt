/*
 * Reads LaunchDarkly feature flags for this device's update checks and wraps each flag lookup
 * behind the FeatureFlagSource methods. It keeps at most one client per SDK key in a cache: the
 * test key is chosen when the test-server setting or the passed flag is true, and the prod key
 * otherwise. Clients are created on first use, after a user is built from device, settings and
 * installed-package versions. Construction already creates the client for the current setting. The
 * lookups that return strings throw FlagMissingException on an empty result. The tuner boolean
 * lookup throws when the flag is unknown, so a missing flag never quietly becomes the fallback.
 */
package updatecheck

import android.app.Application
import analytics2.RecoveryCallbacks
import com.solmelia.eru.privileged.PrivilegedCommands
import com.solmelia.eru.services.LocalSettings
import com.launchdarkly.sdk.EvaluationReason
import com.launchdarkly.sdk.LDUser
import com.launchdarkly.sdk.LDValue
import com.launchdarkly.sdk.android.ConnectionInformation
import com.launchdarkly.sdk.android.LDClient
import com.launchdarkly.sdk.android.LDConfig
import com.launchdarkly.sdk.android.LDFailure
import com.launchdarkly.sdk.android.LDInvalidResponseCodeFailure
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import app.core.DeviceInfoSource
import logging.LoggerFactory
import retry.RetryPolicy
import usb.UsbManager2
import updatecheck.ConsoleUpdateInfo as ConsoleUpdateInfoProvider

class FeatureFlagService(
    private val consoleUpdateInfo: ConsoleUpdateInfoProvider,
    val deviceInfo: DeviceInfoSource,
    val settings: LocalSettings,
    private val currentVersion: PlatformVersionProvider,
    val eruAnalytics: RecoveryCallbacks,
    private val privilegedCommands: PrivilegedCommands,
    private val usbManager: UsbManager2,
    internal val application: Application,

    ) : FeatureFlagSource {
  /**
   * Maps an SDK key to its client; only createClient writes it, and getClient, ensureClient and
   * identifyUser read it.
   */
  private val clientCache = LinkedHashMap<String, LDClient>()
  /**
   * Declared before the init block so that createClient, called from init, finds both the listener
   * and the cache already set; Kotlin runs initializers in source order.
   */
  private val clientListener: ClientListener? = ClientListener(this)

  /**
   * Building the service creates the client for the current test-server setting right away.
   */
  init {
    ensureClient()
  }

  /**
   * Checks the JSON flag for the main app package and stops if its string value is non-empty;
   * otherwise it asks for fresh variations through a temporary flag listener.
   */
  suspend fun fetchMissingVariation() {
    val client = getClient(settings.isTestServer)
    val variation = client.jsonValueVariationDetail("app-com.solmelia.eru", LDValue.of(""))
    val varVal = variation.value
    if (!varVal.stringValue().isNullOrEmpty()) {
      return
    }
    LoggerFactory.getLogger(TAG)?.info("Eru variation missing, " +
            "manually requesting variation update")
    val flagListener = FlagListener()
    try {
      // The IllegalArgumentException that ensureVariations or the retry may throw is only logged.
      // The finally block removes the listener on every path, including success and other
      // exceptions.
      RetryPolicy.retryNonNull(2) { ensureVariations(flagListener, client, this) }
    } catch (e: IllegalArgumentException) {
      LoggerFactory.getLogger(TAG)
              ?.error("Error manually checking for flags: ${e.message}")
    } finally {
      client.unregisterAllFlagsListener(flagListener)
    }
  }

  /**
   * Here a true forceUpdate selects the test SDK key, because it is passed straight to getClient
   * as isTestServer.
   */
  override fun getBrainboardVersion(forceUpdate: Boolean, version: Int): String {
    ensureClient()
    // The flag name is the prefix plus the version number, so version 3 reads "brainboard-3", with
    // an empty string as the fallback.
    val tvTunerVersion = getClient(forceUpdate).stringVariationDetail(BRAINBOARD_FLAG_NAME + version, "")
    LoggerFactory.getLogger(TAG)?.info("BrainboardVersion evaluation value: " +
            "${tvTunerVersion.value} reason: ${tvTunerVersion.reason}")
    // An unknown flag is reported to analytics first; since it also yields the empty fallback, the
    // check below then throws as well.
    if (tvTunerVersion.reason == EvaluationReason.error(EvaluationReason.ErrorKind.FLAG_NOT_FOUND)) {
      // Report that the brainboard flag is unknown to LaunchDarkly
      eruAnalytics.reportNoBrainboard()
    }
    // Both null and empty count as missing, so callers never receive a blank version.
    if (tvTunerVersion.value.isNullOrEmpty()) {
      throw FlagMissingException("No LD brainboard value found")
    }
    return tvTunerVersion.value
  }

  /**
   * Works like the brainboard lookup on one fixed flag name, but does not report an unknown flag
   * to analytics.
   */
  override fun getTvTunerDomesticVersion(forceUpdate: Boolean): String {
    ensureClient()
    val tvTunerVersion = getClient(forceUpdate).stringVariationDetail(TV_TUNER_DOMESTIC_FILE_VERSION_FLAG_NAME, "")
    LoggerFactory.getLogger(TAG)?.info("Domestic TvTunerVersion evaluation value: " +
            "${tvTunerVersion.value} reason: ${tvTunerVersion.reason}")
    if (tvTunerVersion.value.isNullOrEmpty()) {
      throw FlagMissingException("No Domestic LD tv tuner value found")
    }
    return tvTunerVersion.value
  }

  /**
   * Same as the domestic lookup, on the international flag name.
   */
  override fun getTvTunerInternationalVersion(forceUpdate: Boolean): String {
    ensureClient()
    val tvTunerVersion = getClient(forceUpdate).stringVariationDetail(TV_TUNER_INTERNATIONAL_FILE_VERSION_FLAG_NAME, "")
    LoggerFactory.getLogger(TAG)?.info(
        "International TvTunerVersion evaluation value: ${tvTunerVersion.value} reason: ${tvTunerVersion.reason}"
    )
    if (tvTunerVersion.value.isNullOrEmpty()) {
      throw FlagMissingException("No International LD tv tuner value found")
    }
    return tvTunerVersion.value
  }

  override fun getTvTunerFlag(forceUpdate: Boolean, tunerVersion: String): Boolean {
    ensureClient()
    // Spaces and colons in the version become dashes in the flag name
    val tvTunerFlagName = TV_TUNER_FLAG_NAME + tunerVersion.replace(" ", "-").replace(":", "-")
    // For example, tunerVersion "A1 v2:3" gives the flag "tv-tuner-A1-v2-3", read with false as
    // the fallback.
    val tvTunerVersion = getClient(forceUpdate).boolVariationDetail(tvTunerFlagName, false)
    LoggerFactory.getLogger(TAG)?.info("TvTunerVersion evaluation value: ${tvTunerVersion.value} reason: ${tvTunerVersion.reason}")
    if (tvTunerVersion.reason == EvaluationReason.error(EvaluationReason.ErrorKind.FLAG_NOT_FOUND)) {
      // An unknown flag would only yield the fallback variation, so fail instead
      throw Exception("Could not get variation from LD. We don't want to assume the fallback variation")
    }

    return tvTunerVersion.value
  }

  /**
   * Builds the user whose key is the console GUID from the update info and attaches the device and
   * version details as custom attributes.
   */
  fun buildLdUser(): LDUser {
    val updateInfo = consoleUpdateInfo.updateInfo
    // The brainboard version comes from the machine info, then from the console info, and is
    // "UNKNOWN" when neither gives one.
    val btBrainBoardVersion = settings.machineInfo?.machineInfo?.getBrainboardVersion(usbManager)
    // The console info is only asked when the machine info has no brainboard version
    val usbChipBrainBoardVersion =
            if (btBrainBoardVersion == null) settings.consoleInfo?.getBrainboardVersion(usbManager) else null
    val ldUserBuilder =
            LDUser.Builder(updateInfo.guid.toString())
    // LinkedHashMap keeps the insertion order, and a later put with the same key replaces the
    // earlier value.
    val varsMap = LinkedHashMap<String, String?>().apply {
      put(UUID, updateInfo.guid.toString())
      put(OS_INCREMENTAL, deviceInfo.osIncremental)
      put(OS_DISPLAY, deviceInfo.osDisplay)
      put("softwareNumber", settings.softwareNumber.toString())
      put("Wolf Version", currentVersion.getFullVersion("com.solmelia.standalone"))
      put("Eru Version", currentVersion.getFullVersion("com.solmelia.eru"))
      put("", currentVersion.getFullVersion(""))
      put("Launcher Version", currentVersion.getFullVersion("com.solmelia.launcher"))
      put("", privilegedCommands.getApkSignatureMd5(""))
      put("Brainboard Version", btBrainBoardVersion ?: usbChipBrainBoardVersion ?: "UNKNOWN")
    }

    // The uuid entry is skipped because the GUID is already the user key.
    for ((key, value) in varsMap) {
      if (key != UUID) {
        ldUserBuilder.custom(key, LDValue.of(value))
      }

    }
    return ldUserBuilder.build()
  }

  /**
   * Creates a client for sdkKey with a user built now, registers the status listener on it and
   * stores it in the cache under that key.
   */
  fun createClient(sdkKey: String): LDClient {
    val ldUser = buildLdUser()
    val pollUri = LDConfig.DEFAULT_POLL_URI
    val eventsUri = LDConfig.DEFAULT_EVENTS_URI
    val streamUri = LDConfig.DEFAULT_STREAM_URI
    val evictedUserAttrs = HashSet<String>()
    val mobileHeaderKey = HashMap<String, String>()
    // The SDK key is the only mobile key, stored under the "default" entry of the map.
    mobileHeaderKey["default"] = sdkKey
    val ldConfig = LDConfig(
        mobileHeaderKey,
        pollUri,
        eventsUri,
        streamUri,
        100,
        30000,
        10000,
        false,
        true,
        300000,
        3600000,
        false,
        false,
        false,
        evictedUserAttrs,
        false,
        true,
        false,
        900000,
        null,
        null,
        5,
        null,
        false
    )
    // Locks on the LDClient class so that two initializations cannot overlap. The block's value is
    // whichever client the try expression yields.
    val ldClient = synchronized(LDClient::class.java) {
      LDConfig.LOG
              .i(
                  "Initializing Client and waiting up to %s for initialization to complete",
                  Integer.valueOf(0)
              )

      val client = LDClient.init(application, ldConfig, ldUser)
      try {
        // A wait of zero seconds throws TimeoutException unless the future is already complete.
        // That case, and interruption or failure, falls back to LDClient.get().
        client.get(0, TimeUnit.SECONDS)
      } catch (e2: InterruptedException) {
        LDConfig.LOG
                .e(e2, "Exception during Client initialization")
        LDClient.get()
      } catch (e3: ExecutionException) {
        LDConfig.LOG
                .e(e3, "Exception during Client initialization")
        LDClient.get()
      } catch (e4: TimeoutException) {
        // Timeout occurred
        LDConfig.LOG
                .w(
                    "Client did not successfully initialize within %s seconds. It could be taking longer than expected to start up",
                    Integer.valueOf(0)
                )
        LDClient.get()
      }
    }
    // The non-null assertion throws NullPointerException if every path yielded null; otherwise the
    // shared client is flushed while holding the client's lock.
    synchronized(ldClient!!) {
      LDClient.get().flush()
    }
    // Drop cleared references and any earlier registration of the listener
    clientListener?.let { listener ->
      ldClient.unregisterStatusListener(listener)
    }
    clientListener?.let { listener ->
      ldClient.registerStatusListener(listener)
    }
    // Caching happens only after the listener setup, so an exception earlier in this method leaves
    // no entry and the next lookup tries again.
    clientCache[sdkKey] = ldClient;
    return ldClient
  }

  /**
   * Logs the client's last connection failure, with a readable line for each known failure type;
   * other types only get the generic lines.
   */
  fun logConnectionFailure(error: ConnectionInformation) {
    val connectionError = error.lastFailure
    // No recorded failure means nothing to log.
    if (connectionError == null) {
      return
    }
    val cause = connectionError.cause
    LoggerFactory.getLogger(TAG)
            ?.info("Received failure: ${connectionError.message}")
    LoggerFactory.getLogger(TAG)
            ?.info("Stack trace: ${connectionError.stackTrace}")
    LoggerFactory.getLogger(TAG)
            ?.info("Failure cause: ${connectionError.cause}")
    LoggerFactory.getLogger(TAG)
            ?.info("Failure cause message: ${cause?.message}")
    LoggerFactory.getLogger(TAG)
            ?.info("Stack trace for failure cause: ${cause?.stackTrace}")
    when (connectionError.failureType) {
      LDFailure.FailureType.UNKNOWN_ERROR ->
        LoggerFactory.getLogger(TAG)?.info("Unknown error")
      LDFailure.FailureType.NETWORK_FAILURE ->
        LoggerFactory.getLogger(TAG)?.info("Network failure, may have bad connection")
      LDFailure.FailureType.INVALID_RESPONSE_BODY ->
        LoggerFactory.getLogger(TAG)?.info("Received invalid response body")
      LDFailure.FailureType.UNEXPECTED_STREAM_ELEMENT_TYPE ->
        LoggerFactory.getLogger(TAG)?.info("Unexpected stream element, may require update")
      LDFailure.FailureType.UNEXPECTED_RESPONSE_CODE -> {
        // Only this failure type is cast to the response-code subtype, since only this type
        // carries the code.
        val responseCode = (connectionError as LDInvalidResponseCodeFailure).responseCode

        if (connectionError.isRetryable) {
          LoggerFactory.getLogger(TAG)?.info("Retry-able response code: $responseCode")
        } else {
          LoggerFactory.getLogger(TAG)?.info("Invalid response code: $responseCode")
        }
      }
      else -> {
      }
    }
    if (cause != null) {
      LoggerFactory.getLogger(TAG)
              ?.info("Failure cause: $cause")
      LoggerFactory.getLogger(TAG)
              ?.info("Failure cause message: ${cause.message}")
      LoggerFactory.getLogger(TAG)
              ?.info("Stack trace for failure cause: ${cause.stackTrace}")
    }
  }

  /**
   * Updates the cached client with a freshly built user, so changed settings or versions reach
   * LaunchDarkly. Without a cached client, createClient builds the user itself.
   */
  fun identifyUser() {
    val sdkKey = if (settings.isTestServer) testSdkKey else prodSdkKey
    val ldUser = buildLdUser()
    try {
      val client = clientCache[sdkKey]
      // Any exception from identify or creation is logged and swallowed, so callers go on without
      // an updated user.
      if (client != null) client.identify(ldUser) else createClient(sdkKey)

    } catch (e: Exception) {
      LoggerFactory.getLogger(TAG)
              ?.error("Error during identify: ${e.message}")
    }
  }

  /**
   * Locks the client for the current setting, creating it if needed, before flushing the shared
   * client.
   */
  fun flushClient() {
    synchronized(getClient(settings.isTestServer)) {
      LDClient.get().flush()
    }
  }

  /**
   * Returns false when the flag is missing or cannot be read, because false is the fallback.
   */
  override fun shouldSkipAutoUpdate(forceUpdate: Boolean): Boolean {
    ensureClient()
    return getClient(forceUpdate).boolVariation(SKIP_AUTO_UPDATE_FLAG_NAME, false)
  }

  /**
   * Unlike the other lookups, the parameter here is named after the server choice it selects.
   */
  override fun shouldDownloadUpdatesDuringWorkout(isTestServer: Boolean): Boolean {
    ensureClient()
    return getClient(isTestServer).boolVariation(DOWNLOAD_DURING_WORKOUT_FLAG_NAME, false)
  }

  /**
   * Returns the cached client for the chosen key, or creates and caches one on first use.
   */
  fun getClient(isTestServer: Boolean): LDClient {
    val sdkKey = if (isTestServer) testSdkKey else prodSdkKey
    return clientCache[sdkKey] ?: createClient(sdkKey)
  }

  /**
   * Creates the client for the current setting if none is cached, and ignores the result.
   */
  fun ensureClient() {
    val sdkKey = if (settings.isTestServer) testSdkKey else prodSdkKey
    clientCache[sdkKey] ?: createClient(sdkKey)
  }

  companion object {
    private const val TAG = "FeatureFlags"
    /**
     * The brainboard version number is appended to this prefix to form the flag name.
     */
    private const val BRAINBOARD_FLAG_NAME = "brainboard-"
    private const val TV_TUNER_DOMESTIC_FILE_VERSION_FLAG_NAME = "tv-tuner-domestic"
    private const val TV_TUNER_INTERNATIONAL_FILE_VERSION_FLAG_NAME = "tv-tuner-international"
    /**
     * The normalized tuner version is appended to this prefix.
     */
    private const val TV_TUNER_FLAG_NAME = "tv-tuner-"
    private const val SKIP_AUTO_UPDATE_FLAG_NAME = "feature-should-skip-auto-update"
    // The key is not in the code; named after the skip flag and the receiver's log message
    private const val DOWNLOAD_DURING_WORKOUT_FLAG_NAME = "feature-should-download-update-during-workout"
    /**
     * Key of the map entry that buildLdUser leaves out of the custom attributes.
     */
    private const val UUID = "uuid"
    private const val OS_INCREMENTAL = "osIncremental"
    private const val OS_DISPLAY = "osDisplay"

    @JvmField
    val prodSdkKey = "YOUR_LAUNCHDARKLY_PROD_MOBILE_KEY"
    @JvmField
    val testSdkKey = "YOUR_LAUNCHDARKLY_TEST_MOBILE_KEY"
  }
}
