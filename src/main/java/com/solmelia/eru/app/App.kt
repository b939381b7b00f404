package com.solmelia.eru.app

import analytics.AnalyticsClient
import analytics.AnalyticsReporter
import analytics2.TestAnalyticsReporter
import android.app.AlarmManager
import android.app.AppOpsManager
import android.app.Application
import android.app.DownloadManager
import android.content.Context
import android.hardware.usb.UsbManager
import android.net.wifi.WifiManager
import android.os.storage.StorageManager
import android.view.WindowManager
import firmware.BrainboardFlasher
import firmware.BrainboardFlasher2
import firmware.FirmwareUpdater
import buildinfo.AppVersionInfo
import buildinfo.DeviceInfo
import ch.qos.logback.classic.PatternLayout
import com.solmelia.eru.ipc.clients.GetConsoleInfo
import com.solmelia.eru.ipc.clients.GetConsoleState
import com.solmelia.eru.ipc.clients.GetTVTunerVersion
import com.solmelia.eru.ipc.clients.GetTvTunerModelNumber
import com.solmelia.eru.ipc.clients.GetUserInfo
import com.solmelia.eru.privileged.PrivilegedCommands
import com.solmelia.eru.services.AdbLogService
import com.solmelia.eru.services.BrainboardUpdateFileService
import com.solmelia.eru.services.BuildInfo
import com.solmelia.eru.services.ConsoleHelpService
import com.solmelia.eru.services.DisplayMetricsService
import com.solmelia.eru.services.IsDebugImpl
import com.solmelia.eru.services.LocalSettings
import com.solmelia.eru.services.LocalSettingsImpl
import com.solmelia.eru.services.PrivilegedModeService
import com.solmelia.eru.services.RayGunService
import com.solmelia.eru.services.ResetEru
import com.solmelia.eru.services.SendLogService
import com.solmelia.eru.services.TabletConfigurationService
import com.solmelia.eru.services.TimerService
import com.solmelia.eru.services.ToastService
import com.solmelia.eru.services.TvTunerService
import com.solmelia.eru.services.UpdateAvailableCheckService
import com.solmelia.eru.services.UsbStickService
import com.solmelia.eru.services.aws.S3FileService
import com.solmelia.eru.services.jira.JiraService
import com.solmelia.eru.services.raygun.RaygunCrashLogUploadService
import com.solmelia.eru.services.updates.CollectiveUpdateService
import com.solmelia.eru.services.updates.OSPatch
import com.solmelia.eru.services.updates.UpdateErrorService
import com.solmelia.eru.services.updates.install.UpdateInstallFactory
import com.solmelia.eru.services.updates.legacy.LegacyUpdatingConverter
import com.solmelia.eru.services.updates.reinstall.ReinstallApp
import com.solmelia.eru.services.zendesk.ZendeskService
import com.solmelia.eru.viewmodel.CsHelpViewModel
import com.solmelia.eru.viewmodel.MainViewModel
import com.solmelia.eru.viewmodel.PrivilegedModeViewModel
import com.solmelia.eru.viewmodel.RecoveryViewModel
import com.solmelia.eru.viewmodel.SecretViewModel
import com.solmelia.eru.viewmodel.UpdateViewModel
import com.solmelia.eru.viewmodel.UsbViewModel
import com.solmelia.logger.UpTimeConverter
import com.solmelia.shire.ipc.IpcMethodHandler
import com.solmelia.shire.update.UpdateListener
import com.jakewharton.threetenabp.AndroidThreeTen
import console.ConsoleConnection
import console.ConsoleEventBus
import app.util.AppContextHolder
import download.DownloadRequest
import install.AppInstaller
import java.util.concurrent.atomic.AtomicBoolean
import logging.Logging
import network.NetworkCheck
import network.NetworkMonitor
import network.NetworkStatusReporter
import org.koin.core.context.startKoin
import org.koin.core.module.Module
import org.koin.dsl.module
import org.slf4j.Logger
import recovery.RecoveryAction
import recovery.RecoveryManager
import reset.FactoryResetAction
import scheduling.TaskScheduler
import settings.SettingsRepository
import startup.ConsoleUpdateHolder
import tablet.TabletMonitor
import tablet.TabletState
import updatestate.UpdateStateStore
import versions.AvailableVersionSource
import versions.CurrentVersionSource
import versions.FeatureFlagSource
import versions.VersionRepository

open class App : Application() {

    /**
     * The factory is called on first access only, and later reads reuse the same instance. isDebug
     * is open, so a subclass can supply another value.
     */
    private val isDebugLazy: Lazy<IsDebugImpl> = lazy(IsDebugFactory)
    open val isDebug: IsDebugImpl get() = isDebugLazy.value

    /**
     * The declaration adds nothing; the definitions come from scopeLazy.
     */
    val rootScope: Module = module(moduleDeclaration = ModuleDeclaration)

    // Fills the module with all definitions the first time it is needed
    private val scopeLazy = lazy {
        // This one instance is shared by the LocalSettings single, every SettingsRepository and
        // every AnalyticsClient, so they all see the same settings.
        val localSettings = LocalSettingsImpl(this)
        // The test server is switched on before any definition is registered, so nothing built
        // from these settings sees the old value.
        if (isDebug.get()) {
            localSettings.setTestServer(true)
        }

        rootScope.single { getSystemService(Context.WIFI_SERVICE) as WifiManager }
        rootScope.single { getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager }
        rootScope.single { getSystemService(Context.USB_SERVICE) as UsbManager }
        rootScope.single { getSystemService(Context.ALARM_SERVICE) as AlarmManager }
        rootScope.single { getSystemService(Context.WINDOW_SERVICE) as WindowManager }
        rootScope.single { getSystemService(Context.STORAGE_SERVICE) as StorageManager }
        // A factory, unlike the other system services, so getSystemService runs again on every
        // lookup.
        rootScope.factory { getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager }
        rootScope.single<LocalSettings> { localSettings }
        rootScope.single { isDebug }
        rootScope.single { BuildInfo() }
        rootScope.single { DeviceInfo() }
        rootScope.single { AppVersionInfo() }
        rootScope.factory { SettingsRepository(localSettings) }
        rootScope.single { TabletState() }
        rootScope.single { NetworkMonitor() }
        rootScope.single { ConsoleConnection() }
        rootScope.single { ConsoleEventBus() }
        rootScope.single { PrivilegedCommands(this@App) }
        rootScope.single { GetConsoleInfo() }
        rootScope.single { GetConsoleState() }
        rootScope.single { GetUserInfo() }
        rootScope.single { CurrentVersionSource() }
        rootScope.single { PrivilegedModeService(this@App) }
        rootScope.single { GetTVTunerVersion(this@App) }
        rootScope.single { GetTvTunerModelNumber(this@App) }
        rootScope.single { TestAnalyticsReporter() }
        rootScope.single { AnalyticsReporter() }
        rootScope.factory { BrainboardFlasher() }
        rootScope.factory { BrainboardFlasher2() }
        rootScope.factory { AnalyticsClient(localSettings) }
        rootScope.factory { DownloadRequest() }
        rootScope.single { TabletConfigurationService(this@App) }
        rootScope.factory { NetworkCheck() }
        rootScope.single { UpdateListener() }
        rootScope.single { UpdateStateStore() }
        rootScope.single { OSPatch(this@App) }
        rootScope.single { VersionRepository() }
        rootScope.single { FeatureFlagSource(this@App) }
        rootScope.single { AvailableVersionSource() }
        rootScope.single { UpdateAvailableCheckService(this@App) }
        rootScope.single { UpdateErrorService() }
        rootScope.single { UpdateInstallFactory(this@App) }
        rootScope.factory { CollectiveUpdateService(this@App) }
        rootScope.factory { ReinstallApp(this@App) }
        rootScope.factory { ResetEru(this@App) }
        rootScope.single { LegacyUpdatingConverter() }
        rootScope.single { AppInstaller(this@App) }
        rootScope.factory { FirmwareUpdater() }
        rootScope.factory { RecoveryAction(this@App) }
        rootScope.factory { FactoryResetAction(this@App) }
        rootScope.factory { RecoveryManager() }
        rootScope.single { TabletMonitor() }
        rootScope.single { RayGunService() }
        rootScope.single { UsbStickService() }
        rootScope.single { ConsoleHelpService() }
        rootScope.single { BrainboardUpdateFileService() }
        rootScope.single { IpcMethodHandler() }
        rootScope.single { TvTunerService(this@App) }
        rootScope.single { S3FileService() }
        rootScope.single { JiraService() }
        rootScope.single { ZendeskService() }
        rootScope.single { AdbLogService() }
        rootScope.single { SendLogService() }
        rootScope.single { TimerService() }
        rootScope.single { TaskScheduler() }
        rootScope.single { DisplayMetricsService() }
        rootScope.single { NetworkStatusReporter() }
        rootScope.single { ToastService(this@App) }
        rootScope.single { RaygunCrashLogUploadService() }
        rootScope.factory { MainViewModel(this@App) }
        rootScope.factory { SecretViewModel(this@App) }
        rootScope.factory { UpdateViewModel(this@App) }
        rootScope.factory { RecoveryViewModel(this@App) }
        rootScope.factory { UsbViewModel(this@App) }
        rootScope.factory { CsHelpViewModel(this@App) }
        rootScope.factory { PrivilegedModeViewModel(this@App) }

        // The same module object is returned, now holding every definition added above.
        rootScope
    }

    override fun onCreate() {
        super.onCreate()

        // The flag lives in the companion object, so it is shared by every App instance in the
        // process. It lets the body run at most once, and startKoin must not be called a second
        // time.
        if(!initialized.getAndSet(true)) {
            AppContextHolder.appContext = this

            // Makes the "uptime" conversion word available to logback patterns
            PatternLayout.defaultConverterMap["uptime"] = UpTimeConverter::class.java.name

            // Time zone data is loaded before Koin starts, so ThreeTen types can be used by
            // anything created afterwards.
            AndroidThreeTen.init(this)

            val koinApplication = startKoin {
                // Reading scopeLazy.value here is what fills rootScope. Every definition below is
                // registered exactly once, before Koin starts.
                modules(scopeLazy.value)
            }
            // Raygun and the logging callback are set up only when isDebug reports false.
            if (!isDebug.get()) {
                val logger: Logger? = Logging.logger("DeviceAdmin")
                // Logging.logger may return null, so the null check comes before the level check.
                if (logger != null && logger.isInfoEnabled) {
                    logger.info("Setting up Raygun")
                }

                val rayGunService: RayGunService = koinApplication.koin.get()
                // AnalyticsClient is a factory, so this is a fresh instance. RayGunService is the
                // shared single.
                val analyticsClient: AnalyticsClient = koinApplication.koin.get()

                // The service is initialized before the callback that receives it is added.
                rayGunService.initialize()
                Logging.addCallback(ConsoleUpdateHolder(analyticsClient, rayGunService))
            }
        }
    }

    companion object {
        /**
         * It starts false and becomes true on the first onCreate.
         */
        private val initialized = AtomicBoolean()
    }
}
