/*
 * Handles the date chosen in the help screen's date picker. It writes year, month and day into the
 * activity's shared calendar, relabels the date button with the view model's formatted date, and
 * passes the updated calendar on to the view model.
 */
package app.listeners;

import android.app.DatePickerDialog;
import android.widget.Button;
import android.widget.DatePicker;

import com.solmelia.eru.R;
import com.solmelia.eru.activity.CsHelpActivity;
import com.solmelia.eru.viewmodel.CsHelpViewModel;

import java.util.Calendar;

public final class CsHelpDateSetListener implements DatePickerDialog.OnDateSetListener {
    public final CsHelpActivity activity;

    public CsHelpDateSetListener(CsHelpActivity csHelpActivity) {
        this.activity = csHelpActivity;
    }

    @Override // android.app.DatePickerDialog.OnDateSetListener
    public final void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        CsHelpActivity csHelpActivity = this.activity;
        // Fields 1, 2 and 5 are Calendar.YEAR, MONTH and DAY_OF_MONTH. The picker's month is
        // zero-based like Calendar's, so March arrives as 2 and is stored unchanged, while hour
        // and minute keep their earlier values.
        csHelpActivity.calendar.set(1, year);
        csHelpActivity.calendar.set(2, month);
        csHelpActivity.calendar.set(5, dayOfMonth);
        Button button = csHelpActivity.binding.setDateButton;
        Object[] formatArgs = new Object[1];
        CsHelpViewModel csHelpViewModel = (CsHelpViewModel) csHelpActivity.getViewModel();
        Calendar calendar = csHelpActivity.calendar;
        formatArgs[0] = csHelpViewModel.setDateString(calendar);
        button.setText(csHelpActivity.getString(R.string.set_date, formatArgs));
        // The calendar is handed over only after the label is set. It is the same object the time
        // listener edits, so the view model gets the new date together with whatever time is
        // already set.
        CsHelpViewModel csHelpViewModel2 = (CsHelpViewModel) csHelpActivity.getViewModel();
        Calendar calendar2 = csHelpActivity.calendar;
        csHelpViewModel2.setDateAndTime(calendar2);
    }
}
