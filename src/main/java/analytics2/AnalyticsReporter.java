/*
 * Builds analytics events about the console's updates, recovery, storage and errors, and hands
 * them to the track and identify methods inherited from AnalyticsBase. Most report methods first
 * log their own name through logAnalyticsCall with a callback object. They then build a property
 * map and pass it to trackEvent, which adds the shared device, version, user and UUID properties
 * before calling track. Update-result reports go instead through sendEvent, which launches a
 * coroutine with a sorted map. Throttle timestamps and the one-time identify flag are kept in
 * LocalSettings, so they carry over from one call to the next.
 */
package analytics2;

import android.content.Context;
import android.os.StatFs;
import android.text.format.Formatter;

import com.solmelia.eru.ipc.clients.GetConsoleInfo;
import com.solmelia.eru.services.LocalSettings;
import com.solmelia.eru.services.updates.UpdateState;

import analytics.AnalyticsBase;
import analytics.AnalyticsIdentifyAction;
import analytics.AnalyticsTrackAction;
import kotlin.collections.MapsKt;
import kotlin.Lazy;
import kotlin.Pair;
import kotlin.LazyKt;
import environment.BaseEnvironment;
import kotlin.jvm.internal.FunctionReference;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KFunction;
import kotlinx.coroutines.BuildersKt;
import logging.LoggerFactory;
import kotlinx.coroutines.CoroutineStart;
import app.core.DeviceInfoSource;
import kotlinx.coroutines.GlobalScope;
import app.core.DispatcherProvider;
import kotlin.jvm.functions.Function0;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import android.text.TextUtils;
import updatecheck.ConsoleUpdateInfo;
import updatecheck.PlatformVersionProvider;
import updatecheck.UpdateInfoManager;
import updatecheck.UpdateVersionResult;
import app.util.NilUuid;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;

import org.slf4j.Logger;

/**
 * Holds the collaborators that every report reads from; the subclasses only choose the environment
 * type. The fields are public and final and are set once in the constructor.
 */
public abstract class AnalyticsReporter extends AnalyticsBase implements RecoveryCallbacks {
  public final Context context;
  public final ConsoleUpdateInfo consoleUpdateInfo;
  public final DeviceInfoSource deviceInfo;
  public final GetConsoleInfo getConsoleInfo;
  public final LocalSettings localSettings;
  public final Lazy lazyConsoleInfo;
  public final PlatformVersionProvider platformVersion;

  /**
   * Initializes the AnalyticsReporter with the provided dependencies.
   *
   * @param context The application context.
   * @param environment The environment configuration.
   * @param localSettings The local settings for analytics.
   * @param getConsoleInfo Provides console information.
   * @param deviceInfo Provides device information.
   * @param consoleUpdateInfo Provides console update information.
   * @param platformVersion Provides platform version information.
   * @param dispatcher The dispatcher for coroutines.
   */
  public AnalyticsReporter(Context context, BaseEnvironment environment, LocalSettings localSettings, GetConsoleInfo getConsoleInfo, DeviceInfoSource deviceInfo, ConsoleUpdateInfo consoleUpdateInfo, PlatformVersionProvider platformVersion, DispatcherProvider dispatcher) {
    super(context, environment, dispatcher);
    this.context = context;
    this.localSettings = localSettings;
    this.getConsoleInfo = getConsoleInfo;
    this.deviceInfo = deviceInfo;
    this.consoleUpdateInfo = consoleUpdateInfo;
    this.platformVersion = platformVersion;
    // The console info is loaded lazily on first use, after all fields above are assigned.
    this.lazyConsoleInfo = LazyKt.lazy(this::loadConsoleInfo);
  }

  // The console info of the update events: blocks the calling thread until it is loaded.
  private Object loadConsoleInfo() {
    try {
      // getInfo is a suspend call, so runBlocking bridges it to this plain method with an empty
      // context; its result becomes the lazy value and is not fetched again after a successful
      // load.
      return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> getConsoleInfo.getInfo(continuation));
    } catch (InterruptedException e) {
      // An interrupted wait is rethrown unchecked, so that read of lazyConsoleInfo fails and the
      // Lazy tries again on the next read.
      throw new IllegalStateException(e);
    }
  }

  // Bit 2 of the mask selects an empty properties map.
  public static void trackEvent$default(AnalyticsReporter analyticsReporter, String str, Map map, int i, Object obj) {
    // reportBackgroundUpdate passes i = 2 and a null map, so 2 & 2 is not 0 and the event goes out
    // with a new empty map that trackEvent then fills with the common properties.
    if ((i & 2) != 0) {
      map = new LinkedHashMap();
    }
    analyticsReporter.trackEvent(str, map);
  }

  // Sends the event only if at least the given number of milliseconds passed since it was last sent.
  public static void trackEventThrottled$default(AnalyticsReporter analyticsReporter, String str, long j, Map map, int i, Object obj) {
    // Bit 4 likewise replaces the map; reportNoSuchDownload and reportNoBrainboard pass 4 with
    // null.
    if ((i & 4) != 0) {
      map = new LinkedHashMap();
    }
    Intrinsics.checkNotNullParameter(map, "properties");
    long currentTimeMillis = System.currentTimeMillis();
    Long valueInLastSentMillis = analyticsReporter.localSettings.getValueInLastSentMillis(str);
    // A missing timestamp counts as 0, so the first send passes for any realistic j. With j =
    // 4500000 ms (75 minutes) and a stored time 60 minutes ago, 3600000 < 4500000 and nothing is
    // sent; at 80 minutes it is sent.
    if (currentTimeMillis - (valueInLastSentMillis == null ? 0L : valueInLastSentMillis.longValue()) >= j) {
      // The timestamp is saved before trackEvent, so the window restarts even if sending throws.
      analyticsReporter.localSettings.putValueInLastSentMillis(str, currentTimeMillis);
      analyticsReporter.trackEvent(str, map);
    }
  }

  public void reportDeviceStorage(String str) {
    logAnalyticsCall(new SkipUpdateCleanupCallback(this, 1));
    // Sizes come from the filesystem holding /data/media; formatFileSize turns the byte counts
    // into readable strings for the context's locale, so the event carries text rather than raw
    // numbers.
    StatFs statFs = new StatFs("/data/media");
    String formatFileSize = Formatter.formatFileSize(this.context, statFs.getAvailableBytes());
    String formatFileSize2 = Formatter.formatFileSize(this.context, statFs.getTotalBytes());
    trackEvent("Reported Space on Device", MapsKt.mutableMapOf(new Pair("Available Storage", formatFileSize), new Pair("Total Storage", formatFileSize2), new Pair("message", str)));
  }

  /**
   * Writes the shared properties into the caller's map with put, so any key of the same name that
   * the caller set is overwritten. The cast of consoleUpdateInfo to UpdateInfoManager throws
   * ClassCastException for any other implementation.
   */
  public final void addCommonProperties(Map map) {
      UUID guid = ((UpdateInfoManager) this.consoleUpdateInfo).updateInfo.getGuid();
      map.put("isBuiltIn", Boolean.TRUE);
      map.put("SoftwareNumber", this.localSettings.getSoftwareNumber());
      map.put("OSIncremental", this.deviceInfo.getOsIncremental());
      map.put("OSDisplay", this.deviceInfo.getOsDisplay());
      // The Environment value follows the local test-server setting, not which subclass was built.
      map.put("Environment", this.localSettings.isTestServer() ? "Test" : "Prod");
      map.put("EruVersion", this.platformVersion.getFullVersion("com.solmelia.eru"));
      map.put("WolfVersion", this.platformVersion.getFullVersion("com.solmelia.standalone"));
      map.put("LauncherVersion", this.platformVersion.getFullVersion("com.solmelia.launcher"));
      map.put("WebviewVersion", this.platformVersion.getFullVersion("com.android.webview"));
      // The email is added, hashed, only when the last user info is not the default one.
      if (!this.localSettings.getLastUserInfo().isDefault()) {
          map.put("HashedEmailOfUser", hashEmail(this.localSettings.getLastUserInfo().getEmail()));
      }
      NilUuid nilUuid = NilUuid.INSTANCE;
      // A guid equal to NilUuid.nilUuid is left out of the map entirely.
      if (!Intrinsics.areEqual(guid, NilUuid.nilUuid)) {
          String uuid = guid.toString();
          Intrinsics.checkNotNullExpressionValue(uuid, "guid.toString()");
          map.put("UUID", uuid);
      }
  }

  public void reportHttpException(String str, int i, String str2) {
    logAnalyticsCall(new ErrorReportedCallback(this));
    trackEvent("HTTPException was reported", MapsKt.mutableMapOf(new Pair("ErrorMessage", str), new Pair("ErrorCode", Integer.valueOf(i)), new Pair("RequestedURL", str2)));
  }

  /**
   * Runs identify at most once per device. The flag in LocalSettings is set only after identify is
   * called with a non-nil guid, so a call made while the guid is still nil only logs, and the next
   * call is free to try again.
   */
  public void identifyUser() {
    if (this.localSettings.getHasDeviceIdentifiedToAnalytics()) {
      return;
    }
    logAnalyticsCall(new IdentifyUserCallback(this, 0));
    UUID guid = ((UpdateInfoManager) this.consoleUpdateInfo).updateInfo.getGuid();
    LinkedHashMap linkedHashMap = new LinkedHashMap();
    // The traits are the same common properties as every tracked event, and they include UUID
    // because this branch needs a non-nil guid.
    addCommonProperties(linkedHashMap);
    NilUuid _this = NilUuid.INSTANCE;
    if (!Intrinsics.areEqual(guid,NilUuid.nilUuid)){
      String uuid = guid.toString();
      Intrinsics.checkNotNullExpressionValue(uuid, "uuid.toString()");
      Intrinsics.checkNotNullParameter(uuid, "userId");
      Intrinsics.checkNotNullParameter(linkedHashMap, "traits");
      identify(uuid, linkedHashMap);
      this.localSettings.setHasDeviceIdentifiedToAnalytics(true);
    }else {
      Logger logger = LoggerFactory.getLogger("Analytics");
      if (logger != null && logger.isInfoEnabled()) {
        logger.info("console UUID empty during identify user call");
      }
    }
  }

  /**
   * The argument must be a FunctionReference or the cast throws; its getName supplies the logged
   * text. The name is only looked up when info logging is on.
   */
  public final void logAnalyticsCall(KFunction kFunction) {
      Logger logger = LoggerFactory.getLogger("Analytics");
      if (logger != null && logger.isInfoEnabled()) {
          String name = ((FunctionReference) kFunction).getName();
          logger.info(Intrinsics.stringPlus(name, " analytic was called."));
      }
  }

  public void reportNoSuchDownload() {
    logAnalyticsCall(new NoSuchDownloadCallback(this, 0));
    // 4500000 ms is 75 minutes between two sends of this event; mask 4 gives an empty map.
    trackEventThrottled$default(this, "No such download", 4500000L, null, 4, null);
  }

  public void reportBackgroundUpdate() {
    logAnalyticsCall(new BackgroundUpdateCallback(this, 0));
    trackEvent$default(this, "Background Update Occurred", null, 2, null);
  }

  public void reportInstalledApps(String str, String str2) {
    logAnalyticsCall(new BootInstalledAppsCallback(this, 0));
    trackEvent("Installed apps and information", MapsKt.mutableMapOf(new Pair("InstalledApp", str), new Pair("AppLocation", str2)));
  }

  public void reportBrainboardFlash(boolean z, String str) {
    Intrinsics.checkNotNullParameter(str, "file");
    logAnalyticsCall(new BrainboardFlashCallback(this, 0));
    // With an empty url and message and a null attempt number, the map holds only automatic and
    // file before the common properties are added.
    trackFileEvent("Brainboard Flash Occurred", z, str, "", null, "");
  }

  public void reportUpdateDownloadFailed(String str, String str2) {
    Intrinsics.checkNotNullParameter(str, "url");
    logAnalyticsCall(new DownloadFailedCallback(this, 0));
    trackEvent("Update Download Failed", MapsKt.mutableMapOf(new Pair("url", str), new Pair("reason", str2)));
  }

  public void reportBrainboardRecoveryFailed(boolean z, String str, String str2, int i, String str3) {
    Intrinsics.checkNotNullParameter(str, "file");
    logAnalyticsCall(new FailedBrainboardRecoveryCallback(this));
    // The int is boxed here, so attemptedSoftwareNumber is always present for this event, unlike
    // the flash event.
    trackFileEvent("Failed Brainboard Recovery", z, str, str2, i, str3);
  }

  public void reportUpdateFailed(Pair pair, String str) {
    Intrinsics.checkNotNullParameter(str, "message");
    logAnalyticsCall(new DownloadFailedCallback(this, 1));
    // Keys are built from the pair's first value: a first value of "OS" gives "New OS" and "Old
    // OS", which the sorted map orders New before Old. The second value must be an
    // UpdateVersionResult or the cast throws.
    sendEvent("Failed Update", MapsKt.sortedMapOf(new Pair(Intrinsics.stringPlus("Old ", pair.getFirst()), ((UpdateVersionResult) pair.getSecond()).currentVersion), new Pair(Intrinsics.stringPlus("New ", pair.getFirst()), ((UpdateVersionResult) pair.getSecond()).newVersion)), str);
  }

  public void reportInvalidUpdateUrl(UpdateState updateState, String str) {
    Intrinsics.checkNotNullParameter(updateState, "updateType");
    Intrinsics.checkNotNullParameter(str, "url");
    logAnalyticsCall(new BrainboardFlashCallback(this, 1));
    trackEvent("Invalid Update Url", MapsKt.mutableMapOf(new Pair("update type", updateState), new Pair("url", str)));
  }

  public void reportNoBrainboard() {
    logAnalyticsCall(new IdentifyUserCallback(this, 2));
    // 86400000 ms is 24 hours, so at most one such event is sent per day.
    trackEventThrottled$default(this, "No brainboard is configured", 86400000L, null, 4, null);
  }

  public void reportUuidRegenerated(String str) {
    logAnalyticsCall(new RegeneratedUuidCallback(this, 0));
    // New UUID is whatever guid updateInfo holds at the moment of the call; the old one comes from
    // the caller.
    trackEvent("Regenerated device UUID", MapsKt.mutableMapOf(new Pair("Old UUID", str), new Pair("New UUID", ((UpdateInfoManager) this.consoleUpdateInfo).updateInfo.getGuid().toString())));
  }

  public void reportLogsSent() {
    logAnalyticsCall(new BlankLdVersionsCallback(this, 4));
    trackEvent$default(this, "Logs Sent From Eru", null, 2, null);
  }

  public void reportCleanupSkipped(String str) {
    Intrinsics.checkNotNullParameter(str, "version");
    logAnalyticsCall(new SkipUpdateCleanupCallback(this, 0));
    trackEvent("Skipped System Update Cleanup", MapsKt.mutableMapOf(new Pair("system update version", str)));
  }

  public void reportRecoverySuccess(boolean z, Enum recoveryType) {
    Intrinsics.checkNotNullParameter(recoveryType, "recoveryType");
    logAnalyticsCall(new BootInstalledAppsCallback(this, 1));
    Map pairsToMap = MapsKt.mutableMapOf(new Pair("Automatic", Boolean.valueOf(z)), new Pair("RecoveryType", recoveryType.name()));
    String str = "";
    if (!TextUtils.isEmpty(str)) {
      pairsToMap.put("Message", str);
    }
    trackEvent("Successful Brainboard Recovery", pairsToMap);
  }

  public void reportUpdateSuccess(Pair pair) {
    logAnalyticsCall(new RegeneratedUuidCallback(this, 1));
    // Uses the same keys as reportUpdateFailed, with an empty message.
    sendEvent("Successful Update", MapsKt.sortedMapOf(new Pair(Intrinsics.stringPlus("Old ", pair.getFirst()), ((UpdateVersionResult) pair.getSecond()).currentVersion), new Pair(Intrinsics.stringPlus("New ", pair.getFirst()), ((UpdateVersionResult) pair.getSecond()).newVersion)), "");
  }

  /**
   * Each key becomes "Update type: " + key in a TreeMap, so {"os": "2.1"} gives "Update type: os"
   * mapped to "2.1", and entries go out in key order. Keys and values must be Strings or the casts
   * throw.
   */
  public void reportUpdateTypes(Map map) {
    Intrinsics.checkNotNullParameter(map, "updates");
    logAnalyticsCall(new SuccessfulUpdateCallback(this));
    SortedMap sortedMap = new TreeMap();
    for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
      String key = (String) entry.getKey();
      String value = (String) entry.getValue();
      String stringPlus = Intrinsics.stringPlus("Update type: ", key);
      ((TreeMap) sortedMap).put(stringPlus, value);
    }
    sendEvent("Successful Update Types and Versions", sortedMap, "");
  }

  /**
   * The caller's map is changed in place: the common properties are added to it, and track
   * receives that same map, so the map passed in must be mutable.
   */
  public final void trackEvent(String str, Map map) {
    Intrinsics.checkNotNullParameter(str, "eventName");
    Intrinsics.checkNotNullParameter(map, "properties");
    addCommonProperties(map);
    track(str, map);
  }

  /**
   * automatic and file are always set; url and message are added only when non-empty, and
   * attemptedSoftwareNumber only when not null.
   */
  public final void trackFileEvent(String str, boolean z, String str2, String str3, Integer num, String str4) {
    Intrinsics.checkNotNullParameter(str, "eventName");
    Intrinsics.checkNotNullParameter(str2, "file");
    Intrinsics.checkNotNullParameter(str3, "url");
    Intrinsics.checkNotNullParameter(str4, "message");
    Map pairsToMap = MapsKt.mutableMapOf(new Pair("automatic", Boolean.valueOf(z)), new Pair("file", str2));
    if (!TextUtils.isEmpty(str3)) {
      pairsToMap.put("url", str3);
    }
    if (num != null) {
      pairsToMap.put("attemptedSoftwareNumber", num);
    }
    if (!TextUtils.isEmpty(str4)) {
      pairsToMap.put("message", str4);
    }
    trackEvent(str, pairsToMap);
  }

  // Reports the update event from the global scope.
  public final void sendEvent(String str, SortedMap map, String str2) {
    Intrinsics.checkNotNullParameter(str, "eventName");
    Intrinsics.checkNotNullParameter(map, "updates");
    Intrinsics.checkNotNullParameter(str2, "message");
    // launch returns at once, so the event is posted later on the global scope, apart from this
    // reporter's lifetime, and failures inside it do not reach the caller.
    BuildersKt.launch(GlobalScope.INSTANCE, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new PostUpdateEventAction(this, map, str2, str, null));
  }

  /** The hex SHA-256 of the user's email, so the address itself is never sent. */
  public static String hashEmail(String email) {
    try {
      StringBuilder hex = new StringBuilder();
      // Each of the 32 digest bytes is written as two lowercase hex digits with %02x (a byte of -1
      // becomes ff), which gives a 64-character string. A null email throws NullPointerException
      // at getBytes.
      for (byte b : MessageDigest.getInstance("SHA-256").digest(email.getBytes(StandardCharsets.UTF_8))) {
        hex.append(String.format("%02x", b));
      }
      return hex.toString();
    } catch (java.security.NoSuchAlgorithmException e) {
      // Every Java platform must provide SHA-256, so this branch is not expected to run in
      // practice.
      throw new IllegalStateException(e);
    }
  }

  /** Runs an analytics callback now. */
  public final void post(Function0 callback) {
    // The callback runs synchronously on the calling thread; nothing is queued.
    callback.invoke();
  }

  /**
   * The message is written to the Analytics logger at info level, and only when that level is
   * enabled.
   */
  public final void logMessage(String message) {
    Logger logger = LoggerFactory.getLogger("Analytics");
    if (logger != null && logger.isInfoEnabled()) {
      logger.info(message);
    }
  }

  // Events that were sent only from the callbacks.
  public void reportSecretSettingsEntered() { new BackgroundUpdateCallback(this, 2).invoke(); }
  public void reportExitedPrivilegedMode() { new BackgroundUpdateCallback(this, 1).invoke(); }
  public void reportBlankLdVersions() { new BlankLdVersionsCallback(this, 0).invoke(); }
  public void reportWolfReinstalledAfterCrashLoop() { new BlankLdVersionsCallback(this, 1).invoke(); }
  public void reportManualUpdateCheck() { new BlankLdVersionsCallback(this, 2).invoke(); }
  public void reportReinstallLauncherRequested() { new BlankLdVersionsCallback(this, 3).invoke(); }
  public void reportDevFileOnBoot() { new IdentifyUserCallback(this, 1).invoke(); }
  public void reportReinstallWolfRequested() { new IdentifyUserCallback(this, 3).invoke(); }
  public void reportEnteredPrivilegedMode() { new NoSuchDownloadCallback(this, 1).invoke(); }
  public void reportGenericUsbUpdate() { new NoSuchDownloadCallback(this, 2).invoke(); }
  public void reportPrivilegedModeDialogOpened() { new NoSuchDownloadCallback(this, 3).invoke(); }
  public void reportResetEruRequested() { new NoSuchDownloadCallback(this, 4).invoke(); }
}
