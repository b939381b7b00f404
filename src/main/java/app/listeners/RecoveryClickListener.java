/*
 * Handles clicks on the recovery screen by type: 0 asks RecoveryViewModel to close and hands it a
 * callback that finishes the activity, and any other type launches the firmware flashing
 * coroutine.
 */
package app.listeners;

import android.view.View;

import androidx.lifecycle.LifecycleOwnerKt;

import com.solmelia.eru.activity.RecoveryActivity;
import com.solmelia.eru.viewmodel.RecoveryViewModel;

import kotlinx.coroutines.BuildersKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineStart;

public final class RecoveryClickListener implements View.OnClickListener {
    public final int type;

    public final RecoveryActivity activity;

    public RecoveryClickListener(RecoveryActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (type != 0) {
            // Launched in the activity's lifecycle scope, the flashing job is cancelled when that
            // lifecycle is destroyed, and DEFAULT start schedules it immediately.
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                    (scope, continuation) -> new FlashFirmwareCoroutine(activity).invoke(continuation));
        } else {
            ((RecoveryViewModel) activity.getViewModel()).close(new RecoveryFinishLambda(activity));
        }
    }
}
