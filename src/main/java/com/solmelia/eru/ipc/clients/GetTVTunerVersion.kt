/*
 * Contract for a suspending retrieval of a TVTunerVersionInfo.
 */
package com.solmelia.eru.ipc.clients

interface GetTVTunerVersion {
    suspend fun getVersion(): TVTunerVersionInfo
}
