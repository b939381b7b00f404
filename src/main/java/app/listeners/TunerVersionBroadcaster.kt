/*
 * Asks the help screen's view model for the TV tuner version, then either reports that no TV
 * service was found or broadcasts a flash-tuner intent.
 */
package app.listeners

import android.content.Intent
import com.solmelia.eru.activity.CsHelpActivity
import com.solmelia.eru.viewmodel.CsHelpViewModel
import com.solmelia.eru.viewmodel.TvTunerModel

class TunerVersionBroadcaster(private val activity: CsHelpActivity) {
    suspend operator fun invoke() {
        val model: TvTunerModel = (activity.viewModel as CsHelpViewModel).getTvTunerVersion()

        // An empty version counts as no tuner service, and no broadcast is sent in that case.
        if(model.version == ""){
            (activity.viewModel as CsHelpViewModel).noTvServiceFoundMessage()
        } else {
            val intent = Intent("com.solmelia.eru.FLASH_TUNER")
            intent.putExtra("version", model.version)
            intent.putExtra("isDomestic", model.isDomestic)
            activity.sendBroadcast(intent)
        }
    }
}
