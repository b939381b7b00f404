/*
 * Adapts one ResultCallback type to two handlers, chosen by which constructor built it. Kind 0
 * forwards an Integer result to CollectiveUpdateServiceImpl.onInstallProgress together with the
 * install type. Kind 1 forwards it to RecoveryViewModel together with an Application.
 */
package com.solmelia.eru.services.updates;

import android.app.Application;

import callbacks.ResultCallback;

import com.solmelia.eru.viewmodel.RecoveryViewModel;

public final class UpdateCompletionCallback implements ResultCallback {
  // Selects which target handles the result.
  public final int kind;
  public final Object target;
  public final Object argument;

  public UpdateCompletionCallback(CollectiveUpdateServiceImpl update, UpdateProgress.InstallType type) {
    this.kind = 0;
    this.target = update;
    this.argument = type;
  }

  public UpdateCompletionCallback(RecoveryViewModel flashBrainboard, Application app) {
    this.kind = 1;
    this.target = flashBrainboard;
    this.argument = app;
  }

  @Override
  public final void onResult(Object value) {
    // Any kind other than 0 takes the RecoveryViewModel branch. The value is cast to Integer, so a
    // non-Integer result throws ClassCastException.
    switch(kind){
      case 0:
        CollectiveUpdateServiceImpl.onInstallProgress((CollectiveUpdateServiceImpl) this.target, (UpdateProgress.InstallType)this.argument, (Integer)value);
        break;
      default:
        RecoveryViewModel.flashBrainboard$lambda_11((RecoveryViewModel) target, (Application)argument, (Integer)value );
        break;
    }
  }
}
