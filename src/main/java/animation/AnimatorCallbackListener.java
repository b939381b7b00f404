/*
 * One animator listener serves three target types, and kind, fixed by the constructor, decides how
 * target is cast. On start it shows an end icon or forwards to an AnimationCallback. On end it
 * applies a checked state and starts a follow-on animator, or forwards to the callback. Any event
 * a kind does not handle goes to the adapter's default method.
 */
package animation;

import textfield.CheckableDelegate;
import textfield.EndIconDelegate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class AnimatorCallbackListener extends AnimatorListenerAdapter
{
    // Selects how target is used: 0 AnimationCallback, 1 EndIconDelegate, 2 CheckableDelegate.
    public final int kind;
    public final Object target;

    public AnimatorCallbackListener(EndIconDelegate endIconDelegate) {
        kind = 1;
        target = endIconDelegate;
    }

    public AnimatorCallbackListener(CheckableDelegate checkableDelegate) {
        kind = 2;
        target = checkableDelegate;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public void onAnimationEnd(Animator animation)
    {
        // Kind 1 has no end action and reaches the default branch.
        switch (kind) {
            case 0:
                ((AnimationCallback)target).onEnd();
                return;
            // Chains animations: when this one ends, the view takes the delegate's stored checked
            // flag, and only then does the delegate's own animator start.
            case 2:
                ((CheckableDelegate)target).checkableView.setChecked(((CheckableDelegate) target).checked);
                ((CheckableDelegate)target).animator.start();
                return;
            default:
                super.onAnimationEnd(animation);
        }
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public void onAnimationStart(Animator animator) {
        switch (kind) {
            case 0:
                ((AnimationCallback)target).onStart();
                return;
            // Kind 2 takes no action on start. For kind 1 the end icon becomes visible before the
            // animation runs.
            case 1:
                ((EndIconDelegate)target).endIconView.setEndIconVisible(true);
                return;
            default:
                super.onAnimationStart(animator);
        }
    }
}
