// Stand-in: carries USB bytes between the app's transports and StandInMainBoard. Robolectric's own
// ShadowUsbRequest.queue only ever reads (from the pipe filled by ShadowUsbDeviceConnection
// .writeIncomingData), so a write queued on an OUT request blocks for ever, and only one request per
// connection receives data; these shadows send OUT requests and bulk writes to the board and fill IN
// requests with its replies. Use with @Config(shadows = [StandInUsbRequest::class, StandInUsbConnection::class]).
package stubs.usb

import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbRequest
import java.nio.ByteBuffer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowUsbDeviceConnection

@Implements(UsbRequest::class)
class StandInUsbRequest {
    @RealObject
    private lateinit var realRequest: UsbRequest
    private var connection: UsbDeviceConnection? = null
    private var endpoint: UsbEndpoint? = null

    @Implementation
    fun initialize(connection: UsbDeviceConnection, endpoint: UsbEndpoint): Boolean {
        this.connection = connection
        this.endpoint = endpoint
        return true
    }

    @Implementation
    fun queue(buffer: ByteBuffer, length: Int): Boolean {
        val board = StandInMainBoard.current ?: return false
        val conn = connection ?: return false
        if (endpoint!!.direction == UsbConstants.USB_DIR_OUT) {
            val bytes = ByteArray(length)
            buffer.duplicate().get(bytes)
            board.receive(bytes)
        } else {
            val reply = board.read()
            buffer.put(reply, 0, minOf(length, reply.size, buffer.remaining()))
        }
        Shadow.extract<StandInUsbConnection>(conn).completed = realRequest
        return true
    }

    @Implementation
    fun queue(buffer: ByteBuffer): Boolean = queue(buffer, buffer.remaining())

    @Implementation
    fun close() {
        connection = null
    }
}

@Implements(UsbDeviceConnection::class)
class StandInUsbConnection : ShadowUsbDeviceConnection() {
    /** The request that finished last, for requestWait. */
    var completed: UsbRequest? = null

    @Implementation
    override fun requestWait(): UsbRequest? = completed.also { completed = null }

    @Implementation
    override fun bulkTransfer(endpoint: UsbEndpoint, buffer: ByteArray, length: Int, timeout: Int): Int {
        val board = StandInMainBoard.current ?: return -1
        if (endpoint.direction == UsbConstants.USB_DIR_OUT) board.receive(buffer.copyOf(length)) else board.read().copyInto(buffer, 0, 0, length)
        return length
    }

    @Implementation
    override fun releaseInterface(usbInterface: UsbInterface): Boolean {
        StandInMainBoard.current?.released()
        return true
    }
}
