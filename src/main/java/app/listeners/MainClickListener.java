/*
 * Serves two main-screen buttons from one class, chosen by the action code given at construction.
 * Code 0 reports a press of the hidden button to the main view model, and any other value starts
 * ClearFilesCoroutine2 in the activity's lifecycle scope.
 */
package app.listeners;

import android.view.View;

import androidx.lifecycle.LifecycleOwnerKt;

import com.solmelia.eru.activity.MainActivity;
import com.solmelia.eru.viewmodel.MainViewModel;

import kotlinx.coroutines.BuildersKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineStart;

public final class MainClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int action;

    public MainClickListener(MainActivity mainActivity, int i) {
        this.action = i;
        this.activity = mainActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                MainActivity mainActivity = this.activity;
                ((MainViewModel) mainActivity.getViewModel()).onSecretButtonClicked();
                return;
            default:
                MainActivity mainActivity2 = this.activity;
                // The clicked view is passed along with the activity. The coroutine is tied to the
                // activity's lifecycle and is cancelled if the activity is destroyed first.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(mainActivity2), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new ClearFilesCoroutine2(view, mainActivity2).invoke(continuation));
                return;
        }
    }
}
