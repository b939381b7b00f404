package analytics2;

import android.content.Context;

import com.solmelia.eru.ipc.clients.GetConsoleInfo;
import com.solmelia.eru.services.LocalSettings;

import app.config.ProdEnvironment;
import intrinsics.KotlinIntrinsics;
import platform.DeviceInfoSource;
import platform.DispatcherProvider;
import updatecheck.ConsoleUpdateInfo;
import updatecheck.PlatformVersionProvider;

/**
 * Builds the reporter with a ProdEnvironment. Java requires super to run first, so the null checks
 * below run only after the base constructor has already used the arguments.
 */
public final class TestAnalyticsReporter extends AnalyticsReporter {
  public TestAnalyticsReporter(Context context, ProdEnvironment prodEnvironment, LocalSettings localSettings, GetConsoleInfo getConsoleInfo, DeviceInfoSource deviceInfoSource, ConsoleUpdateInfo consoleUpdateInfo, PlatformVersionProvider platformVersionProvider, DispatcherProvider dispatcherProvider) {
    super(context, prodEnvironment, localSettings, getConsoleInfo, deviceInfoSource, consoleUpdateInfo, platformVersionProvider, dispatcherProvider);
    KotlinIntrinsics.checkNotNullParameter(context, "context");
    KotlinIntrinsics.checkNotNullParameter(prodEnvironment, "environment");
    KotlinIntrinsics.checkNotNullParameter(localSettings, "localSettings");
    KotlinIntrinsics.checkNotNullParameter(getConsoleInfo, "getConsoleInfo");
    KotlinIntrinsics.checkNotNullParameter(deviceInfoSource, "deviceInfo");
    KotlinIntrinsics.checkNotNullParameter(consoleUpdateInfo, "consoleUpdateInfo");
    KotlinIntrinsics.checkNotNullParameter(platformVersionProvider, "platformCurrentVersion");
    KotlinIntrinsics.checkNotNullParameter(dispatcherProvider, "dispatcher");
  }
}
