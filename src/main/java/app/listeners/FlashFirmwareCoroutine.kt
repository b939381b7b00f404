/*
 * Keeps the activity's manual flash button disabled while the recovery view model runs its manual
 * recovery, and re-enables it once that call returns.
 */
package app.listeners

import com.solmelia.eru.activity.RecoveryActivity
import com.solmelia.eru.viewmodel.RecoveryViewModel

class FlashFirmwareCoroutine(private val activity: RecoveryActivity) {

    suspend operator fun invoke(){
        activity.binding.manualFlashButton.isEnabled = false
        (activity.getViewModel() as RecoveryViewModel).startManualRecovery()
        activity.binding.manualFlashButton.isEnabled = true
    }
}
