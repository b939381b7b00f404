/*
 * Handles the time chosen in the help screen's time picker. It writes hour and minute into the
 * activity's shared calendar, relabels the time button with the view model's formatted time, and
 * passes the updated calendar to the view model.
 */
package app.listeners;

import android.app.TimePickerDialog;
import android.widget.Button;
import android.widget.TimePicker;

import com.solmelia.eru.R;
import com.solmelia.eru.activity.CsHelpActivity;
import com.solmelia.eru.viewmodel.CsHelpViewModel;

import java.util.Calendar;

public final class CsHelpTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    public final CsHelpActivity activity;

    public CsHelpTimeSetListener(CsHelpActivity csHelpActivity) {
        this.activity = csHelpActivity;
    }

    @Override // android.app.TimePickerDialog.OnTimeSetListener
    public final void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        CsHelpActivity csHelpActivity = this.activity;
        // Fields 11 and 12 are HOUR_OF_DAY and MINUTE. The picker reports a 24-hour value even in
        // 12-hour mode, so 2:30 PM arrives as 14 and 30, while the date and seconds keep their
        // earlier values.
        csHelpActivity.calendar.set(11, hourOfDay);
        csHelpActivity.calendar.set(12, minute);
        Button button = csHelpActivity.binding.setTimeButton;
        Object[] formatArgs = new Object[1];
        CsHelpViewModel csHelpViewModel = (CsHelpViewModel) csHelpActivity.getViewModel();
        Calendar calendar = csHelpActivity.calendar;
        formatArgs[0] = csHelpViewModel.setTimeString(calendar);
        button.setText(csHelpActivity.getString(R.string.set_time, formatArgs));
        // The calendar is shared with the date listener, so the view model gets the new time
        // together with whatever date is already set.
        CsHelpViewModel csHelpViewModel2 = (CsHelpViewModel) csHelpActivity.getViewModel();
        Calendar calendar2 = csHelpActivity.calendar;
        csHelpViewModel2.setDateAndTime(calendar2);
    }
}
