/*
 * Runs the view model's update check and install as soon as the screen is created. start opens it
 * from any Context. onCreate binds the layout and observes updateState and doReturn. It then
 * clears errors and launches checkAndInstallUpdates with finish as its completion callback.
 * onDestroy detaches the button listener and cancels the view model's timer before the base
 * teardown.
 */
package com.solmelia.eru.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Window
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import app.base.BaseActivity
import app.databinding.UpdateBinding
import app.koin.KoinAccess
import app.listeners.ActivityObserver
import app.listeners.StateObserver
import app.listeners.UpdateClickListener
import com.solmelia.eru.R
import com.solmelia.eru.services.BuildInfo
import com.solmelia.eru.viewmodel.UpdateViewModel
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.core.Koin
import org.koin.core.component.KoinComponent

class UpdateActivity : BaseActivity<UpdateViewModel>(UpdateViewModel::class), KoinComponent {
    override fun getKoin(): Koin = KoinAccess.getKoin(this)

    private val buildInfo: BuildInfo by inject()

    lateinit var binding: UpdateBinding

    companion object {
        /**
         * Uses the application context, which is not an Activity, so FLAG_ACTIVITY_NEW_TASK is
         * needed for startActivity.
         */
        fun start(context: Context) {
            val intent = Intent(context.applicationContext, UpdateActivity::class.java)
                .apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before setContentView below, or Android throws when the content already exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        binding = DataBindingUtil.setContentView(this, R.layout.activity_update)
        binding.lifecycleOwner = this
        binding.viewModel = viewModel

        if (buildInfo.isBCM) {
            binding.progressBar.indeterminateTintList = null
            binding.progressBar.indeterminateDrawable =
                getDrawable(R.drawable.bcm_indeterminate)
        }

        viewModel.updateState.observe(this, StateObserver(this))
        viewModel.doReturn.observe(this, ActivityObserver(this))
        binding.actionButton.setOnClickListener(UpdateClickListener(this))

        // Runs before the update job is launched below.
        viewModel.clearErrors()

        // lifecycleScope cancels this coroutine when the activity is destroyed; the lambda lets
        // the view model close the screen.
        lifecycleScope.launch {
            viewModel.checkAndInstallUpdates { finish() }
        }

    }

    override fun onDestroy() {
        // Drops the listener, which holds a reference to this activity.
        binding.actionButton.setOnClickListener(null)
        viewModel.cancelTimer()
        super.onDestroy()
    }
}
