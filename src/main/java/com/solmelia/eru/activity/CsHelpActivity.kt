package com.solmelia.eru.activity

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import app.base.BaseActivity
import app.databinding.CsHelpBinding
import app.listeners.CsHelpAutoDateTimeListener
import app.listeners.CsHelpDateSetListener
import app.listeners.CsHelpDateTimeClickListener
import app.listeners.CsHelpOptionsClickListener
import app.listeners.CsHelpTimeSetListener
import app.listeners.CsHelpUpdateDateTimeFields
import com.solmelia.eru.R
import com.solmelia.eru.viewmodel.CsHelpViewModel
import kotlinx.coroutines.launch
import java.util.Calendar

/**
 * Customer-support help: reinstall the console app or the launcher and reset this app (wired in
 * the binding), main-board recovery, TV-tuner flash, send logs with feedback, and the date, time
 * and automatic-time controls.
 */
class CsHelpActivity : BaseActivity<CsHelpViewModel>(CsHelpViewModel::class) {

    /**
     * Set in onCreate, so it must not be used before then.
     */
    lateinit var binding: CsHelpBinding

    /** The date and time the pickers start from and write into. */
    @JvmField
    val calendar: Calendar = Calendar.getInstance()

    @JvmField
    val dateSetListener: DatePickerDialog.OnDateSetListener = CsHelpDateSetListener(this)

    @JvmField
    val timeSetListener: TimePickerDialog.OnTimeSetListener = CsHelpTimeSetListener(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_cshelp)
        // Without a lifecycle owner, the binding's LiveData expressions do not update.
        binding.lifecycleOwner = this
        binding.setViewModel(viewModel)

        // The number picks the action: 0 standalone, 1 firmware, 2 set time.
        binding.standaloneButton.setOnClickListener(CsHelpOptionsClickListener(this, 0))
        binding.firmwareButton.setOnClickListener(CsHelpOptionsClickListener(this, 1))
        binding.setTimeButton.setOnClickListener(CsHelpOptionsClickListener(this, 2))
        // In the date-time listener, 0 is the tuner and 1 is the date.
        binding.tunerButton.setOnClickListener(CsHelpDateTimeClickListener(this, 0))
        binding.setDateButton.setOnClickListener(CsHelpDateTimeClickListener(this, 1))
        binding.useAutomaticDateTimeSwitch.setOnCheckedChangeListener(CsHelpAutoDateTimeListener(this))
        // Fills the date and time buttons once at start; they change again only when this method
        // is called again.
        updateDateTimeFields()
    }

    /** The date and time buttons show the current date and time. */
    fun updateDateTimeFields() {
        // Runs in lifecycleScope, so it is cancelled when the activity is destroyed.
        lifecycleScope.launch { CsHelpUpdateDateTimeFields(this@CsHelpActivity, null).invoke(this, null) }
    }
}
