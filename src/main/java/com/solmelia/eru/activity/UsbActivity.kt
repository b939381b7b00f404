/*
 * Binds activity_usb to UsbViewModel. The close button uses UpdateClickListener, and state is
 * observed with ActivityObserver, the same listener and observer types the update screen uses.
 */
package com.solmelia.eru.activity

import android.os.Bundle
import androidx.databinding.DataBindingUtil
import app.base.BaseActivity
import app.databinding.UsbBinding
import app.listeners.ActivityObserver
import app.listeners.UpdateClickListener
import com.solmelia.eru.R
import com.solmelia.eru.viewmodel.UsbViewModel

class UsbActivity : BaseActivity<UsbViewModel>(UsbViewModel::class) {
    lateinit var binding: app.databinding.UsbBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView(this, R.layout.activity_usb)
        binding.lifecycleOwner = this
        binding.viewModel = viewModel

        binding.closeButton.setOnClickListener(UpdateClickListener(this))

        viewModel.state.observe(this, ActivityObserver(this))
    }
}
