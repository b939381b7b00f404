/*
 * Drives a bootloader over a queued USB transport. connect opens the bootloader device and sends
 * an enter-bootloader packet. sendPacket sends one packet and parses the reply frame, and writeRow
 * splits a firmware row into packets and then checks the programmed row by checksum. connect must
 * succeed before sendPacket or writeRow are used, since both read the lateinit connection. Each
 * writeRow failure leaves its reason in rejection.
 */
package firmware

import app.bootloader.BootloaderStatusCode as Command
import app.bootloader.Packet
import app.bootloader.Row
import app.bootloader.FirmwareFile
import kotlinx.coroutines.runBlocking
import logging.loggerFor
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import usb.UsbDeviceType
import usb.UsbManager2

open class FitPro1Bootloader: KoinComponent {
    /**
     * The manager is resolved lazily, on first use in connectCoroutine.
     */
    val usbManager = inject<UsbManager2>()
    open lateinit var connection: QueuedUsbTransport
    val progress = ObservableValue<Int>()
    var valid = false
    var lastPercent = 0
    lateinit var firmwareFile: FirmwareFile
    /** Why the last rejected frame was rejected. */
    var rejection: String? = null

    suspend fun connect(): Boolean {
        val logger = loggerFor("Bootloader")
        if (logger != null && logger.isInfoEnabled) logger.info("EruBootloader.connect() was called")
        try {
            connection = connectCoroutine()
        } catch (e: Exception) {
            val logger3 = loggerFor("Bootloader")
            if (logger3 != null && logger3.isErrorEnabled) logger3.error("Error retrieving connection: ${e.message} - ${e.stackTrace.contentToString()}")
            // A failed connection is logged and returns false before any packet is sent.
            return false
        }
        val logger2 = loggerFor("Bootloader")
        if (logger2 != null && logger2.isInfoEnabled) logger2.info("Successfully connected to bootloader")
        // True only if the reply is a well-formed frame; its status code is not checked.
        return sendPacket(Packet.create(Command.ENTER_BOOTLOADER, ByteArray(0))).isValid()
    }

    open suspend fun connectCoroutine(): QueuedUsbTransport {
        val connection = usbManager.value.connect(UsbDeviceType.BOOTLOADER)
        return QueuedUsbTransport.open(connection)
    }

    open fun sendPacket(packet: Packet): Packet {
        // Blocks the calling thread until the reply arrives; a missing reply surfaces as the
        // exception thrown by that coroutine.
        val response = runBlocking(block = SendAndReceiveBytesCoroutine(this, packet.toBytes()))
        // Response layout: header, command, 2-byte little-endian length, data, 2 checksum bytes, trailer.
        val lengthBytes = response.sliceArray(2..3)
        // Both bytes are read unsigned.
        val length = ((lengthBytes[1].toInt() and 0xFF) shl 8) + (lengthBytes[0].toInt() and 0xFF)
        val header = response[0]
        val command = Command.codeMap[response[1]] ?: Command.NO_STATUS
        // With length 3, data is bytes 4..6, the checksum is bytes 7..8 and the trailer is byte 9.
        val data = if (length == 0) ByteArray(0) else response.sliceArray(4..length + 3)
        val checksum = response.sliceArray(length + 4..length + 5)
        // A reply shorter than length + 7 bytes throws an index exception here.
        val trailer = response[length + 6]
        return Packet(header, trailer, command, lengthBytes, data, checksum)
    }

    open fun writeRow(row: Row): Boolean {
        val list: MutableList<Packet> = mutableListOf()
        // All chunks but the last go out as plain data; the last one carries the row header and id.
        val chunks = row.data.toList().chunked(53)
        for (i in 0 until chunks.size - 1 step 1) {
            list.add(Packet.create(Command.SEND_DATA, chunks[i].toByteArray()))
        }
        // The payload is the array id, then the row number, then the tail chunk.
        list.add(Packet.create(Command.PROGRAM_ROW, byteArrayOf(row.arrayId) + row.rowNumber + chunks[chunks.size - 1].toByteArray()))
        var success = true
        for (packet in list) {
            val response = sendPacket(packet)
            // After the first failure the remaining packets are still sent, but their replies are
            // ignored, so success stays false.
            if (success) {
                var accepted = response.isValid() && response.statusCode == Command.SUCCESS
                if (accepted && packet.statusCode.code == Command.PROGRAM_ROW.code) {
                    // The device reports the two's complement of the byte sum of the row.
                    val sum = row.data.sum()
                    val checksumResponse = sendPacket(Packet.create(Command.VERIFY_ROW, byteArrayOf(row.arrayId) + row.rowNumber))
                    // Only the low byte is compared. A sum of 500 gives -500, whose low byte is
                    // 12.
                    accepted = checksumResponse.isValid() && checksumResponse.statusCode == Command.SUCCESS && (sum.inv() + 1).toByte() == checksumResponse.data[0]
                }
                if (!accepted) rejection = if (!response.isValid()) "invalid reply frame (bad checksum)" else "status ${response.statusCode.code}: ${response.statusCode.description}"
                success = accepted
            }
        }
        return success
    }
}
