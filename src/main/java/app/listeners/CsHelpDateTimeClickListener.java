/*
 * Serves two help-screen buttons from one class, told apart by the action code given at
 * construction. One branch starts a coroutine bound to the activity's lifecycle; the other shows a
 * date picker seeded from the activity's shared calendar, whose result goes to the activity's date
 * listener.
 */
package app.listeners;

import android.app.DatePickerDialog;
import android.view.View;

import androidx.lifecycle.LifecycleOwnerKt;

import com.solmelia.eru.activity.CsHelpActivity;

import kotlinx.coroutines.BuildersKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineStart;

/**
 * The action chooses the behaviour. 0 launches TunerVersionBroadcaster in the activity's lifecycle
 * scope. Any other value opens the date picker.
 */
public final class CsHelpDateTimeClickListener implements View.OnClickListener {
    public final CsHelpActivity activity;
    public final int action;

    public CsHelpDateTimeClickListener(CsHelpActivity csHelpActivity, int i) {
        this.action = i;
        this.activity = csHelpActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                CsHelpActivity csHelpActivity = this.activity;
                // The coroutine belongs to the activity's lifecycle scope, so it is cancelled if
                // the activity is destroyed before TunerVersionBroadcaster finishes.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(csHelpActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new TunerVersionBroadcaster(csHelpActivity).invoke(continuation));
                return;
            default:
                CsHelpActivity csHelpActivity2 = this.activity;
                // Seeding from calendar fields 1, 2 and 5 (year, zero-based month, day) makes the
                // picker open on the last chosen date, or on today after an automatic-time
                // refresh. The picked value is delivered to the activity's dateSetListener.
                new DatePickerDialog(csHelpActivity2, csHelpActivity2.dateSetListener, csHelpActivity2.calendar.get(1), csHelpActivity2.calendar.get(2), csHelpActivity2.calendar.get(5)).show();
                return;
        }
    }
}
