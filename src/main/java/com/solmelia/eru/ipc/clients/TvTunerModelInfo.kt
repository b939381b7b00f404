/*
 * Wraps one model number string, with a shared DEFAULT instance.
 */
package com.solmelia.eru.ipc.clients

data class TvTunerModelInfo(val modelNumber: String) {
    companion object {
        val DEFAULT = TvTunerModelInfo("")
    }
}
