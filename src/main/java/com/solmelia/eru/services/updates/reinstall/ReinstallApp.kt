package com.solmelia.eru.services.updates.reinstall

import androidx.lifecycle.LiveData

/** A package name, as the apps manifest lists it. */
typealias AppName = String

interface ReinstallApp {
    /**
     * Each reinstall step posts its stage here, and observers see the latest value.
     */
    val reinstallProgress : LiveData<ReinstallProgress>

    /***
     * Checks, downloads, uninstalls if necessary, and then installs the version of the app matching the given [fqn]
     * from the apps manifest.
     */
    suspend fun reinstall(fqn : AppName) : Boolean
}
