package usb

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import logging.LoggerFactory

/** An opened board whose interface 0 is claimed. */
class UsbDeviceHandle(
    @JvmField val deviceId: Int,
    @JvmField val usbInterface: UsbInterface,
    @JvmField val connection: UsbDeviceConnection,
    @JvmField @Volatile var connected: Boolean,
)

/**
 * The same class under the name UsbManager2.connect returns.
 */
typealias FitProConnection = UsbDeviceHandle

/** The board could not be found or claimed. */
class ConnectionException(message: String) : Exception(message)

/** Resumes the permission request once, on the first answer, and unregisters itself. */
class PermissionReceiver(private val continuation: Continuation<Unit>) : BroadcastReceiver() {
    /**
     * Guards the continuation, which may be resumed only once; a second resume would throw.
     */
    private var resumed = false

    override fun onReceive(context: Context, intent: Intent) {
        // Unregisters before resuming, so no later broadcast reaches this receiver.
        context.unregisterReceiver(this)
        if (!resumed) {
            resumed = true
            continuation.resume(Unit)
        }
    }
}

/** Forgets the board the connector claimed when it is unplugged. */
class DetachReceiver(private val connector: UsbDeviceConnector) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Null when the intent carries no device; it is passed on as is.
        val device: UsbDevice? = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE)
        // Logs only when a logger exists and info is enabled.
        LoggerFactory.getLogger("Usb")?.takeIf { it.isInfoEnabled }?.info("USB device detached: ${device?.deviceId}")
        connector.onDetached(device)
    }
}
