/*
 * Routes one result either to BrainboardUpdateInstall's progress report (kind 0) or to an
 * InstallController (kind 1). For an InstallController the result value is ignored and the current
 * clock time is emitted on its timeEvents.
 */
package com.solmelia.eru.services.updates.install;

import callbacks.ResultCallback;

import controllers.InstallController;

import time.Clock;

public final class InstallCompletionCallback implements ResultCallback {
  // Selects which target handles the result.
  public final int kind;
  public final Object target;

  @Override
  public final void onResult(Object value) {
    // The default branch covers kind 1; its cast assumes the target was set by the
    // InstallController constructor.
    switch(kind){
      case 0:
        BrainboardUpdateInstall.reportInstallProgress((BrainboardUpdateInstall) this.target, (Integer)value);
        break;
      default:
        InstallController controller = (InstallController) target;
        controller.timeEvents.emit(Clock.now());
        break;
    }
  }

  public InstallCompletionCallback(BrainboardUpdateInstall update) {
    this.kind = 0;
    this.target = update;
  }

  public InstallCompletionCallback(InstallController controller) {
    this.kind = 1;
    this.target = controller;
  }
}
