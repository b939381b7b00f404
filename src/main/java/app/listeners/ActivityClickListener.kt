/*
 * Routes a view click to the view model of the activity the listener was built with: a
 * RecoveryActivity retries, and a SecretActivity handles its logcat button.
 */
package app.listeners

import android.view.View
import com.solmelia.eru.activity.RecoveryActivity
import com.solmelia.eru.activity.SecretActivity
import com.solmelia.eru.viewmodel.RecoveryViewModel
import com.solmelia.eru.viewmodel.SecretViewModel

class ActivityClickListener : View.OnClickListener {
    /**
     * Typed Any, but only the two constructors set it, so the when below sees just these two
     * types.
     */
    private val activity: Any

    constructor(activity: RecoveryActivity) {
        this.activity = activity
    }

    constructor(activity: SecretActivity) {
        this.activity = activity
    }

    override fun onClick(view: View) {
        when (activity) {
            is RecoveryActivity -> {
                (activity.getViewModel() as RecoveryViewModel).retry()
            }
            is SecretActivity -> {
                (activity.getViewModel() as SecretViewModel).onLogcatButtonPressed()
            }
        }
    }
}
