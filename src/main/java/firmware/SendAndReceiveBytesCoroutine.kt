package firmware

import kotlin.coroutines.suspendCoroutine
import l4.LimitedObservable
import m5.CoroutineScope
import u3.UsbTransportRequest

class SendAndReceiveBytesCoroutine(val io: FitPro1Bootloader, val bytes: ByteArray): suspend (CoroutineScope) -> ByteArray {

    // Listens for a single response, then sends the request and suspends until the response arrives.
    override suspend fun invoke(scope: CoroutineScope): ByteArray = suspendCoroutine { continuation ->
        LimitedObservable(io.usbConnectionAsynchronous.responses, 1L).subscribe(ResponseObserver(continuation))
        // Subscribing before sending ensures a fast reply is not missed.
        io.usbConnectionAsynchronous.send(UsbTransportRequest(bytes, true, false, 0L))
    }
}
