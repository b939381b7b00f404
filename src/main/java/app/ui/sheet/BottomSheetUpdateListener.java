/*
 * Passes each frame of a float animation to the slide listener of a bottom sheet behavior, so that
 * listener sees the offsets while the animation runs.
 */
package app.ui.sheet;

import android.animation.ValueAnimator;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.device.SlideOffsetListener;

public class BottomSheetUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final BottomSheetBehavior bottomSheet;

    public BottomSheetUpdateListener(BottomSheetBehavior bottomSheetBehavior) {
        this.bottomSheet = bottomSheetBehavior;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The animated value must be a Float, or the cast throws. The behavior's field i is read
        // again on every frame, so a null there skips that frame.
        float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
        SlideOffsetListener slideOffsetListener = this.bottomSheet.i;
        if (slideOffsetListener != null) {
            slideOffsetListener.onSlide(floatValue);
        }
    }
}
