/*
 * Checks an access code to turn on privileged mode. onCreate reads the expected code from
 * PrivilegedModeService, the UI fills codeAttempt, and checkCode lets the service compare the two.
 * On a match it shows a toast, toggles dev mode and schedules the exit from privileged mode.
 */
package com.solmelia.eru.viewmodel

import android.app.Application
import com.solmelia.eru.R
import com.solmelia.eru.privileged.PrivilegedCommands
import com.solmelia.eru.receivers.ExitPrivilegedModeReceiver
import com.solmelia.eru.services.PrivilegedModeService
import com.solmelia.eru.services.TabletConfigurationService
import com.solmelia.eru.services.ToastService
import analytics2.RecoveryCallbacks as Analytics
import app.base.BaseViewModel

class PrivilegedModeViewModel(
  analytics: Analytics,
  private val privilegedModeService: PrivilegedModeService,
  private val tabletConfigurationService: TabletConfigurationService,
  private val privilegedCommands: PrivilegedCommands,
  private val toastService: ToastService,
  application: Application,
) : BaseViewModel(analytics, application) {

  private val toastMessage: String = application.getString(R.string.privileged_mode_true)
  var accessCode: String = ""
  var codeAttempt: String = ""

  override fun onCreate() {
    // Pads the code with zeros on the left to six characters, so "42" becomes "000042"; a longer
    // code stays unchanged.
    accessCode = privilegedModeService.code.padStart(6, '0')
  }

  fun checkCode(): Boolean {
    // The expected code must already be loaded by onCreate; before that it is the empty string.
    if (privilegedModeService.checkResponseCode(accessCode, codeAttempt)) {
      toastService.showLongToast(toastMessage)
      tabletConfigurationService.toggleDevMode()
      ExitPrivilegedModeReceiver.scheduleExitPrivilegedMode(getApplication())
      return true
    }
    return false
  }

  fun killWolf() {
    // Passes the call straight to PrivilegedCommands.
    privilegedCommands.wolfGoKillYourself()
  }
}
