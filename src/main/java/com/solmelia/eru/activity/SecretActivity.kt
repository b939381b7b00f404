/*
 * Shows a diagnostics-style screen whose layout is bound to SecretViewModel, with a logcat button,
 * a progress bar and a scrollable results text. onCreate inflates the layout, attaches the view
 * model and click listener, swaps the progress drawable when buildInfo.isBCM is true, and enables
 * the action bar's up arrow, which onOptionsItemSelected handles by finishing the activity.
 */
package com.solmelia.eru.activity

import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.MenuItem
import android.view.View
import androidx.databinding.DataBindingUtil
import app.base.BaseActivity
import app.databinding.SecretBinding
import app.koin.KoinAccess
import app.listeners.ActivityClickListener
import com.solmelia.eru.R
import com.solmelia.eru.services.BuildInfo
import com.solmelia.eru.viewmodel.SecretViewModel
import org.koin.android.ext.android.inject
import org.koin.core.Koin
import org.koin.core.component.KoinComponent

class SecretActivity : BaseActivity<SecretViewModel>(SecretViewModel::class), KoinComponent {
    /**
     * Supplies the Koin container from KoinAccess for this activity, and the by-inject delegate
     * below resolves through it.
     */
    override fun getKoin(): Koin = KoinAccess.getKoin(this)

    lateinit var binding: SecretBinding
    private val clickListener: View.OnClickListener = ActivityClickListener(this)
    /**
     * Lazy, so it is first resolved when onCreate reads isBCM.
     */
    private val buildInfo: BuildInfo by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_secret)
        // Without a lifecycle owner, LiveData expressions in the layout would not update.
        binding.lifecycleOwner = this
        binding.viewModel = viewModel

        binding.logcatButton.setOnClickListener(clickListener)

        if (buildInfo.isBCM) {
            // Clearing the tint lets the replacement drawable keep its own colors.
            binding.progressBar.indeterminateTintList = null
            binding.progressBar.indeterminateDrawable =
                getDrawable(R.drawable.bcm_indeterminate)
        }
        supportActionBar?.let { actionBar ->
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
        }
        // Lets the TextView scroll its own text when the results overflow it.
        binding.resultsText.movementMethod = ScrollingMovementMethod()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // This is the up arrow enabled in onCreate; super is still called, and its result is
        // returned.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
