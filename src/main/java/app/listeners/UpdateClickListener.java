/*
 * Handles a button click on the update or USB screen by tag: the USB screen simply finishes, while
 * the update screen first cancels its view model's timer and turns off its progress flag, then
 * finishes.
 */
package app.listeners;

import android.view.View;

import com.solmelia.eru.activity.UpdateActivity;
import com.solmelia.eru.activity.UsbActivity;
import com.solmelia.eru.viewmodel.UpdateViewModel;

public final class UpdateClickListener implements View.OnClickListener {
    public final int type;

    public final Object target;

    public UpdateClickListener(UpdateActivity target) { type = 0; this.target = target;}
    public UpdateClickListener(UsbActivity target) { type = 1; this.target = target;}

    @Override
    public final void onClick(View view) {
        if (type != 0) {
            ((UsbActivity) target).finish();
        } else {
            UpdateActivity activity = (UpdateActivity) target;
            ((UpdateViewModel) activity.getViewModel()).cancelTimer();
            ((UpdateViewModel) activity.getViewModel()).setShouldShowProgress(false);
            activity.finish();
        }
    }
}
