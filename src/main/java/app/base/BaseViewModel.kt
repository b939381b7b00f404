package app.base

import analytics2.RecoveryCallbacks
import android.app.Application
import androidx.lifecycle.AndroidViewModel

/**
 * The view model every screen's view model extends: the application and the analytics reporter,
 * and the activity's onCreate and onResume handed on (BaseActivity).
 */
open class BaseViewModel(
    val analytics: RecoveryCallbacks,
    application: Application
) : AndroidViewModel(application) {

    /**
     * Called after the activity's super.onCreate; does nothing unless a screen overrides it.
     */
    open fun onCreate() {}

    /**
     * Runs on every resume, not only the first.
     */
    open fun onResume() {}
}
