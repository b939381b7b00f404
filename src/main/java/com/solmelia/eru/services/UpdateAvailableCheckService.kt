package com.solmelia.eru.services

import com.solmelia.api.dataobjects.BrainboardUpdate
import com.solmelia.api.dataobjects.ConsoleAppsUpdates
import updatecheck.UpdateCheckResult

/**
 * The update check tied to the settings: manifests, available updates, and the saved result.
 */
interface UpdateAvailableCheckService {
    suspend fun getAppsManifest(): ConsoleAppsUpdates
    suspend fun getAvailableUpdates(useFallback: Boolean): UpdateCheckResult
    /**
     * machineSoftwareNumber defaults to null, so callers may leave it out.
     */
    suspend fun getBrainboardManifest(machineSoftwareNumber: Int? = null): BrainboardUpdate
    suspend fun getPreviewUpdates(): String
    /**
     * This is the only member that does not suspend, so it can be called outside a coroutine.
     */
    fun saveAvailableUpdates(result: UpdateCheckResult)
}
