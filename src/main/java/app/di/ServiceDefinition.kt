/*
 * Builds the objects that a Koin scope hands out, choosing which one by an integer kind fixed at
 * construction. Koin calls invoke with the resolving scope. Each case either fetches an Android
 * system service from the App, or constructs a class whose arguments are looked up in that same
 * scope by class and finished with the App. Kinds without a case return app.isDebug instead of a
 * service.
 */
package app.di

import android.app.AlarmManager
import android.app.AppOpsManager
import android.app.DownloadManager
import android.content.Context
import android.net.wifi.WifiManager
import android.os.storage.StorageManager
import android.view.WindowManager

import app.console.GetTvTunerVersionImpl

import com.solmelia.eru.app.App
import com.solmelia.eru.ipc.clients.GetConsoleInfo
import com.solmelia.eru.privileged.PrivilegedCommands
import com.solmelia.eru.services.AdbLogService
import com.solmelia.eru.services.BrainboardUpdateFileService
import com.solmelia.eru.services.BuildInfo
import com.solmelia.eru.services.ConsoleHelpService
import com.solmelia.eru.services.LocalSettings
import com.solmelia.eru.services.ResetEru
import com.solmelia.eru.services.ResetEruImpl
import com.solmelia.eru.services.SendLogService
import com.solmelia.eru.services.TabletConfigurationService
import com.solmelia.eru.services.TabletConfigurationServiceImpl
import com.solmelia.eru.services.TimerService
import com.solmelia.eru.services.ToastService
import com.solmelia.eru.services.TvTunerService
import com.solmelia.eru.services.UpdateAvailableCheckService
import com.solmelia.eru.services.UpdateAvailableCheckServiceImpl
import com.solmelia.eru.services.updates.CollectiveUpdateServiceImpl
import com.solmelia.eru.services.updates.OSPatch
import com.solmelia.eru.services.updates.UpdateErrorService
import com.solmelia.eru.services.updates.install.UpdateInstallFactory
import com.solmelia.eru.services.updates.reinstall.ReinstallApp
import com.solmelia.eru.viewmodel.CsHelpViewModel
import com.solmelia.eru.viewmodel.RecoveryViewModel
import com.solmelia.eru.viewmodel.SecretViewModel

import analytics2.RecoveryCallbacks
import app.core.ApiSelector
import app.core.DeviceInfoSource
import app.core.DispatcherProvider
import app.sysupdate.SystemUpdateInstaller
import com.solmelia.shire.update.UpdateListener
import firmware.FirmwareUpdater
import gateway.client.ApiService
import updaterepo.FallbackUpdateRepo
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import updatecheck.ConsoleUpdateInfo
import updatecheck.FeatureFlagService
import updatecheck.FeatureFlagSource
import updatecheck.PlatformVersionProvider
import updatecheck.UpdateCheck
import usb.UsbManager2

/**
 * kind selects the branch in invoke. app supplies the system services and is the last constructor
 * argument of most built classes. Implementing Function2<Scope, ParametersHolder, Any> lets an
 * instance stand wherever Koin takes a definition lambda.
 */
class ServiceDefinition(
    val kind: Int,
    val app: App
) : Function2<Scope, ParametersHolder, Any> {

    /**
     * parameters is never read, so values passed at injection time are ignored. Each scope.get
     * passes a null qualifier and null parameters, so it resolves the default definition for that
     * class. If no definition exists, Koin throws and nothing is built. Arguments resolve left to
     * right in constructor order.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): Any {
        return when (kind) {
            // getSystemService can return null, and the non-null cast then throws instead of
            // yielding null; cases 2, 10, 11 and 15 behave the same way.
            0 -> app.getSystemService(Context.WIFI_SERVICE) as WifiManager
            // Resolving this kind first resolves TvTunerService, so a definition for it must be in
            // the scope.
            1 -> GetTvTunerVersionImpl(
                app,
                scope.get(TvTunerService::class, null, null)
            )
            2 -> app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            // LocalSettings, PrivilegedCommands, RecoveryCallbacks and UsbManager2 are also
            // requested by cases 4, 13 and 14. Whether they share one instance depends on how
            // those classes are registered.
            3 -> TabletConfigurationServiceImpl(
                scope.get(LocalSettings::class, null, null),
                scope.get(PrivilegedCommands::class, null, null),
                scope.get(BuildInfo::class, null, null),
                scope.get(RecoveryCallbacks::class, null, null),
                scope.get(UsbManager2::class, null, null),
                app
            )
            // Eight arguments are passed by position, so reordering these lookups changes which
            // value lands in which constructor parameter.
            4 -> FeatureFlagService(
                scope.get(ConsoleUpdateInfo::class, null, null),
                scope.get(DeviceInfoSource::class, null, null),
                scope.get(LocalSettings::class, null, null),
                scope.get(PlatformVersionProvider::class, null, null),
                scope.get(RecoveryCallbacks::class, null, null),
                scope.get(PrivilegedCommands::class, null, null),
                scope.get(UsbManager2::class, null, null),
                app
            )
            // Eleven scoped lookups plus the App; UpdateErrorService and FeatureFlagSource must
            // both be defined before this kind can resolve.
            5 -> UpdateAvailableCheckServiceImpl(
                scope.get(LocalSettings::class, null, null),
                scope.get(ApiService::class, null, null),
                scope.get(RecoveryCallbacks::class, null, null),
                scope.get(TvTunerService::class, null, null),
                scope.get(BrainboardUpdateFileService::class, null, null),
                scope.get(ConsoleUpdateInfo::class, null, null),
                scope.get(UpdateCheck::class, null, null),
                scope.get(DeviceInfoSource::class, null, null),
                scope.get(FeatureFlagSource::class, null, null),
                scope.get(UpdateErrorService::class, null, null),
                scope.get(PlatformVersionProvider::class, null, null),
                app
            )
            6 -> {
                // Thirteen lookups. DownloadManager is taken from the scope by class rather than
                // from app.getSystemService, so this case needs a DownloadManager definition to
                // resolve.
                CollectiveUpdateServiceImpl(
                    scope.get(UpdateListener::class, null, null),
                    scope.get(OSPatch::class, null, null),
                    scope.get(LocalSettings::class, null, null),
                    scope.get(RecoveryCallbacks::class, null, null),
                    scope.get(PlatformVersionProvider::class, null, null),
                    scope.get(DownloadManager::class, null, null),
                    scope.get(PrivilegedCommands::class, null, null),
                    scope.get(UpdateErrorService::class, null, null),
                    scope.get(UpdateInstallFactory::class, null, null),
                    scope.get(FeatureFlagSource::class, null, null),
                    scope.get(SendLogService::class, null, null),
                    scope.get(ConsoleUpdateInfo::class, null, null),
                    scope.get(DispatcherProvider::class, null, null),
                    app
                )
            }
            // Receives whatever the scope binds to the ConsoleHelpService and
            // UpdateAvailableCheckService types, so it works through those interfaces rather than
            // specific implementations.
            7 -> ResetEruImpl(
                scope.get(LocalSettings::class, null, null),
                scope.get(PlatformVersionProvider::class, null, null),
                scope.get(DownloadManager::class, null, null),
                scope.get(UpdateInstallFactory::class, null, null),
                scope.get(ConsoleHelpService::class, null, null),
                scope.get(UpdateAvailableCheckService::class, null, null),
                app
            )
            // Cases 8 and 9 need only the App and make no scope lookups, so a missing definition
            // cannot stop them.
            8 -> FallbackUpdateRepo(app)
            9 -> SystemUpdateInstaller(app)
            10 -> app.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            11 -> app.getSystemService(Context.STORAGE_SERVICE) as StorageManager
            // RecoveryCallbacks is requested in the fifth and eleventh positions. Both get what
            // the scope returns for that class, which is one object only if it is registered as a
            // single.
            12 -> SecretViewModel(
                scope.get(LocalSettings::class, null, null),
                scope.get(ApiSelector::class, null, null),
                scope.get(GetConsoleInfo::class, null, null),
                scope.get(FeatureFlagSource::class, null, null),
                scope.get(RecoveryCallbacks::class, null, null),
                scope.get(UpdateAvailableCheckService::class, null, null),
                scope.get(AdbLogService::class, null, null),
                scope.get(TimerService::class, null, null),
                scope.get(PlatformVersionProvider::class, null, null),
                scope.get(DispatcherProvider::class, null, null),
                scope.get(RecoveryCallbacks::class, null, null),
                app
            )
            // RecoveryCallbacks is requested again, in the first and fourth positions, through two
            // independent scope.get calls.
            13 -> RecoveryViewModel(
                scope.get(RecoveryCallbacks::class, null, null),
                scope.get(LocalSettings::class, null, null),
                scope.get(PrivilegedCommands::class, null, null),
                scope.get(RecoveryCallbacks::class, null, null),
                scope.get(UpdateListener::class, null, null),
                scope.get(FirmwareUpdater::class, null, null),
                scope.get(UsbManager2::class, null, null),
                scope.get(DownloadManager::class, null, null),
                scope.get(BrainboardUpdateFileService::class, null, null),
                scope.get(UpdateAvailableCheckService::class, null, null),
                scope.get(DispatcherProvider::class, null, null),
                app
            )
            // The longest list here, with fourteen lookups. AlarmManager, like DownloadManager,
            // comes from the scope by class and not from getSystemService.
            14 -> CsHelpViewModel(
                scope.get(LocalSettings::class, null, null),
                scope.get(PrivilegedCommands::class, null, null),
                scope.get(ReinstallApp::class, null, null),
                scope.get(ResetEru::class, null, null),
                scope.get(RecoveryCallbacks::class, null, null),
                scope.get(TabletConfigurationService::class, null, null),
                scope.get(UsbManager2::class, null, null),
                scope.get(SendLogService::class, null, null),
                scope.get(TvTunerService::class, null, null),
                scope.get(FeatureFlagSource::class, null, null),
                scope.get(PlatformVersionProvider::class, null, null),
                scope.get(ToastService::class, null, null),
                scope.get(DispatcherProvider::class, null, null),
                scope.get(AlarmManager::class, null, null),
                app
            )
            // Any kind outside 0 to 15 falls to the else branch, which returns app.isDebug instead
            // of a service; for example, kind 16 yields that value.
            15 -> app.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            else -> app.isDebug
        }
    }
}
