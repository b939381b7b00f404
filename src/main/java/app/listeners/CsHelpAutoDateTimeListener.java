/*
 * Reacts to the automatic date-and-time switch. It passes the new checked state to the help view
 * model, then launches a coroutine in the activity's lifecycle scope that resets the shared
 * calendar to now and rewrites the date and time button labels.
 */
package app.listeners;

import android.widget.CompoundButton;

import androidx.lifecycle.LifecycleOwnerKt;

import com.solmelia.eru.activity.CsHelpActivity;
import com.solmelia.eru.viewmodel.CsHelpViewModel;

import kotlinx.coroutines.BuildersKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineStart;

public final class CsHelpAutoDateTimeListener implements CompoundButton.OnCheckedChangeListener {
    public final CsHelpActivity activity;

    public CsHelpAutoDateTimeListener(CsHelpActivity csHelpActivity) {
        this.activity = csHelpActivity;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        CsHelpActivity csHelpActivity = this.activity;
        ((CsHelpViewModel) csHelpActivity.getViewModel()).toggleAutomaticDateTime(isChecked);
        // The refresh runs whether the switch was turned on or off. The instance built with a null
        // continuation only serves as a template, and the coroutine start replaces it through
        // create.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(csHelpActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new CsHelpUpdateDateTimeFields(csHelpActivity, null));
    }
}
