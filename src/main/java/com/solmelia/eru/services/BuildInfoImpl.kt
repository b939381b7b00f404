/*
 * Copies android.os.Build values once, at construction; isBCM needs both brand and manufacturer to
 * equal intel exactly, case included.
 */
package com.solmelia.eru.services

import android.os.Build

class BuildInfoImpl: BuildInfo {
    override val sdkVersion: Int = Build.VERSION.SDK_INT
    override val brand: String = Build.BRAND
    override val manufacturer: String = Build.MANUFACTURER

    override val isBCM: Boolean
        get() = brand == "intel" &&
                manufacturer == "intel"

}
