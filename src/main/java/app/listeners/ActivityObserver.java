/*
 * Routes observed values to one of several screens, picking the branch from an integer tag that
 * each constructor fixes together with the target it stores. onChanged casts both the target and
 * the value to the types that tag implies, so a value of any other type throws ClassCastException.
 * Tag 0 opens the secret screen from a launch event. Tag 1 shows or hides the recovery controls
 * for each recovery state, tag 2 closes the update screen on any value, and tag 3 toggles the copy
 * progress and error views on the USB screen.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import androidx.lifecycle.Observer;

import app.state.LaunchState;

import com.solmelia.eru.activity.MainActivity;
import com.solmelia.eru.activity.RecoveryActivity;
import com.solmelia.eru.activity.SecretActivity;
import com.solmelia.eru.activity.UpdateActivity;
import com.solmelia.eru.activity.UsbActivity;
import com.solmelia.eru.services.ResetEruProgress;
import com.solmelia.eru.services.updates.UpdateProgress;
import com.solmelia.eru.viewmodel.CsHelpViewModel;
import com.solmelia.eru.viewmodel.RecoveryViewModel;
import com.solmelia.eru.viewmodel.SecretViewModel;
import com.solmelia.eru.viewmodel.UpdateViewModel;
import com.solmelia.eru.viewmodel.UsbViewModel;

public final class ActivityObserver implements Observer {
    /**
     * Selects the branch in onChanged; only the constructors set it, to a value from 0 to 6.
     */
    public final int type;

    /**
     * Held as Object and cast back in onChanged to the type its tag implies.
     */
    public final Object target;

    /**
     * The overloads tie each tag to the target's static type, so a caller cannot pair a tag with
     * the wrong kind of target.
     */
    public ActivityObserver(MainActivity target) { type = 0; this.target = target;}
    public ActivityObserver(RecoveryActivity target) { type = 1; this.target = target;}
    public ActivityObserver(UpdateActivity target) { type = 2; this.target = target;}
    public ActivityObserver(UsbActivity target) { type = 3; this.target = target;}
    public ActivityObserver(CsHelpViewModel target) { type = 4; this.target = target;}
    public ActivityObserver(SecretViewModel target) { type = 5; this.target = target;}
    public ActivityObserver(UpdateViewModel target) { type = 6; this.target = target;}

    @Override
    public final void onChanged(Object value) {
        switch (type) {
            case 0: {
                MainActivity activity = (MainActivity) target;
                // The handled flag is mutable and lives on the event object itself, so anything
                // else holding the same object sees it flip.
                LaunchState event = (LaunchState) value;
                // The event is consumed once, so the secret screen opens only on the first delivery.
                Boolean shouldOpen = null;
                if (!event.handled) {
                    event.handled = true;
                    shouldOpen = Boolean.TRUE;
                }
                // A repeat delivery of the same event finds handled already true, leaves
                // shouldOpen null and starts nothing.
                if (shouldOpen != null) {
                    activity.startActivity(new Intent(activity, SecretActivity.class));
                }
                return;
            }
            case 1: {
                RecoveryActivity activity = (RecoveryActivity) target;
                RecoveryViewModel.State state = (RecoveryViewModel.State) value;
                // Each named case sets closeButton and failureView explicitly, so a state change
                // never leaves them as the previous state set them; a null state throws
                // NullPointerException at this switch.
                switch (state) {
                    case NO_BOOTLOADER_ATTACHED:
                        activity.hideManualControls();
                        activity.binding.closeButton.setVisibility(View.VISIBLE);
                        activity.binding.failureView.setVisibility(View.GONE);
                        break;
                    case AUTOMATIC:
                        activity.hideManualControls();
                        activity.binding.failureView.setVisibility(View.GONE);
                        activity.binding.closeButton.setVisibility(View.GONE);
                        break;
                    case MANUAL:
                        // Enabling here undoes the disable that FLASHING applies.
                        activity.binding.manualButton.setEnabled(true);
                        activity.binding.manualButton.setVisibility(View.VISIBLE);
                        activity.binding.manualHint.setVisibility(View.VISIBLE);
                        activity.binding.failureView.setVisibility(View.GONE);
                        activity.binding.closeButton.setVisibility(View.GONE);
                        break;
                    case FLASHING:
                        // FLASHING only disables the manual button and leaves the visibility of
                        // the button and the hint unchanged.
                        activity.binding.manualButton.setEnabled(false);
                        activity.binding.closeButton.setVisibility(View.GONE);
                        activity.binding.failureView.setVisibility(View.GONE);
                        break;
                    case SUCCESSFUL:
                        activity.hideManualControls();
                        // Only SUCCESSFUL hides progressView, and no branch here makes it visible
                        // again.
                        activity.binding.progressView.setVisibility(View.GONE);
                        activity.binding.closeButton.setVisibility(View.VISIBLE);
                        activity.binding.failureView.setVisibility(View.GONE);
                        break;
                    case FAILURE:
                        activity.hideManualControls();
                        activity.binding.closeButton.setVisibility(View.VISIBLE);
                        // FAILURE leaves progressView as it was, so progress and the failure view
                        // can show together.
                        activity.binding.failureView.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
                return;
            }
            case 2: {
                ((UpdateActivity) target).finish();
                return;
            }
            case 3: {
                UsbActivity activity = (UsbActivity) target;
                UsbViewModel.ViewState state = (UsbViewModel.ViewState) value;
                switch (state) {
                    // COPY shows progress but does not hide errorView, and no case here hides
                    // errorView once it is shown.
                    case COPY:
                        activity.binding.copyProgress.setVisibility(View.VISIBLE);
                        break;
                    case JSON_URL_FORMAT_ERROR:
                    case JSON_URL_VERSION_MISMATCH:
                    case JSON_MISMATCH_APK_FILE:
                    case JSON_MISMATCH_BB_FILE:
                    case JSON_MISMATCH_SYSTEM_FILE:
                    case ERROR:
                        // All six error states share this branch: progress goes away and the error
                        // view appears.
                        activity.binding.copyProgress.setVisibility(View.GONE);
                        activity.binding.errorView.setVisibility(View.VISIBLE);
                        break;
                    case CONTINUE:
                    case RESTART:
                    case NO_UPDATES_CONTINUE:
                    case NO_UPDATES_RESTART:
                        // In this observer these outcomes only hide the progress view.
                        activity.binding.copyProgress.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
                return;
            }
            // Tags 4 to 6: the view models observe with their own lambdas (CsHelpViewModel.resetEru,
            // SecretViewModel's switches, UpdateViewModel.installAvailableUpdates)
            default:
        }
    }
}
