package usb

import android.hardware.usb.UsbDevice

/*
 * The device facts of the main board that the code uses but does not hold: its product ids and the
 * command that sends a FitPro1 board into its bootloader. Only the vendor id 0x213c and the FitPro1
 * product id 0x0002 (UsbDeviceConnector.hasFitProDevice) come from the code; the bootloader and
 * FitPro2 product ids and the reset bytes are plain values chosen here, in this one place.
 */

const val FITPRO_VENDOR_ID = 0x213c

/** The board's USB personalities, by product id. */
enum class UsbDeviceType(val productId: Int) {
    /**
     * A product id counts only together with FITPRO_VENDOR_ID.
     */
    FITPRO1(0x0002),
    FITPRO2(0x0003),
    BOOTLOADER(0x0001),
}

/**
 * Both ids must match; a foreign device with the same product id is not a board.
 */
private fun UsbDevice.isFitPro(type: UsbDeviceType) = vendorId == FITPRO_VENDOR_ID && productId == type.productId

/** A FitPro1 board in its bootloader. */
val UsbDevice.isConnectable: Boolean get() = isFitPro(UsbDeviceType.BOOTLOADER)

/** A FitPro1 board in its normal mode. */
val UsbDevice.isAttachable: Boolean get() = isFitPro(UsbDeviceType.FITPRO1)

/** A FitPro2 board. */
val UsbDevice.isClaimable: Boolean get() = isFitPro(UsbDeviceType.FITPRO2)

/** Any main board of the console (the console app is given permission for it). */
fun UsbDevice.isConsole(): Boolean = vendorId == FITPRO_VENDOR_ID

/** The normal-mode command that sends a FitPro1 board into its bootloader; no reply comes. */
class BrainboardResetCommand {
    /**
     * The array is a public field whose contents can be changed, so each command gets its own
     * copy.
     */
    fun bytes(): ByteArray = RESET_TO_BOOTLOADER.copyOf()

    companion object {
        /** ASCII "RESET" (chosen here: the repo does not hold the real bytes). */
        @JvmField
        val RESET_TO_BOOTLOADER = byteArrayOf(0x52, 0x45, 0x53, 0x45, 0x54)
    }
}
