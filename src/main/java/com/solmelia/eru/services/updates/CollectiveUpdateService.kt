/*
 * Installs updates as a suspending call and publishes their progress as LiveData.
 */
package com.solmelia.eru.services.updates

import androidx.lifecycle.LiveData

interface CollectiveUpdateService {

    val installProgress: LiveData<UpdateProgress>

    suspend fun installUpdates() : UpdateProgress
}
