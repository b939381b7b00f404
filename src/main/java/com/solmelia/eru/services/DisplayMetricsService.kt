/*
 * Supplies the current metrics of the default display.
 */
package com.solmelia.eru.services

import android.util.DisplayMetrics

interface DisplayMetricsService {
    fun returnDisplayMetrics(): DisplayMetrics
}
