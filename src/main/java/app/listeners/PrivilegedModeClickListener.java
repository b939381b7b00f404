/*
 * Handles a click on the privileged-mode screen: type 0 submits through the activity, and any
 * other type finishes it.
 */
package app.listeners;

import android.view.View;

import com.solmelia.eru.activity.PrivilegedModeActivity;

public final class PrivilegedModeClickListener implements View.OnClickListener {
    public final int type;

    public final PrivilegedModeActivity activity;

    public PrivilegedModeClickListener(PrivilegedModeActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Any nonzero type, not only 1, closes the screen.
        if (type != 0) {
            activity.finish();
        } else {
            activity.submit();
        }
    }
}
