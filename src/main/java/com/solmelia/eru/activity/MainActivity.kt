package com.solmelia.eru.activity

import android.content.Context
import android.content.Intent
import android.gesture.GestureLibraries
import android.gesture.GestureLibrary
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapters.VersionAdapter
import app.base.BaseActivity
import app.databinding.MainBinding
import app.listeners.ActivityObserver
import app.listeners.AdapterRefreshObserver
import app.listeners.MainClickListener
import app.listeners.MainGestureListener
import app.listeners.MainNavigationClickListener
import app.listeners.StateObserver
import com.solmelia.eru.R
import com.solmelia.eru.viewmodel.MainViewModel

/**
 * The launcher screen: the installed versions and the server in use, buttons to check for
 * updates, open CS help and clear update files or the cache, and the hidden ways into the secret
 * screen (five quick taps on the top right corner while the dev file exists, or a drawn gesture).
 */
class MainActivity : BaseActivity<MainViewModel>(MainViewModel::class) {

    lateinit var binding: MainBinding

    /** The gestures that open the secret screen (res/raw/gestures); null when it can't be read. */
    @JvmField
    var gestureLibrary: GestureLibrary? = null

    companion object {
        fun start(context: Context) {
            val intent = Intent(context.applicationContext, MainActivity::class.java)
                .apply {
                    // Needed because the context may not be an activity, and starting an activity
                    // from one without NEW_TASK fails.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main)
        binding.lifecycleOwner = this
        binding.setViewModel(viewModel)

        // When load() fails, gestureLibrary stays null.
        gestureLibrary = GestureLibraries.fromRawResource(this, R.raw.gestures).takeIf { it.load() }

        // The adapter is built first because AdapterRefreshObserver below is given it.
        val adapter = VersionAdapter(viewModel.getShownVersionsForAdapter())
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter

        // MainClickListener: 0 is the secret button and 1 clears updates.
        // MainNavigationClickListener: 0 is the secret update, 1 CS help and 2 clear cache.
        binding.secretButton.setOnClickListener(MainClickListener(this, 0))
        binding.clearUpdatesButton.setOnClickListener(MainClickListener(this, 1))
        binding.secretUpdateButton.setOnClickListener(MainNavigationClickListener(this, 0))
        binding.csHelpButton.setOnClickListener(MainNavigationClickListener(this, 1))
        binding.clearCacheButton.setOnClickListener(MainNavigationClickListener(this, 2))
        binding.gestureOverlay.addOnGesturePerformedListener(MainGestureListener(this))

        // On recreation each LiveData redelivers its last value; LaunchState's handled flag keeps
        // one-time events from repeating.
        viewModel.onVersionsUpdated.observe(this, AdapterRefreshObserver(adapter, this))
        viewModel.onSecretScreenUnlocked.observe(this, ActivityObserver(this))
        viewModel.environment.observe(this, StateObserver(this))
    }

    override fun onResume() {
        super.onResume()
        // In onResume, so the brightness is checked each time the screen comes back to the front.
        viewModel.ensureScreenBrightness()
    }
}
