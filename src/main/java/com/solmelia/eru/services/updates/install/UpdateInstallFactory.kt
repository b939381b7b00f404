/*
 * Creates each of the four installer types; callers pick the method matching the update kind.
 */
package com.solmelia.eru.services.updates.install

interface UpdateInstallFactory {
    fun createAppUpdateInstall(): AppUpdateInstall

    fun createBrainboardUpdateInstall(): BrainboardUpdateInstall

    fun createSystemUpdateInstall(): SystemUpdateInstall

    fun createTvTunerUpdateInstall(): TvTunerUpdateInstall
}
