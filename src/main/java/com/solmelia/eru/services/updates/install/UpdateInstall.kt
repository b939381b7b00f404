/*
 * Common contract for each installer: install reports success, performPostInstallOps runs
 * follow-up work, and installProgress carries nullable progress.
 */
package com.solmelia.eru.services.updates.install

import firmware.ObservableValue as b_2

interface UpdateInstall {
    val installProgress: b_2<Int?>

    suspend fun install(installFile: String, updateType: String): Boolean
    suspend fun performPostInstallOps(updateType: String)
}
