package app.util

import android.content.Context
import android.content.pm.PackageManager

/** The name an installed package shows (its application label), or the package name itself. */
fun getAppName(packageName: String, context: Context): String =
    try {
        val pm = context.packageManager
        // Flags 0 are enough for the label. A package that can't be found throws
        // NameNotFoundException.
        pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString()
    } catch (e: PackageManager.NameNotFoundException) {
        // A missing package gives back its own name instead of an error.
        packageName
    }
