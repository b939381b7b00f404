/*
 * Wraps one version string, with a shared DEFAULT instance in the companion.
 */
package com.solmelia.eru.ipc.clients

data class TVTunerVersionInfo(val version: String) {
    companion object {
        val DEFAULT = TVTunerVersionInfo(
            "")
    }
}
