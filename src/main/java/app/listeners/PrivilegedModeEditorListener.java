package app.listeners;

import android.view.KeyEvent;
import android.widget.TextView;

import com.solmelia.eru.activity.PrivilegedModeActivity;

public final class PrivilegedModeEditorListener implements TextView.OnEditorActionListener {
    public final PrivilegedModeActivity activity;

    public PrivilegedModeEditorListener(PrivilegedModeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView view, int i, KeyEvent keyEvent) {
        // Any editor action, whatever its id or key event, submits.
        activity.submit();
        // Returning true consumes the action, so the default IME handling does not also run.
        return true;
    }
}
