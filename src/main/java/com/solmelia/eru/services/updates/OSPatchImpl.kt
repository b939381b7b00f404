/*
 * On builds whose version contains 20180331, waits for the package to stay installed across
 * consecutive one-second checks, and gives up at once if it is missing on the first check.
 */
package com.solmelia.eru.services.updates

import android.content.Context
import android.content.pm.PackageManager
import kotlinx.coroutines.delay
import app.core.DeviceInfoSource
import logging.LoggerFactory

class OSPatchImpl(private val context: Context, private val device : DeviceInfoSource) : OSPatch {

    override suspend fun os20180331USBWatchForWolfAvailability() {
        if (!device.buildVersion.contains("20180331")) return

        val packageManager : PackageManager = context.packageManager

        // Wait until available or not available for a period of time
        var searchIterations = -1
        val secondsToWait = 10
        // The counter starts at -1, and each successful lookup adds one. So eleven straight hits,
        // about eleven seconds, are needed to reach 10. A miss resets the count, and the wait has
        // no upper bound.
        while (searchIterations < secondsToWait) {
            try {
                packageManager.getPackageInfo("com.solmelia.standalone", 0)
                searchIterations++
            } catch (e: PackageManager.NameNotFoundException) {
                // Return immediately if it wasn't installed on the first check
                if (searchIterations == -1) {
                    LoggerFactory.getLogger("OSPatch")?.let { if (it.isInfoEnabled) it.info("com.solmelia.standalone isn't installed to begin with, not watching for availability") }
                    return
                }

                LoggerFactory.getLogger("OSPatch")?.let { if (it.isInfoEnabled) it.info("com.solmelia.standalone not available, waiting...") }
                // Resetting to 0 rather than -1 means a later miss keeps waiting instead of
                // returning.
                searchIterations = 0
            }

            // Wait a second before checking again
            delay(1000L)
        }

        LoggerFactory.getLogger("OSPatch")?.let { if (it.isInfoEnabled) it.info("com.solmelia.standalone is available; Finished watching for availability") }
    }
}
