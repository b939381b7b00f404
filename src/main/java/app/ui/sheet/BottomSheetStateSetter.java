/*
 * Accessibility command that moves a bottom sheet to one fixed state, chosen at construction.
 */
package app.ui.sheet;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import androidx.core.view.accessibility.AccessibilityViewCommand;
import androidx.core.view.accessibility.AccessibilityViewCommand.CommandArguments;

public class BottomSheetStateSetter implements AccessibilityViewCommand {
    public final BottomSheetBehavior bottomSheet;
    public final int state;

    public BottomSheetStateSetter(BottomSheetBehavior bottomSheetBehavior, int i) {
        this.bottomSheet = bottomSheetBehavior;
        this.state = i;
    }

    @Override
    public boolean perform(View view, CommandArguments arguments) {
        this.bottomSheet.setState(this.state);
        // Always reports the command as handled, whatever state the behavior ends up in.
        return true;
    }
}
