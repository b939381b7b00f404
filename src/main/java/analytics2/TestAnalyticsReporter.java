/*
 * Test variant of the reporter: it passes a TestEnvironment to the shared base, which does all of
 * the reporting. The null checks run after super, so the base constructor has already received
 * every argument when they run. The Environment property sent with events still comes from the
 * LocalSettings test-server flag, not from this class.
 */
package analytics2;

import android.content.Context;

import com.solmelia.eru.ipc.clients.GetConsoleInfo;
import com.solmelia.eru.services.LocalSettings;

import app.config.TestEnvironment;
import kotlin.jvm.internal.Intrinsics;
import app.core.DeviceInfoSource;
import app.core.DispatcherProvider;
import updatecheck.ConsoleUpdateInfo;
import updatecheck.PlatformVersionProvider;

public final class TestAnalyticsReporter extends AnalyticsReporter {
  public TestAnalyticsReporter(Context context, TestEnvironment testEnvironment, LocalSettings localSettings, GetConsoleInfo getConsoleInfo, DeviceInfoSource deviceInfoSource, ConsoleUpdateInfo consoleUpdateInfo, PlatformVersionProvider platformVersionProvider, DispatcherProvider dispatcherProvider) {
    super(context, testEnvironment, localSettings, getConsoleInfo, deviceInfoSource, consoleUpdateInfo, platformVersionProvider, dispatcherProvider);
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(testEnvironment, "environment");
    Intrinsics.checkNotNullParameter(localSettings, "localSettings");
    Intrinsics.checkNotNullParameter(getConsoleInfo, "getConsoleInfo");
    Intrinsics.checkNotNullParameter(deviceInfoSource, "deviceInfo");
    Intrinsics.checkNotNullParameter(consoleUpdateInfo, "consoleUpdateInfo");
    Intrinsics.checkNotNullParameter(platformVersionProvider, "platformCurrentVersion");
    Intrinsics.checkNotNullParameter(dispatcherProvider, "dispatcher");
  }
}
