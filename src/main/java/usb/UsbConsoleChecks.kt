package usb

import android.hardware.usb.UsbDevice

/** USB device checks: the console's main board by vendor id, and by one of its product ids. */
object UsbConsoleChecks {
    /**
     * Vendor id alone, so any product id of the board passes.
     */
    @JvmStatic
    fun isConsoleVendor(device: UsbDevice): Boolean = device.isConsole()

    /**
     * Needs both the vendor id and a product id listed in UsbDeviceType, the bootloader's
     * included.
     */
    @JvmStatic
    fun isConsoleProduct(device: UsbDevice): Boolean =
        device.isConsole() && UsbDeviceType.values().any { it.productId == device.productId }
}
