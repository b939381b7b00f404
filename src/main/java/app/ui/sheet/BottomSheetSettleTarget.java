package app.ui.sheet;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import com.google.android.material.internal.ViewUtils;

/**
 * Holds the behavior and a flag for later use; it declares no methods of its own.
 * Abstract: the onApplyWindowInsets body of this listener was lost.
 */
public abstract class BottomSheetSettleTarget implements ViewUtils.OnApplyWindowInsetsListener {
    public final BottomSheetBehavior bottomSheet;
    public final boolean settleFlag;

    public BottomSheetSettleTarget(BottomSheetBehavior bottomSheetBehavior, boolean z) {
        this.bottomSheet = bottomSheetBehavior;
        this.settleFlag = z;
    }
}
