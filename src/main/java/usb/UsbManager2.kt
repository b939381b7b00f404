package usb

import kotlinx.coroutines.sync.Mutex

/**
 * The main board on USB: finds, permits, opens and claims it (UsbDeviceConnector), and tells which
 * kind of board is attached now.
 */
interface UsbManager2 {
    /** Held by whoever talks to the board, so two flashes never share it. */
    val lock: Mutex

    /** Finds the device of that type, asks for permission, opens and claims it. */
    suspend fun connect(deviceType: UsbDeviceType): FitProConnection?

    /** A FitPro1 board is in its bootloader. */
    fun hasConnectableDevice(): Boolean

    /** A FitPro1 board is attached in its normal mode. */
    fun hasAttachableDevice(): Boolean

    /** A FitPro1 board is attached, in normal mode or in its bootloader. */
    fun hasFitProDevice(): Boolean

    /** A FitPro2 board is attached. */
    fun hasClaimableDevice(): Boolean
}
