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
        // An editor action submits once: a key's up event, which follows its down, is only consumed.
        if (keyEvent != null && keyEvent.getAction() != KeyEvent.ACTION_DOWN) return true;
        activity.submit();
        // Returning true consumes the action, so the default IME handling does not also run.
        return true;
    }
}
