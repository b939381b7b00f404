package app.ui.sheet;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.util.ViewHooks;

/**
 * Holds the behavior and a flag for later use; it declares no methods of its own.
 */
public class BottomSheetSettleTarget implements ViewHooks.Listener {
    public final BottomSheetBehavior bottomSheet;
    public final boolean settleFlag;

    public BottomSheetSettleTarget(BottomSheetBehavior bottomSheetBehavior, boolean z) {
        this.bottomSheet = bottomSheetBehavior;
        this.settleFlag = z;
    }
}
