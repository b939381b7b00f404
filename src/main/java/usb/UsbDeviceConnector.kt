/*
 * Locates a USB device by vendor and product id, gets the user's permission for it, then opens it
 * and claims its first interface to build a FitProConnection. connect runs three steps in order:
 * findDeviceWithRetries polls with growing delays, requestPermission suspends until a permission
 * broadcast arrives, and connectDevice retries opening every 500 ms. connectedDeviceId and
 * connectAttempts are shared across calls. A successful claim records the device id so that lower
 * ids are refused afterwards, and onDetached resets it to -1.
 */
package usb

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex as DeviceLock
import logging.LoggerFactory as Loggers
import kotlin.coroutines.suspendCoroutine

class UsbDeviceConnector(@JvmField val context: Context, private val usbManager: UsbManager) : UsbManager2 {
    private val vendorId = FITPRO_VENDOR_ID
    /**
     * The same action string builds both the receiver's IntentFilter and the PendingIntent's
     * Intent, so the broadcast only reaches the receiver while the two match.
     */
    private val permissionAction: String = "com.solmelia.standalone.USB_PERMISSION"
    private var connectedDeviceId: Int = -1

    private val maxAttempts = 14
    /**
     * The pairs advance as (a, b) to (b, a + b) and the first of each pair is kept, giving 250,
     * 250, 500, 750, 1250, 2000 ms and onward: exactly maxAttempts entries, one per retry.
     */
    private val retryDelays: List<Long> = generateSequence(Pair(250L, 250L)) { Pair(it.second, it.first + it.second) }
        .map { it.first }
        .take(maxAttempts)
        .toList()

    /**
     * Counts open attempts per device id. It is never cleared here, so the count builds up across
     * separate connect calls.
     */
    private val connectAttempts: MutableMap<Int, Int> = mutableMapOf()
    private val maxConnectAttempts = 20

    @JvmField val detachReceiver = DetachReceiver(this)
    override val lock = DeviceLock()

    override suspend fun connect(deviceType: UsbDeviceType): FitProConnection? {
        Loggers.getLogger("Usb")?.takeIf { it.isInfoEnabled }
            ?.info("Locating and Connecting to $deviceType USB device")

        val device: UsbDevice = findDeviceWithRetries(deviceType)
        requestPermission(device)
        return connectDevice(device)
    }

    suspend fun findDeviceWithRetries(deviceType: UsbDeviceType): UsbDevice {
        var attempts = 0
        var device = findDevice(deviceType)
        // The first lookup is free. Retries number 1 to 14 use retryDelays[0..13], and the 15th
        // failed lookup throws, so the index never goes past the list.
        while (device == null) {
            attempts++
            if (attempts > maxAttempts) {
                throw ConnectionException("Exceeded attempts to find device of type $deviceType")
            }
            Loggers.getLogger("Usb")?.takeIf { it.isInfoEnabled }
                ?.info("USB Device null on attempt $attempts")
            delay(retryDelays[attempts - 1])
            device = findDevice(deviceType)
        }

        return device
    }

    override fun hasConnectableDevice(): Boolean {
        return usbManager.deviceList.values.any { device -> device.isConnectable }
    }


    override fun hasAttachableDevice(): Boolean {
        return usbManager.deviceList.values.any { device -> device.isAttachable }
    }

    suspend fun requestPermission(device: UsbDevice) {
        // If the user denies permission the loop asks again. Each pass registers a new
        // PermissionReceiver and suspends until the continuation handed to it is resumed.
        while (!usbManager.hasPermission(device)) {
            suspendCoroutine<Unit> { cont ->
                val permissionReceiver = PermissionReceiver(cont)

                Loggers.getLogger("Usb")?.takeIf { it.isInfoEnabled }?.info("Requesting UBS Permission")
                context.registerReceiver(permissionReceiver, IntentFilter(permissionAction))
                usbManager.requestPermission(
                    device,
                    PendingIntent.getBroadcast(
                        context,
                        0,
                        Intent(permissionAction),
                        PendingIntent.FLAG_MUTABLE
                    )
                )
            }
        }
    }

    fun findDevice(deviceType: UsbDeviceType): UsbDevice? {
        return usbManager.deviceList.values
                .firstOrNull { it.vendorId == vendorId && it.productId == deviceType.productId }
    }

    override fun hasFitProDevice(): Boolean {
        // True for one fixed vendor/product pair regardless of vendorId, or for any device whose
        // isConnectable holds.
        return usbManager.deviceList.values.any { device -> device.vendorId == 0x213c && device.productId == 0x0002 || device.isConnectable }
    }

    override fun hasClaimableDevice(): Boolean {
        return usbManager.deviceList.values.any {
            device -> device.isClaimable
        }
    }

    suspend fun connectDevice(device: UsbDevice) : FitProConnection? {
        // Keep retrying while the device is still a valid, current FitPro device within the attempt limit
        while (when {
                device.deviceName.isNullOrEmpty() -> {
                    Loggers.getLogger("Usb")?.takeIf { it.isInfoEnabled }
                        ?.info("Not connecting to device because it does not have a name")
                    false
                }
                device.vendorId != vendorId -> {
                    Loggers.getLogger("Usb")?.takeIf { it.isInfoEnabled }
                        ?.info("Not connecting to device because it is not a FitPro device")
                    false
                }
                // connectedDeviceId starts at -1, so any id passes until a claim succeeds. For
                // example, after connecting id 5, id 3 is refused until onDetached clears it.
                device.deviceId < connectedDeviceId -> {
                    Loggers.getLogger("Usb")?.takeIf { it.isInfoEnabled }
                        ?.info("Not connecting to device ${device.deviceId} because it is an older connection than $connectedDeviceId")
                    false
                }
                (connectAttempts[device.deviceId] ?: 0) > maxConnectAttempts -> {
                    Loggers.getLogger("Usb")?.takeIf { it.isInfoEnabled }
                        ?.info("Not connecting to device ${device.deviceId} because connection attempts have exceeded $maxConnectAttempts")
                    false
                }
                // Reached only once every earlier check has passed. At least one interface is
                // needed because interface 0 is claimed below.
                device.interfaceCount > 0 -> true
                else -> {
                    Loggers.getLogger("Usb")?.takeIf { it.isInfoEnabled }
                        ?.info("Not connecting to device ${device.deviceName} because it only has ${device.interfaceCount} interfaces")
                    false
                }
            }) {
            var fitProConnection: FitProConnection? = null
            try {
                // The count rises before opening, so failed opens count too. With the limit 20 and
                // a strict > check, up to 21 opens per device id are allowed.
                connectAttempts.put(device.deviceId, (connectAttempts[device.deviceId] ?: 0) + 1)
                usbManager.openDevice(device)?.also { connection ->
                    try {
                        val usbInterface = device.getInterface(0)
                        // With force true, Android detaches any kernel driver holding the
                        // interface before claiming it.
                        if (!connection.claimInterface(usbInterface, true)) {
                            Loggers.getLogger("Usb")?.takeIf { it.isInfoEnabled }
                                ?.info("Unable to claim interface ${usbInterface.id} of device ${device.deviceId}")
                            connection.close()
                        } else {
                            Loggers.getLogger("Usb")?.takeIf { it.isInfoEnabled }
                                ?.info("Connected to FitPro USB Device ${device.deviceId}")
                            // Recording the id makes later connectDevice calls refuse devices with
                            // lower ids.
                            connectedDeviceId = device.deviceId
                            fitProConnection = FitProConnection(
                                device.deviceId, usbInterface, connection, true
                            )
                        }
                    } catch (e: Exception) {
                        // An attempt that throws leaves no open connection behind either
                        connection.close()
                        throw e
                    }
                } ?: run {
                    Loggers.getLogger("Usb")?.takeIf { it.isInfoEnabled }
                        ?.info("Unable to open device ${device.deviceId}")
                }
            }
            catch(e: Exception) {
                // Any failure, including the rethrow above, is only logged, and the loop goes on
                // to wait and re-check its conditions.
                Loggers.getLogger("Usb")?.takeIf { it.isInfoEnabled }
                    ?.info("An error occurred connecting to ${device.deviceId}: ${e.message}")
            }
            fitProConnection?.let {
                // The detach receiver is registered each time a connection succeeds, just before
                // it is returned.
                context.registerReceiver(
                    detachReceiver,
                    IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED)
                )
                return it
            }
            // Each pass re-evaluates the when, so a device that goes over the attempt limit ends
            // the loop.
            delay(500)
        }

        // Reached as soon as any check fails, including on the first pass, for example a wrong
        // vendor id with no attempt made.
        throw ConnectionException("Unable to claim usb device ${device.deviceId}")
    }

    /** The claimed board was unplugged: any id may connect next. */
    fun onDetached(device: UsbDevice?) {
        // A null device also clears the id, so any device may connect next.
        if (device == null || device.deviceId == connectedDeviceId) connectedDeviceId = -1
    }


}
