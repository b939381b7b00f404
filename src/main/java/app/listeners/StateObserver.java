/*
 * Applies observed values to the main or update screen, choosing the branch from a tag that each
 * constructor sets. Tag 0 treats the value as a string resource id for the status text. Tag 1
 * treats it as an UpdateViewModel.ViewState and sets the action button's visibility and label to
 * match.
 */
package app.listeners;

import android.view.View;

import androidx.lifecycle.Observer;

import com.solmelia.eru.R;
import com.solmelia.eru.activity.MainActivity;
import com.solmelia.eru.activity.UpdateActivity;
import com.solmelia.eru.viewmodel.SecretViewModel;
import com.solmelia.eru.viewmodel.UpdateViewModel;

public final class StateObserver implements Observer {
    public final int type;

    public final Object target;

    public StateObserver(MainActivity target) { type = 0; this.target = target;}
    public StateObserver(UpdateActivity target) { type = 1; this.target = target;}
    public StateObserver(SecretViewModel target) { type = 2; this.target = target;}

    @Override
    public final void onChanged(Object value) {
        switch (type) {
            case 0: {
                MainActivity activity = (MainActivity) target;
                // A null value throws NullPointerException on unboxing, and an id that is not a
                // string resource makes setText throw Resources.NotFoundException.
                Integer textRes = (Integer) value;
                activity.binding.statusText.setText(textRes.intValue());
                return;
            }
            case 1: {
                UpdateActivity activity = (UpdateActivity) target;
                UpdateViewModel.ViewState state = (UpdateViewModel.ViewState) value;
                // A null state throws NullPointerException at this switch.
                switch (state) {
                    // MAIN hides the button but keeps whatever label an earlier state gave it.
                    case MAIN:
                        activity.binding.actionButton.setVisibility(View.GONE);
                        break;
                    case ERROR:
                        // ERROR and SUCCESS both show the button and differ only in its label:
                        // close here, ok below.
                        activity.binding.actionButton.setVisibility(View.VISIBLE);
                        activity.binding.actionButton.setText(R.string.close);
                        break;
                    case SUCCESS:
                        activity.binding.actionButton.setVisibility(View.VISIBLE);
                        activity.binding.actionButton.setText(R.string.ok);
                        break;
                    default:
                        break;
                }
                return;
            }
            // Tag 2: SecretViewModel observes with its own lambda
            default:
        }
    }
}
