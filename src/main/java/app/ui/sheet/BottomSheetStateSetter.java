package app.ui.sheet;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.viewactions.ActionArguments;
import app.viewactions.ViewAction;

/**
 * A view action that applies one fixed state to the sheet behavior.
 */
public class BottomSheetStateSetter implements ViewAction {
    public final BottomSheetBehavior bottomSheet;
    public final int state;

    public BottomSheetStateSetter(BottomSheetBehavior bottomSheetBehavior, int i) {
        this.bottomSheet = bottomSheetBehavior;
        this.state = i;
    }

    @Override
    public boolean perform(View view, ActionArguments arguments) {
        // The view and arguments are ignored, and the action always reports success.
        this.bottomSheet.B(this.state);
        return true;
    }
}
