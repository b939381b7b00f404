/*
 * Builds the application's Koin dependency graph and does one-time process setup. The scopeLazy
 * block fills the initially empty rootScope module with its bindings: Android system services, USB
 * and firmware flashing, console IPC clients, update checking and installing, support and upload
 * services, analytics reporters and the screens' view models. Several bindings are factories that
 * pick an implementation each time they are resolved, based on the shared LocalSettings
 * test-server flag, the attached USB board or the A/B update capability. onCreate runs its setup
 * once per process, starts Koin, and in non-debug builds routes logged exceptions to crash
 * reporting.
 */
package com.solmelia.eru.app

import android.app.AlarmManager
import android.app.AppOpsManager
import android.app.Application
import android.app.DownloadManager
import android.content.Context
import android.hardware.usb.UsbManager
import android.net.wifi.WifiManager
import android.os.storage.StorageManager
import android.view.WindowManager
import analytics2.AnalyticsReporter
import analytics2.TestAnalyticsReporter
import analytics2.RecoveryCallbacks
import analytics2.ProdAnalyticsReporter
import app.console.GetConsoleInfoImpl
import app.core.DeviceBuildInfo
import app.core.DeviceInfoSource
import app.core.DispatcherImpl
import app.core.DispatcherProvider
import app.config.ProdEnvironment
import app.config.TestEnvironment
import app.di.AppStartup
import ch.qos.logback.classic.PatternLayout
import app.console.GetConsoleStateImpl
import app.console.TvTunerModelNumberClient
import app.console.UserInfoClient
import com.solmelia.eru.ipc.EruIpcMethodHandler
import com.solmelia.eru.ipc.clients.GetConsoleInfo
import com.solmelia.eru.ipc.clients.GetConsoleState
import com.solmelia.eru.ipc.clients.GetTVTunerVersion
import com.solmelia.eru.ipc.clients.GetTvTunerModelNumber
import com.solmelia.eru.ipc.clients.GetUserInfo
import com.solmelia.eru.privileged.PrivilegedCommands
import com.solmelia.eru.privileged.PrivilegedCommandsImpl
import app.sysupdate.SystemUpdateInstaller
import com.solmelia.eru.services.AdbLogService
import com.solmelia.eru.services.AdbLogServiceImpl
import com.solmelia.eru.services.BrainBoardUpdateFileServiceImpl
import com.solmelia.eru.services.BrainboardUpdateFileService
import com.solmelia.eru.services.BuildInfo
import com.solmelia.eru.services.BuildInfoImpl
import com.solmelia.eru.services.DisplayMetricsService
import com.solmelia.eru.services.DisplayMetricsServiceImpl
import com.solmelia.eru.services.PrivilegedModeService
import com.solmelia.eru.services.PrivilegedModeServiceImpl
import com.solmelia.eru.services.TabletConfigurationService
import com.solmelia.eru.services.TimerService
import com.solmelia.eru.services.ToastService
import com.solmelia.eru.services.ToastServiceImpl
import com.solmelia.eru.services.TvTunerService
import com.solmelia.eru.services.TvTunerServiceImpl
import com.solmelia.eru.services.updates.OSPatch
import com.solmelia.eru.services.updates.OSPatchImpl
import com.solmelia.eru.services.updates.UpdateErrorService
import com.solmelia.eru.services.updates.UpdateErrorServiceImpl
import installer.UpdateInstaller
import com.solmelia.eru.services.UsbStickService
import com.solmelia.eru.services.ConsoleHelpService
import com.solmelia.eru.services.ConsoleHelpServiceImpl
import com.solmelia.eru.services.RayGunService
import com.solmelia.eru.services.RayGunServiceImpl
import com.solmelia.eru.services.ResetEru
import com.solmelia.eru.services.SendLogService
import com.solmelia.eru.services.SendLogServiceImpl
import com.solmelia.eru.services.UpdateAvailableCheckService
import com.solmelia.eru.services.aws.S3FileService
import com.solmelia.eru.services.aws.S3FileServiceImpl
import com.solmelia.eru.services.jira.JiraService
import com.solmelia.eru.services.jira.JiraServiceImpl
import com.solmelia.eru.services.raygun.RaygunCrashLogUploadService
import com.solmelia.eru.services.raygun.RaygunCrashLogUploadServiceImpl
import com.solmelia.eru.services.updates.CollectiveUpdateService
import com.solmelia.eru.services.updates.legacy.LegacyUpdatingConverter
import com.solmelia.eru.services.updates.legacy.LegacyUpdatingConverterImpl
import com.solmelia.eru.services.updates.reinstall.ReinstallApp
import com.solmelia.eru.services.updates.reinstall.ReinstallAppImpl
import com.solmelia.eru.services.zendesk.ZenDeskServiceImpl
import com.solmelia.eru.services.zendesk.ZendeskService
import upload.S3UploadApi
import com.solmelia.eru.services.UsbStickServiceImpl
import com.solmelia.eru.services.updates.install.UpdateInstallFactory
import com.solmelia.eru.services.updates.install.UpdateInstallFactoryImpl
import com.solmelia.eru.services.IsDebugImpl
import com.solmelia.eru.services.LocalSettings
import com.solmelia.eru.services.LocalSettingsImpl
import com.solmelia.logger.UpTimeConverter
import com.solmelia.shire.ipc.IpcMethodHandler
import com.jakewharton.threetenabp.AndroidThreeTen
import environment.BaseEnvironment
import app.util.AppContextHolder
import firmware.BrainboardFlasher
import firmware.BrainboardFlasher2
import firmware.FirmwareUpdater
import usb.UsbDeviceConnector
import usb.UsbManager2
import usb.isClaimable
import usb.isConsole
import app.core.ApiEnvironmentController
import app.core.ApiSelector
import app.deviceadmin.DeviceInfoProvider
import com.solmelia.shire.update.UpdateListener
import com.solmelia.shire.update.UpdateManifestImpl
import gateway.client.ApiService
import gateway.client.GatewayClient
import updatecheck.FeatureFlagService
import updatecheck.FeatureFlagSource
import updatecheck.PlatformVersionProvider
import updatecheck.UpdateCheck
import updatecheck.UpdateChecker
import updatecheck.ConsoleUpdateInfo
import updatecheck.UpdateInfoManager
import java.util.concurrent.atomic.AtomicBoolean
import logging.LoggerFactory as Logging
import org.slf4j.Logger
import analytics2.RecoveryCallbacks as AnalyticsClient
import app.di.ExceptionLogger
import org.koin.core.context.startKoin
import org.koin.core.module.Module
import org.koin.dsl.module
import org.koin.core.definition.Definition
import app.di.ServiceDefinition
import updaterepo.FallbackUpdateRepo
import timezone.TimeZoneService
import com.solmelia.eru.viewmodel.CsHelpViewModel
import com.solmelia.eru.viewmodel.MainViewModel
import com.solmelia.eru.viewmodel.PrivilegedModeViewModel
import com.solmelia.eru.viewmodel.RecoveryViewModel
import com.solmelia.eru.viewmodel.SecretViewModel
import com.solmelia.eru.viewmodel.UpdateViewModel
import com.solmelia.eru.viewmodel.UsbViewModel

open class App : Application() {

    /**
     * IsDebugFactory is itself a function object, so it serves directly as the lazy initializer.
     * The default synchronized lazy creates one IsDebugImpl per App instance, on first access.
     */
    private val isDebugLazy: Lazy<IsDebugImpl> = lazy(IsDebugFactory)
    /**
     * Open so a subclass can supply a different IsDebugImpl. Both scopeLazy and onCreate read this
     * getter, so an override affects the test-server default and whether crash reporting is set
     * up.
     */
    open val isDebug: IsDebugImpl get() = isDebugLazy.value

    /**
     * The module starts empty from ModuleDeclaration. Its definitions exist only once scopeLazy
     * has been evaluated, so resolving anything from it before then finds no binding.
     */
    val rootScope: Module = module(moduleDeclaration = ModuleDeclaration)

    /** A definition whose body is app.di.ServiceDefinition's case [kind]. */
    @Suppress("UNCHECKED_CAST")
    private fun <T> serviceDefinition(kind: Int): Definition<T> = { ServiceDefinition(kind, this@App)(this, it) as T }

    // Fills the module with all definitions the first time it is needed
    @JvmField
    val scopeLazy = lazy {
        // Created directly rather than through Koin. The same instance is registered as the
        // LocalSettings single and captured by the AnalyticsReporter factory, so both read one
        // flag.
        val localSettings = LocalSettingsImpl(this)
        // In debug builds, every evaluation of this block turns the test server on before any
        // environment or reporter is chosen.
        if (isDebug.get()) {
            localSettings.isTestServer = true
        }

        rootScope.single { getSystemService(Context.WIFI_SERVICE) as WifiManager }
        rootScope.single { getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager }
        rootScope.single { getSystemService(Context.USB_SERVICE) as UsbManager }
        rootScope.single { getSystemService(Context.ALARM_SERVICE) as AlarmManager }
        rootScope.single { getSystemService(Context.WINDOW_SERVICE) as WindowManager }
        rootScope.single { getSystemService(Context.STORAGE_SERVICE) as StorageManager }
        // A factory, unlike the system services above it, so getSystemService is called again on
        // each request.
        rootScope.factory { getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager }
        rootScope.single<LocalSettings> { localSettings }
        // Registers the App's own lazily created IsDebugImpl, so injected users and App share one
        // instance.
        rootScope.single { isDebug }
        // Bodies of ServiceDefinitionDispatcher case 9 and CoreModule case 1 (those bags are left out of the build)
        rootScope.single<DispatcherProvider> { DispatcherImpl() }
        rootScope.single<DeviceInfoSource> { DeviceBuildInfo() }
        // The main board on USB: the connector, both flashers, and the one that fits the
        // board attached now (ServiceDefinitionDispatcher case 5: FitPro2 when it is a FitPro2 board)
        rootScope.single<UsbManager2> { UsbDeviceConnector(get(), get()) }
        rootScope.factory { BrainboardFlasher(get(), get()) }
        rootScope.factory { BrainboardFlasher2(get(), get(), get()) }
        rootScope.factory<FirmwareUpdater> {
            // Decided at resolution time from the USB devices attached now. If no device satisfies
            // isConsole, board is null and the older BrainboardFlasher is returned. The same
            // happens when a console board is present but not claimable.
            val board = get<UsbManager>().deviceList.values.firstOrNull { it.isConsole() }
            if (board != null && board.isClaimable) get<BrainboardFlasher2>() else get<BrainboardFlasher>()
        }
        // The console app over IPC: the clients, and the methods this app serves it
        rootScope.single<GetConsoleInfo> { GetConsoleInfoImpl(get(), get()) }
        rootScope.single<GetConsoleState> { GetConsoleStateImpl(get()) }
        rootScope.single<GetUserInfo> { UserInfoClient(get(), get()) }
        rootScope.single<GetTvTunerModelNumber> { TvTunerModelNumberClient(get()) }
        // ServiceDefinition kind 1
        rootScope.single<GetTVTunerVersion>(definition = serviceDefinition(1))
        rootScope.single<IpcMethodHandler> { EruIpcMethodHandler() }
        rootScope.single { TimeZoneService(get()) }
        rootScope.single<PrivilegedCommands> { PrivilegedCommandsImpl(this@App) }
        // UpdateModule case 0 and DefinitionLambda case 0
        rootScope.single { ProdEnvironment() }
        rootScope.single { TestEnvironment() }
        // The update check. The environment in use follows the test-server setting, like
        // the analytics reporter in SettingsDefinition case 0.
        rootScope.factory<BaseEnvironment> { if (get<LocalSettings>().isTestServer) get<TestEnvironment>() else get<ProdEnvironment>() }
        // DefinitionLambda case 4: isNavilink and useProxy false (the 12 there was the $default mask)
        rootScope.single<ApiService> { GatewayClient(get(), get(), false, false) }
        // DefinitionLambda case 2
        rootScope.single<PlatformVersionProvider> { DeviceInfoProvider(get(), get(), get(), get(), get()) }
        // ServiceDefinition case 4
        rootScope.single<FeatureFlagSource>(definition = serviceDefinition(4))
        // The network callback, the bounce and FitPro receivers inject the service itself
        rootScope.factory { get<FeatureFlagSource>() as FeatureFlagService }
        // UpdateModule cases 4 and 7, CoreModule cases 5 and 4
        rootScope.single<UpdateListener> { UpdateManifestImpl(get(), get()) }
        rootScope.single<BrainboardUpdateFileService> { BrainBoardUpdateFileServiceImpl(get()) }
        rootScope.single<UpdateCheck> { UpdateChecker(get(), get(), get(), get(), get(), get()) }
        // A factory, so each injection builds a new ApiEnvironmentController over the shared
        // singletons it receives.
        rootScope.factory<ApiSelector> { ApiEnvironmentController(get(), get(), get(), get(), get(), get()) }
        // The services: bodies of ServiceDefinition, CoreModule and ServiceDefinitionDispatcher
        rootScope.single<BuildInfo> { BuildInfoImpl() }
        rootScope.single<AdbLogService> { AdbLogServiceImpl() }
        rootScope.single { TimerService() }
        rootScope.single<ToastService> { ToastServiceImpl(this@App) }
        rootScope.single<DisplayMetricsService> { DisplayMetricsServiceImpl(get()) }
        rootScope.single<TabletConfigurationService>(definition = serviceDefinition(3))
        rootScope.single<PrivilegedModeService> { PrivilegedModeServiceImpl(get(), this@App) }
        rootScope.single<UpdateErrorService> { UpdateErrorServiceImpl(get()) }
        rootScope.single<OSPatch> { OSPatchImpl(this@App, get()) }
        rootScope.single<TvTunerService> { TvTunerServiceImpl(get(), this@App) }
        // ServiceDefinition kinds 8 and 9, CoreModule case 6: A/B consoles update through update_engine
        rootScope.single<FallbackUpdateRepo>(definition = serviceDefinition(8))
        rootScope.single<SystemUpdateInstaller>(definition = serviceDefinition(9))
        // hasABUpdateEnabled is asked on each resolution. A true answer selects the kind-9
        // SystemUpdateInstaller, a false answer the kind-8 FallbackUpdateRepo, and both of those
        // are singles.
        rootScope.factory<UpdateInstaller> { if (get<PrivilegedCommands>().hasABUpdateEnabled()) get<SystemUpdateInstaller>() else get<FallbackUpdateRepo>() }
        // The PackageInstaller comes from this App's packageManager when the single is first
        // built.
        rootScope.single<UpdateInstallFactory> { UpdateInstallFactoryImpl(this@App, packageManager.packageInstaller, get(), get(), get(), get()) }
        rootScope.single<UsbStickService> { UsbStickServiceImpl(get()) }
        // The rest of the services. CoreModule: ConsoleHelpServiceImpl, JiraServiceImpl,
        // RaygunCrashLogUploadServiceImpl; UpdateModule: ZenDeskServiceImpl; DefinitionLambda:
        // LegacyUpdatingConverterImpl, RayGunServiceImpl (the GatewayClient's reporter);
        // ServiceDefinitionDispatcher: S3FileServiceImpl with its upload (TransferConfig there),
        // SendLogServiceImpl; ServiceDefinition kinds 5-7: UpdateAvailableCheckServiceImpl,
        // CollectiveUpdateServiceImpl, ResetEruImpl. ReinstallAppImpl takes what its constructor names.
        rootScope.single<ConsoleHelpService> { ConsoleHelpServiceImpl(get(), get(), get(), this@App) }
        rootScope.single<JiraService> { JiraServiceImpl(get()) }
        rootScope.single<ZendeskService> { ZenDeskServiceImpl(get()) }
        rootScope.single { S3UploadApi() }
        rootScope.single<S3FileService> { S3FileServiceImpl(get(), get(), get(), get()) }
        rootScope.single<RaygunCrashLogUploadService> { RaygunCrashLogUploadServiceImpl(get(), get(), get()) }
        rootScope.single<RayGunService> { RayGunServiceImpl(get(), get(), get(), get(), this@App) }
        rootScope.single<SendLogService> { SendLogServiceImpl(get(), get(), get(), get(), get(), get(), get(), get(), get(), this@App) }
        rootScope.single<LegacyUpdatingConverter> { LegacyUpdatingConverterImpl(get(), get(), get()) }
        rootScope.single<UpdateAvailableCheckService>(definition = serviceDefinition(5))
        rootScope.single<CollectiveUpdateService>(definition = serviceDefinition(6))
        rootScope.single<ResetEru>(definition = serviceDefinition(7))
        rootScope.single<ReinstallApp> { ReinstallAppImpl(get(), get(), get(), get(), this@App) }
        // FileErrorHandler case 0: checked on each request, so a test-server switch takes effect
        // the next time the environment is resolved

        // Analytics. The console client that reports the brainboard's versions
        // ServiceDefinitionDispatcher case 4
        rootScope.single<ConsoleUpdateInfo> { UpdateInfoManager() }
        // CoreModule index 3 and ServiceDefinitionDispatcher case 2: the reporters' names are
        // swapped relative to the environment they take, and the choice below compensates
        rootScope.single { TestAnalyticsReporter(get(), get(), get(), get(), get(), get(), get(), get()) }
        rootScope.single { ProdAnalyticsReporter(get(), get(), get(), get(), get(), get(), get(), get()) }
        // SettingsDefinition case 0: the test server maps to TestAnalyticsReporter (which takes
        // the TestEnvironment), production to ProdAnalyticsReporter
        rootScope.factory<AnalyticsReporter> {
            // Reads the captured localSettings rather than resolving it. This is the same object
            // as the LocalSettings single, so it matches the BaseEnvironment choice. Each reporter
            // is a single, so at most one of each is ever built.
            if (localSettings.isTestServer) get<TestAnalyticsReporter>() else get<ProdAnalyticsReporter>()
        }
        // ServiceDefinitionDispatcher case 3: what the reporter's users inject
        rootScope.factory<RecoveryCallbacks> { get<AnalyticsReporter>() }

        // The screens' view models, a new one for each screen (BaseActivity keeps it in
        // the activity's ViewModelStore). ServiceDefinition kinds 12-14 for Secret, Recovery and
        // CsHelp (their RecoveryCallbacks is the analytics reporter); the others by constructor.
        rootScope.factory { MainViewModel(get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), this@App) }
        rootScope.factory { UpdateViewModel(get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), this@App) }
        rootScope.factory { UsbViewModel(get(), get(), get(), get(), this@App, get(), get(), get(), get(), get(), get(), get(), get(), this@App) }
        rootScope.factory { PrivilegedModeViewModel(get(), get(), get(), get(), get(), this@App) }
        rootScope.factory<SecretViewModel>(definition = serviceDefinition(12))
        rootScope.factory<RecoveryViewModel>(definition = serviceDefinition(13))
        rootScope.factory<CsHelpViewModel>(definition = serviceDefinition(14))

        // The lazy's value is the now-filled module. The block runs only once per App instance, so
        // the definitions are registered once.
        rootScope
    }

    override fun onCreate() {
        super.onCreate()

        // getAndSet flips the flag atomically and returns its old value. Only the first onCreate
        // in the process sees false and runs the setup, even if another App instance is created.
        if(!initialized.getAndSet(true)) {
            AppContextHolder.appContext = this
            AppContextHolder.context = this

            // Makes the "uptime" conversion word available to logback patterns
            PatternLayout.defaultConverterMap["uptime"] = UpTimeConverter::class.java.name

            // Loads the ThreeTen time-zone data before any later code uses java.time-style zone
            // lookups.
            AndroidThreeTen.init(this)

            // Koin allows only one started global context per process, which the guard above keeps
            // to a single call. The returned KoinApplication is used below to resolve services
            // directly.
            val koinApplication = startKoin(AppStartup(this))
            // Crash reporting is set up only when IsDebugImpl reports a non-debug build.
            if (!isDebug.get()) {
                val logger: Logger? = Logging.logger("DeviceAdmin")
                // The logger's declared type is nullable, so the info line is skipped when no
                // logger is returned or INFO is disabled.
                if (logger != null && logger.isInfoEnabled) {
                    logger.info("Setting up Raygun")
                }

                val rayGunService: RayGunService = koinApplication.koin.get()
                // Resolves through the RecoveryCallbacks factory. This yields the Test or Prod
                // analytics reporter according to the test-server flag at this moment, and that
                // reporter is captured by the ExceptionLogger for the rest of the process.
                val analyticsClient: AnalyticsClient = koinApplication.koin.get()

                // rayGunService is initialized before the ExceptionLogger holding it is registered
                // with Logging.
                rayGunService.initialize()
                Logging.addCallback(ExceptionLogger(analyticsClient, rayGunService))
            }
        }
    }

    companion object {
        /**
         * Lives in the companion, so it is shared by all App instances in the process and is never
         * reset.
         */
        private val initialized = AtomicBoolean()
    }
}
