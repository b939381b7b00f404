/*
 * Serves three help-screen buttons from one class, chosen by the action code given at
 * construction. Code 0 opens the recovery screen, 1 shows a feedback dialog whose OK button hands
 * the typed text to CsHelpFeedbackClickListener, and every other value opens a time picker seeded
 * from the activity's shared calendar.
 */
package app.listeners;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.solmelia.eru.R;
import com.solmelia.eru.activity.CsHelpActivity;
import com.solmelia.eru.activity.RecoveryActivity;

import androidx.appcompat.app.AlertDialog;

import androidx.appcompat.view.ContextThemeWrapper;

public final class CsHelpOptionsClickListener implements View.OnClickListener {
    public final CsHelpActivity activity;
    public final int action;

    public CsHelpOptionsClickListener(CsHelpActivity csHelpActivity, int i) {
        this.action = i;
        this.activity = csHelpActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                CsHelpActivity csHelpActivity = this.activity;
                csHelpActivity.startActivity(new Intent(csHelpActivity, RecoveryActivity.class));
                return;
            case 1:
                CsHelpActivity csHelpActivity2 = this.activity;
                // The layout is inflated without a parent so it can be handed to the builder. The
                // edit field is looked up before the listener is built, so the listener holds the
                // same field the user types into.
                View inflate = csHelpActivity2.getLayoutInflater().inflate(R.layout.dialog_logfeedback, null);
                EditText editText = (EditText) inflate.findViewById(R.id.feedbackEdit);
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(csHelpActivity2, R.style.Theme_AppCompat_Dialog));
                builder.setTitle(R.string.feedback_title);
                builder.setView(inflate);
                CsHelpFeedbackClickListener feedbackListener = new CsHelpFeedbackClickListener(csHelpActivity2, editText);
                // Only a positive button is set, so closing the dialog any other way sends
                // nothing.
                builder.setPositiveButton(R.string.ok, feedbackListener);
                Dialog dialog = builder.create();
                Window window = dialog.getWindow();
                // getWindow can return null, so the top gravity (48 is Gravity.TOP) is applied
                // only when a window exists.
                if (window != null) {
                    window.setGravity(48);
                }
                editText.requestFocus();
                dialog.show();
                return;
            default:
                CsHelpActivity csHelpActivity3 = this.activity;
                // Fields 11 and 12 are HOUR_OF_DAY and MINUTE. The false argument selects a
                // 12-hour clock face, and the chosen time is delivered to the activity's
                // timeSetListener.
                new TimePickerDialog(csHelpActivity3, csHelpActivity3.timeSetListener, csHelpActivity3.calendar.get(11), csHelpActivity3.calendar.get(12), false).show();
                return;
        }
    }
}
