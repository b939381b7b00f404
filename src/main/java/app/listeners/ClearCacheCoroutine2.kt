/*
 * Disables the given view, runs ClearCacheCoroutine on the IO dispatcher, then re-enables the view
 * and shows the cache-cleared toast.
 */
package app.listeners

import android.view.View
import android.widget.Toast
import com.solmelia.eru.R
import com.solmelia.eru.activity.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ClearCacheCoroutine2(
    private val view: View,
    private val activity: MainActivity
){
    suspend operator fun invoke(){
        view.isEnabled = false
        // withContext suspends until the clearing returns, so the view is re-enabled only after
        // it.
        withContext(Dispatchers.IO){
            ClearCacheCoroutine(activity, null)(this, null)
        }
        view.isEnabled = true
        Toast.makeText(activity.applicationContext, activity.getString(R.string.clear_cache_success)
            , Toast.LENGTH_SHORT).show()
    }
}
