/*
 * Builds each installer type from constructor-supplied dependencies plus two resolved from Koin.
 * Each call returns a new instance, so state such as installProgress is never shared between
 * installs.
 */
package com.solmelia.eru.services.updates.install

import android.content.Context
import android.content.pm.PackageInstaller
import com.solmelia.eru.privileged.PrivilegedCommands
import com.solmelia.eru.services.LocalSettings
import com.solmelia.eru.services.TabletConfigurationService
import com.solmelia.eru.services.TvTunerService
import firmware.FirmwareUpdater
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import installer.UpdateInstaller as SystemUpdater

class UpdateInstallFactoryImpl(
    private val context: Context,
    private val packageInstaller: PackageInstaller,
    private val commands: PrivilegedCommands,
    private val settings: LocalSettings,
    private val tabletConfiguration: TabletConfigurationService,
    private val tvTunerService: TvTunerService
) : UpdateInstallFactory, KoinComponent {
    override fun createAppUpdateInstall(): AppUpdateInstall =
        AppUpdateInstall(context, packageInstaller, commands, settings, tabletConfiguration)

    /**
     * FirmwareUpdater is resolved from Koin on each call, not held as a field.
     */
    override fun createBrainboardUpdateInstall(): BrainboardUpdateInstall =
        BrainboardUpdateInstall(commands, get<FirmwareUpdater>())

    /**
     * SystemUpdater is likewise fetched from Koin at creation time, using the imported alias for
     * installer.UpdateInstaller.
     */
    override fun createSystemUpdateInstall(): SystemUpdateInstall =
        SystemUpdateInstall(
            get<SystemUpdater>()
        )

    override fun createTvTunerUpdateInstall(): TvTunerUpdateInstall =
        TvTunerUpdateInstall(tvTunerService)
}
