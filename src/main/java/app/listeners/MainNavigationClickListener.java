/*
 * Serves three main-screen buttons from one class, chosen by the action code given at
 * construction. Code 0 starts an update check and opens the update screen, 1 opens the help
 * screen, and every other value starts ClearCacheCoroutine2 with the clicked view in the
 * activity's lifecycle scope.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import androidx.lifecycle.LifecycleOwnerKt;

import com.solmelia.eru.activity.CsHelpActivity;
import com.solmelia.eru.activity.MainActivity;
import com.solmelia.eru.activity.UpdateActivity;
import com.solmelia.eru.viewmodel.MainViewModel;

import kotlinx.coroutines.BuildersKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineStart;

public final class MainNavigationClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int action;

    public MainNavigationClickListener(MainActivity mainActivity, int i) {
        this.action = i;
        this.activity = mainActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                MainActivity mainActivity = this.activity;
                ((MainViewModel) mainActivity.getViewModel()).manualUpdateCheck();
                // Both calls run on each press, so every visit to the update screen through this
                // button follows a fresh manualUpdateCheck call.
                mainActivity.startActivity(new Intent(mainActivity, UpdateActivity.class));
                return;
            case 1:
                MainActivity mainActivity2 = this.activity;
                mainActivity2.startActivity(new Intent(mainActivity2, CsHelpActivity.class));
                return;
            default:
                MainActivity mainActivity3 = this.activity;
                // As with the other launches here, the coroutine ends with the activity's
                // lifecycle; it receives the clicked view as well as the activity.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(mainActivity3), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new ClearCacheCoroutine2(view, mainActivity3).invoke(continuation));
                return;
        }
    }
}
