/*
 * Contract for resetting this app and reporting the reset's progress as LiveData.
 */
package com.solmelia.eru.services

import androidx.lifecycle.LiveData

interface ResetEru {
    suspend fun updateOrReset()
    fun reset()
    val resetProgress: LiveData<ResetEruProgress>
}
