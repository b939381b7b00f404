/*
 * Decides, on each broadcast it receives, whether to restart the com.solmelia.standalone package,
 * and then does so. onReceive starts a coroutine on the main dispatcher. Unless the intent carries
 * the forced extra, shouldBounceBasedOnCriteria checks the clock, the console state with a feature
 * flag, and whether Eru is in the foreground. When the bounce goes ahead, broadcastBounceToWolf
 * notifies the package and waits a minute. Then bounceWolf either reboots the device or kills and
 * relaunches the package, depending on a second flag. localSettings.stalledReboot carries a
 * deferred bounce from one receive to the next, and any throwable is logged rather than rethrown.
 */
package com.solmelia.eru.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.PowerManager
import com.solmelia.eru.ipc.clients.GetConsoleState
import com.solmelia.eru.privileged.PrivilegedCommands
import com.solmelia.eru.services.LocalSettings
import com.solmelia.shire.fitpro.equipment.dataobjects.ConsoleState
import console.ConsoleStates
import app.core.DispatcherProvider
import updatecheck.FeatureFlagService
import logging.loggerFor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.util.Calendar

/**
 * The injected dependencies and getCalendar are open, so a subclass can replace each of them.
 */
open class StandaloneBounceReceiver :
    BroadcastReceiver(),
    CoroutineScope by MainScope(),
    KoinComponent {
    open val featureFlagService: FeatureFlagService by inject()
    open val localSettings: LocalSettings by inject()
    open val privCmds: PrivilegedCommands by inject()
    open val consoleState: GetConsoleState by inject()
    open val dispatcher: DispatcherProvider by inject()
    open val context: Context by inject()

    override fun onReceive(
        context: Context?,
        intent: Intent?,
    ) {
        // onReceive returns at once, and the checks, the 60-second wait and the bounce all run
        // later inside this coroutine.
        launch(dispatcher.main) {
            try {
                loggerFor("Bounce")?.takeIf { it.isInfoEnabled }?.info("StandaloneBounceReceiver event received")
                // The context parameter shadows the injected context property. A null parameter
                // ends the run here, while bounceWolf uses the injected one.
                context ?: return@launch
                // Only the presence of the extra matters, so an intent carrying forced=false still
                // skips every check.
                val forced = intent?.hasExtra(FORCE_BOUNCE_KEY) ?: false
                loggerFor("Bounce")?.takeIf { it.isInfoEnabled }?.info("Bounce forced: $forced")
                if (!forced) {
                    val shouldBounce = shouldBounceBasedOnCriteria(context)
                    if (!shouldBounce) {
                        return@launch
                    }
                }
                broadcastBounceToWolf(context)
                bounceWolf()
            } catch (t: Throwable) {
                loggerFor("Bounce")?.takeIf { it.isErrorEnabled }
                    ?.error("Error encountered processing standalone bounce: ${t.message}")
            }
        }
    }

    /**
     * The restart begins only after this broadcast and the following wait of
     * BOUNCE_BROADCAST_WAIT_TIME milliseconds.
     */
    internal suspend fun broadcastBounceToWolf(context: Context) {
        loggerFor("Bounce")?.takeIf { it.isInfoEnabled }?.info("Broadcasting pending bounce to Wolf and waiting")
        val wolfsIntent =
            Intent().apply {
                action =
                    WOLF_BOUNCE_BROADCAST_ACTION
                setPackage(
                    "com.solmelia.standalone",
                )
            }
        context.sendBroadcast(wolfsIntent)
        delay(BOUNCE_BROADCAST_WAIT_TIME)
    }

    internal suspend fun shouldBounceBasedOnCriteria(context: Context): Boolean =
        with(
            getCalendar(),
        ) {
            // The branches are tried in order, so a clock showing 2009 or earlier blocks even a
            // stalled reboot. For example, at 02:30 with an ACTIVE console the flag is set and
            // false is returned. At 03:30 the stalled flag lets the checks run again.
            when {
                // only run bounce in realistic time ranges
                get(Calendar.YEAR) <= 2009 -> {
                    loggerFor("Bounce")?.takeIf { it.isInfoEnabled }?.info("Time has not been set.  Not rebooting.")
                    false
                }
                // only run at 2 am, or when a previous reboot was stalled
                get(Calendar.HOUR_OF_DAY) == 2 || localSettings.stalledReboot -> {
                    // do not bounce if Wolf is in an active activity
                    val flagClient = featureFlagService.getClient(localSettings.isTestServer)
                    // The flag defaults to false. When it is true, an UNKNOWN console state also
                    // defers the reboot.
                    val restartWithUnknown =
                        flagClient.boolVariation(
                            "feature-can-restart-with-unknown-bb-state",
                            false,
                        )
                    val wolfState =
                        consoleState.getState().let {
                            if (
                                ConsoleStates.ACTIVE.contains(
                                    it,
                                ) ||
                                (restartWithUnknown && it == ConsoleState.UNKNOWN)
                            ) {
                                loggerFor("Bounce")?.takeIf { logger -> logger.isInfoEnabled }
                                    ?.info("Wolf is in state $it.  Stalling reboot.")
                                // This keeps later receives outside hour 2 re-checking. Only
                                // bounceWolf clears the flag.
                                localSettings.stalledReboot = true
                                false
                            } else {
                                // This refusal does not set stalledReboot. A refusal at hour 2
                                // with no stall pending therefore gets no retry until the next 2
                                // am.
                                if (isEruInForeground(context)) {
                                    loggerFor("Bounce")?.takeIf { logger -> logger.isInfoEnabled }
                                        ?.info("Eru is in the foreground.  Not rebooting.")
                                    false
                                } else {
                                    true
                                }
                            }
                        }
                    wolfState
                }
                else -> {
                    loggerFor("Bounce")?.takeIf { it.isInfoEnabled }
                        ?.info("Not 2 am and no stalled reboot.  Not rebooting.")
                    false
                }
            }
        }

    /**
     * The stalled flag is cleared before either outcome, so neither a reboot nor a relaunch leaves
     * it set.
     */
    internal fun bounceWolf() {
        localSettings.stalledReboot =
            false

        val variationDetail =
            featureFlagService.getClient(
                localSettings.isTestServer,
            ).boolVariationDetail(
                "feature-should-reboot-console-on-bounce",
                false,
            )
        loggerFor("FeatureFlags")?.takeIf { it.isInfoEnabled }
            ?.info("shouldRebootConsoleOnBounce value: ${variationDetail.value}, reason: ${variationDetail.reason}")

        // The flag defaults to false, so without it the package is killed and relaunched instead
        // of rebooting.
        if (variationDetail.value) {
            loggerFor("Bounce")?.takeIf { it.isInfoEnabled }?.info("Rebooting Console")
            // This uses the injected context, not the receiver's parameter, and passes a null
            // reboot reason.
            val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            powerManager.reboot(
                null,
            )

            // Returning here skips the kill and relaunch.
            return
        }
        loggerFor("Bounce")?.takeIf { it.isInfoEnabled }?.info("Bouncing Wolf")
        privCmds.wolfGoKillYourself()
        // relaunch wolf
        privCmds.launchPackage(
            "com.solmelia.standalone",
        )
    }

    /**
     * Both the year check and the hour check read from this single Calendar instance.
     */
    open fun getCalendar(): Calendar = Calendar.getInstance()

    companion object {
        const val REQUEST_BOUNCE_INTENT = "com.solmelia.eru.STANDALONE_BOUNCE"
        const val WOLF_BOUNCE_BROADCAST_ACTION = "com.solmelia.eru.STANDALONE_BOUNCE_PENDING"
        // Value in milliseconds, passed to delay, so the wait is one minute.
        const val BOUNCE_BROADCAST_WAIT_TIME = 60000L
        const val FORCE_BOUNCE_KEY = "forced"
    }
}
