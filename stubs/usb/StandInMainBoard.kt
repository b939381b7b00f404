// Stand-in: the console's main board on USB (vendor 0x213c), for Robolectric's UsbManager. A FitPro1
// board leaves its normal mode for its PSoC bootloader on the reset command, answers the bootloader
// frames (enter, send data, program row, verify row, exit) with checksummed replies, keeps the rows
// it was sent and comes back as a normal board after exit; a FitPro2 board stores each 0xFD write
// at its offset, answers with the echo and re-appears after it is released. Bytes reach it through
// StandInUsbRequest / StandInUsbConnection (StandInUsbShadows.kt).
package stubs.usb

import android.content.Context
import android.content.Intent
import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import usb.BrainboardResetCommand
import usb.UsbDeviceType
import usb.FITPRO_VENDOR_ID

class StandInMainBoard(kind: UsbDeviceType) {
    /** What the board answers wrongly, to test the host's error paths. */
    enum class Fault { NONE, BAD_CHECKSUM, ERROR_STATUS }

    /** A fault applies to replies to this bootloader command (or, for FitPro2, to every write). */
    var fault = Fault.NONE
    var faultCommand = CMD_PROGRAM_ROW

    /** The rows it was programmed with: (arrayId, row number) to data. */
    val rows = LinkedHashMap<Pair<Int, Int>, ByteArray>()

    /** FitPro2 memory: offset to byte. */
    val image = sortedMapOf<Int, Byte>()

    var mode: UsbDeviceType = kind
        private set
    var device: UsbDevice? = null
        private set
    var exits = 0
        private set

    private val replies = LinkedBlockingQueue<ByteArray>()
    private val pending = java.io.ByteArrayOutputStream()
    private var written = false
    private val context: Context = RuntimeEnvironment.getApplication()
    private val usbManager = context.getSystemService(UsbManager::class.java)

    init {
        current = this
        plugIn(kind)
    }

    /** The board answered the reset or exit: it re-enumerates with the other product id. */
    private fun plugIn(kind: UsbDeviceType) {
        device?.let { old ->
            shadowOf(usbManager).removeUsbDevice(old)
            context.sendBroadcast(Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, old))
        }
        mode = kind
        replies.clear()
        pending.reset()
        written = false
        val endpointOut = UsbEndpoint(0x01, 2, 64, 0)
        val endpointIn = UsbEndpoint(0x81, 2, 64, 0)
        val usbInterface = UsbInterface(0, 0, "board", 0xFF, 0, 0).apply { setEndpoints(arrayOf(endpointOut, endpointIn)) }
        val configuration = UsbConfiguration(1, "board", 0, 50).apply { setInterfaces(arrayOf(usbInterface)) }
        val name = "/dev/bus/usb/001/%03d".format(++address)
        device = UsbDevice.Builder(name, FITPRO_VENDOR_ID, kind.productId, 0xFF, 0, 0, "Solmelia", "Main board $kind", "1.0",
            arrayOf(configuration), "0", false, false, false, false, false).build(SerialReader())
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true)
    }

    /** One OUT transfer from the host. */
    fun receive(bytes: ByteArray) {
        written = true
        when (mode) {
            UsbDeviceType.FITPRO1 -> if (bytes.contentEquals(BrainboardResetCommand.RESET_TO_BOOTLOADER)) plugIn(UsbDeviceType.BOOTLOADER)
            UsbDeviceType.BOOTLOADER -> bootloaderFrame(bytes)
            UsbDeviceType.FITPRO2 -> fitPro2Write(bytes)
        }
    }

    /** One IN transfer: the next reply, or a blank 64 bytes when nothing came within a second. */
    fun read(): ByteArray = replies.poll(1, TimeUnit.SECONDS) ?: ByteArray(64)

    /** The host released the board: a flashed FitPro2 board restarts by itself. */
    fun released() {
        if (mode == UsbDeviceType.FITPRO2 && written) plugIn(UsbDeviceType.FITPRO2)
    }

    private fun bootloaderFrame(frame: ByteArray) {
        if (frame.size < 7 || frame[0].toInt() != 0x01) return reply(STATUS_DATA_FORMAT)
        val command = frame[1].toInt() and 0xFF
        val length = (frame[2].toInt() and 0xFF) or ((frame[3].toInt() and 0xFF) shl 8)
        if (frame.size != length + 7 || frame[length + 6].toInt() != 0x17) return reply(STATUS_DATA_FORMAT)
        val data = frame.copyOfRange(4, 4 + length)
        val checksum = (frame[4 + length].toInt() and 0xFF) or ((frame[5 + length].toInt() and 0xFF) shl 8)
        if (checksum != checksum(frame.copyOfRange(0, 4 + length))) return reply(STATUS_CHECKSUM)
        when (command) {
            CMD_ENTER -> reply(STATUS_SUCCESS, byteArrayOf(0x1E, 0x28, 0x11, 0x04, 0x00, 0x01, 0x01, 0x01))
            CMD_SEND_DATA -> { pending.write(data); reply(STATUS_SUCCESS, command = command) }
            CMD_PROGRAM_ROW -> {
                if (length < 3) return reply(STATUS_DATA_LENGTH)
                pending.write(data, 3, length - 3)
                rows[rowKey(data)] = pending.toByteArray()
                pending.reset()
                reply(STATUS_SUCCESS, command = command)
            }
            CMD_VERIFY_ROW -> {
                val row = rows[rowKey(data)] ?: return reply(STATUS_ROW)
                reply(STATUS_SUCCESS, byteArrayOf((-row.sum()).toByte()), command)
            }
            CMD_EXIT -> { exits++; plugIn(UsbDeviceType.FITPRO1) }
            else -> reply(STATUS_COMMAND)
        }
    }

    private fun rowKey(data: ByteArray) = Pair(data[0].toInt() and 0xFF, (data[1].toInt() and 0xFF) or ((data[2].toInt() and 0xFF) shl 8))

    /** A reply frame 01 status lenLo lenHi data ckLo ckHi 17, padded to the 64-byte transfer. */
    private fun reply(status: Int, data: ByteArray = ByteArray(0), command: Int = -1) {
        val faulty = command == faultCommand
        val head = byteArrayOf(0x01, (if (faulty && fault == Fault.ERROR_STATUS) STATUS_ROW else status).toByte(), data.size.toByte(), (data.size shr 8).toByte()) + data
        var sum = checksum(head)
        if (faulty && fault == Fault.BAD_CHECKSUM) sum = sum xor 0x5A5A
        replies.add((head + byteArrayOf(sum.toByte(), (sum shr 8).toByte(), 0x17)).copyOf(64))
    }

    private fun fitPro2Write(bytes: ByteArray) {
        // 01 01 lenHi lenLo FD offset(4, big-endian) data; length counts FD, the offset and the data
        val ok = bytes.size >= 9 && bytes[0].toInt() == 1 && bytes[1].toInt() == 1 && (bytes[4].toInt() and 0xFF) == 0xFD &&
            ((bytes[2].toInt() and 0xFF) shl 8 or (bytes[3].toInt() and 0xFF)) == bytes.size - 4
        if (!ok) return replies.add(byteArrayOf(0x01, 0x01, 0x00, 0x02, 0xFD.toByte(), 0x00).copyOf(64)).let { }
        val offset = java.nio.ByteBuffer.wrap(bytes, 5, 4).int
        val data = bytes.copyOfRange(9, bytes.size)
        val status = if (fault == Fault.ERROR_STATUS) FITPRO2_OUT_OF_SPACE else 0x01
        if (status == 0x01) data.forEachIndexed { i, b -> image[offset + i] = b }
        val answer = byteArrayOf(0x01, 0x01, bytes[2], bytes[3], 0xFD.toByte(), status.toByte()) + data
        replies.add(answer.copyOf(64))
    }

    private class SerialReader : IUsbSerialReader.Stub() {
        override fun getSerial(packageName: String?): String = "0"
    }

    companion object {
        const val CMD_SEND_DATA = 0x37
        const val CMD_ENTER = 0x38
        const val CMD_PROGRAM_ROW = 0x39
        const val CMD_VERIFY_ROW = 0x3A
        const val CMD_EXIT = 0x3B
        const val STATUS_SUCCESS = 0x00
        const val STATUS_DATA_LENGTH = 0x03
        const val STATUS_DATA_FORMAT = 0x04
        const val STATUS_COMMAND = 0x05
        const val STATUS_CHECKSUM = 0x08
        const val STATUS_ROW = 0x0A
        const val FITPRO2_OUT_OF_SPACE = 0x03

        /** The board the shadows deliver to (one per test). */
        @Volatile
        var current: StandInMainBoard? = null

        private var address = 1

        /** The 16-bit two's complement of the byte sum. */
        fun checksum(bytes: ByteArray): Int = (-bytes.sumOf { it.toInt() and 0xFF }) and 0xFFFF
    }
}
