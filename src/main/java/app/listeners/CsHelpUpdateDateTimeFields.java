/*
 * Coroutine body that resets the help activity's shared calendar to the current clock and rewrites
 * both the date and time button labels from it, using the view model's formatters. It is launched
 * with a null continuation as a template; create builds the real instance bound to the coroutine's
 * continuation, and invoke does the same for direct calls. The body never suspends, so it finishes
 * in one step on whatever dispatcher the launching scope uses.
 */
package app.listeners;

import android.widget.Button;

import com.solmelia.eru.R;
import com.solmelia.eru.activity.CsHelpActivity;
import com.solmelia.eru.viewmodel.CsHelpViewModel;

import kotlin.jvm.functions.Function2;

import kotlin.ResultKt;

import kotlinx.coroutines.CoroutineScope;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import java.util.Calendar;

@DebugMetadata(c = "com.solmelia.eru.activity.CsHelpActivity$updateDateTimeFields$1", f = "CsHelpActivity.kt", l = {}, m = "invokeSuspend")
public final class CsHelpUpdateDateTimeFields extends SuspendLambda implements Function2<Object, Object, Object> {
    // The activity whose calendar, view binding and view model are read and updated.
    public final CsHelpActivity run;

    public CsHelpUpdateDateTimeFields(CsHelpActivity csHelpActivity, Continuation continuation) {
        super(2, continuation);
        this.run = csHelpActivity;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Each start gets a fresh instance sharing the same activity, so no state from one run
        // carries into another.
        return new CsHelpUpdateDateTimeFields(this.run, continuation);
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        CoroutineScope scope = (CoroutineScope) obj;
        Continuation continuation = (Continuation) obj2;
        // Builds a new instance and runs its body at once instead of resuming this one. Since the
        // body never suspends, returning Unit here is its full result.
        CsHelpUpdateDateTimeFields coroutine = new CsHelpUpdateDateTimeFields(this.run, continuation);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows if the coroutine was resumed with a failure, before any field is touched.
        ResultKt.throwOnFailure(obj);
        // Resetting the calendar first means both labels, and any picker opened later, start from
        // the moment of the refresh; for example, a date picker opened afterwards shows today.
        this.run.calendar.setTimeInMillis(System.currentTimeMillis());
        Button button = this.run.binding.setDateButton;
        CsHelpActivity csHelpActivity = this.run;
        Object[] formatArgs = new Object[1];
        CsHelpViewModel csHelpViewModel = (CsHelpViewModel) csHelpActivity.getViewModel();
        Calendar calendar = this.run.calendar;
        formatArgs[0] = csHelpViewModel.setDateString(calendar);
        button.setText(csHelpActivity.getString(R.string.set_date, formatArgs));
        Button button2 = this.run.binding.setTimeButton;
        CsHelpActivity csHelpActivity2 = this.run;
        Object[] formatArgs2 = new Object[1];
        CsHelpViewModel csHelpViewModel2 = (CsHelpViewModel) csHelpActivity2.getViewModel();
        Calendar calendar2 = this.run.calendar;
        formatArgs2[0] = csHelpViewModel2.setTimeString(calendar2);
        button2.setText(csHelpActivity2.getString(R.string.set_time, formatArgs2));
        return Unit.INSTANCE;
    }
}
