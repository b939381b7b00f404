/*
 * Contract for a suspending retrieval of a TvTunerModelInfo.
 */
package com.solmelia.eru.ipc.clients

interface GetTvTunerModelNumber {
    suspend fun getModel(): TvTunerModelInfo
}
