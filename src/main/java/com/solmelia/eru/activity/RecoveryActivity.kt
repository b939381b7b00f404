package com.solmelia.eru.activity

import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import app.base.BaseActivity
import app.databinding.RecoveryBinding
import app.listeners.ActivityClickListener
import app.listeners.ActivityObserver
import app.listeners.RecoveryClickListener
import com.solmelia.eru.R
import com.solmelia.eru.viewmodel.RecoveryViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Main-board recovery: starts the automatic recovery (firmware for the machine's software number)
 * on opening; a manual recovery with a typed software number, retry and close follow its states.
 */
class RecoveryActivity : BaseActivity<RecoveryViewModel>(RecoveryViewModel::class) {

    lateinit var binding: RecoveryBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_bbrecovery)
        binding.lifecycleOwner = this
        binding.setViewModel(viewModel)

        // Retry goes through the generic ActivityClickListener. In RecoveryClickListener, 0 is OK
        // and 1 is manual flash.
        binding.retryButton.setOnClickListener(ActivityClickListener(this))
        binding.okButton.setOnClickListener(RecoveryClickListener(this, 0))
        binding.manualFlashButton.setOnClickListener(RecoveryClickListener(this, 1))
        viewModel.currentState.observe(this, ActivityObserver(this))

        // On io, as retry() runs it: the recovery waits for its download by polling.
        lifecycleScope.launch(Dispatchers.IO) { viewModel.startAutomaticRecovery() }
    }

    /** The manual controls (flash button and software number field) are hidden. */
    fun hideManualControls() {
        // GONE rather than INVISIBLE, so the layout closes the space the controls took.
        binding.manualFlashButton.visibility = View.GONE
        binding.firmwareField.visibility = View.GONE
    }
}
