package firmware

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/** How long a bootloader frame may wait for its reply; a blank or lost reply fails the flash after it. */
const val REPLY_TIMEOUT_MS = 5_000L

class SendAndReceiveBytesCoroutine(val io: FitPro1Bootloader, val bytes: ByteArray): suspend (CoroutineScope) -> ByteArray {

    // Listens for a single response, then sends the request and suspends until the response arrives.
    override suspend fun invoke(scope: CoroutineScope): ByteArray = withTimeoutOrNull(REPLY_TIMEOUT_MS) { suspendCancellableCoroutine { continuation ->
        val subscription = io.connection.replyHandler.responses.take(1).subscribe(ByteReplyCallback(continuation))
        continuation.invokeOnCancellation { subscription.dispose() }
        // Subscribing before sending ensures a fast reply is not missed.
        io.connection.enqueue(UsbPacket(bytes, true, false, 0L))
    } } ?: throw UsbException("No reply from the bootloader within $REPLY_TIMEOUT_MS ms")
}
