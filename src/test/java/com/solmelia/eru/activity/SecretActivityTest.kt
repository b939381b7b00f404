package com.solmelia.eru.activity

import com.solmelia.eru.R
import com.solmelia.eru.app.KoinTest
import com.solmelia.eru.services.LocalSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SecretActivityTest : KoinTest() {
    @Test
    fun buttonsAndSwitchesDoWhatTheViewModelSays() {
        val activity = Robolectric.buildActivity(SecretActivity::class.java).setup().get()
        val binding = activity.binding
        val settings = GlobalContext.get().get<LocalSettings>()
        val testServer = settings.isTestServer

        binding.apiButton.performClick()
        assertEquals(!testServer, settings.isTestServer)
        val server = activity.getString(if (testServer) R.string.prod else R.string.test)
        assertTrue(idleUntil { binding.apiButton.text == activity.getString(R.string.using_api_format, server) })

        binding.displaySettingsButton.performClick()
        assertTrue(idleUntil { binding.resultsText.text.toString() == settings.toString() })
        binding.displayFlagsButton.performClick()
        assertTrue(idleUntil { binding.resultsText.text.startsWith(activity.getString(R.string.show_feature_flags)) })
        binding.previewButton.performClick()
        assertTrue(idleUntil { binding.resultsText.text.isNotBlank() && !binding.viewModel!!.previewsLoading.value!! })

        val fallback = settings.useUpdateFallback
        binding.automaticUpgradeSwitch.performClick()
        assertTrue(idleUntil { settings.useUpdateFallback == !fallback })
    }
}
