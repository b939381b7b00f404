package com.solmelia.eru.activity

import android.os.Bundle
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import app.base.BaseActivity
import app.databinding.PrivilegedModeBinding
import app.listeners.PrivilegedModeClickListener
import app.listeners.PrivilegedModeEditorListener
import com.solmelia.eru.R
import com.solmelia.eru.viewmodel.PrivilegedModeViewModel

/**
 * The developer-mode challenge dialog that PrivilegedModeService.launchDialog opens: it shows the
 * access code, takes the answer and turns developer mode on when the answer is right.
 */
class PrivilegedModeActivity : BaseActivity<PrivilegedModeViewModel>(PrivilegedModeViewModel::class) {

    lateinit var binding: PrivilegedModeBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_privilegeddialog)
        binding.lifecycleOwner = this
        binding.setViewModel(viewModel)

        // In PrivilegedModeClickListener, 0 is confirm and 1 is cancel.
        binding.confirmButton.setOnClickListener(PrivilegedModeClickListener(this, 0))
        binding.cancelButton.setOnClickListener(PrivilegedModeClickListener(this, 1))
        binding.passwordField.setOnEditorActionListener(PrivilegedModeEditorListener(this))
    }

    /** Checks the typed answer: the dialog closes when it is right, otherwise it says so and stays. */
    fun submit() {
        // Only a right answer closes the dialog; after a wrong one the field keeps what was typed.
        if (viewModel.checkCode()) {
            finish()
        } else {
            // The same message appears both as the field's error and as a toast.
            binding.passwordField.error = getString(R.string.privileged_wrong_code)
            Toast.makeText(this, R.string.privileged_wrong_code, Toast.LENGTH_SHORT).show()
        }
    }
}
