// Stand-in: the LaunchDarkly Android client's listener and failure types (see LDClient.kt), and
// PollingUpdater, the receiver whose broadcast makes every client poll its flags again.
package com.launchdarkly.sdk.android

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

fun interface LDAllFlagsListener {
    fun onChange(flagKeys: List<String>)
}

interface LDStatusListener {
    fun onConnectionModeChanged(connectionInformation: ConnectionInformation)
    fun onInternalFailure(ldFailure: LDFailure)
}

/**
 * Holds only lastFailure; the SDK's also reports the connection mode.
 */
class ConnectionInformation {
    var lastFailure: LDFailure? = null
        internal set
}

open class LDFailure(message: String, cause: Throwable?, val failureType: FailureType) : Exception(message, cause) {
    enum class FailureType {
        INVALID_RESPONSE_BODY, NETWORK_FAILURE, UNEXPECTED_STREAM_ELEMENT_TYPE, UNEXPECTED_RESPONSE_CODE, UNKNOWN_ERROR
    }
}

class LDInvalidResponseCodeFailure(message: String, cause: Throwable?, val responseCode: Int, val isRetryable: Boolean) :
    LDFailure(message, cause, FailureType.UNEXPECTED_RESPONSE_CODE)

/** A manual poll: every client fetches its flags again. */
class PollingUpdater : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        LDClient.all().forEach { it.poll() }
    }
}
