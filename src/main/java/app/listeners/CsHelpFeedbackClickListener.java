/*
 * Handles the OK button of the log feedback dialog by passing the text typed in its field to the
 * help view model's sendLogs.
 */
package app.listeners;

import android.content.DialogInterface;
import android.widget.EditText;

import com.solmelia.eru.activity.CsHelpActivity;
import com.solmelia.eru.viewmodel.CsHelpViewModel;

public final class CsHelpFeedbackClickListener implements DialogInterface.OnClickListener {
    public final CsHelpActivity activity;
    public final EditText editText;

    public CsHelpFeedbackClickListener(CsHelpActivity csHelpActivity, EditText editText) {
        this.activity = csHelpActivity;
        this.editText = editText;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        CsHelpActivity csHelpActivity = this.activity;
        // The text is read at click time, not when the dialog was built, so whatever the user
        // typed last is sent; an empty field is passed on as an empty string.
        EditText editText = this.editText;
        ((CsHelpViewModel) csHelpActivity.getViewModel()).sendLogs(editText.getText().toString());
    }
}
