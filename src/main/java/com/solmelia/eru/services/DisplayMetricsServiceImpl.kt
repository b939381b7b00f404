/*
 * Refills one shared DisplayMetrics on each call, so every caller holds the same object, which
 * later calls overwrite.
 */
package com.solmelia.eru.services

import android.util.DisplayMetrics
import android.view.WindowManager

class DisplayMetricsServiceImpl(val windowManager: WindowManager): DisplayMetricsService {
    private var displayMetrics = DisplayMetrics()

    override fun returnDisplayMetrics(): DisplayMetrics {
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        return displayMetrics
    }
}
