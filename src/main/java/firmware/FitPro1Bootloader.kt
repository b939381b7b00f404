package firmware

import app.prefs.ProviderTask
import kotlinx.coroutines.runBlocking
import m3.loggerFor
import p4.EventStream
import p6.AndroidKoinComponent
import usb.UsbDeviceConnector
import usb.UsbManager2
import w3.Command
import w3.FirmwareFile
import w3.Packet
import w3.Row

open class FitPro1Bootloader: AndroidKoinComponent {
    val getBootloaderLazy2 = lazy(ProviderTask(this))
    open lateinit var usbConnectionAsynchronous: ClientListener
    val squareLazy = EventStream()
    var updating = false
    var connectCount = 0
    var firmware: FirmwareFile? = null

    suspend fun connect(): Boolean {
        val logger = loggerFor("Bootloader")
        if (logger != null && logger.isInfoEnabled) logger.info("EruBootloader.connect() was called")
        try {
            usbConnectionAsynchronous = connectCoroutine()
        } catch (e: Exception) {
            val logger3 = loggerFor("Bootloader")
            if (logger3 != null && logger3.isErrorEnabled) logger3.error("Error retrieving connection: ${e.message} - ${e.stackTrace.contentToString()}")
            return false
        }
        val logger2 = loggerFor("Bootloader")
        if (logger2 != null && logger2.isInfoEnabled) logger2.info("Successfully connected to bootloader")
        return sendPacket(Packet.create(Command.START, ByteArray(0))).isValid()
    }

    open suspend fun connectCoroutine(): ClientListener {
        val connection = (getBootloaderLazy2.value as UsbManager2).connect(UsbDeviceConnector.BOOTLOADER)
        return ClientListener.create(connection)
    }

    open fun sendPacket(packet: Packet): Packet {
        // Blocks the calling thread until the device answers.
        val response = runBlocking(block = SendAndReceiveBytesCoroutine(this, packet.toBytes()))
        // Response layout: header, command, 2-byte little-endian length, data, 2 checksum bytes, trailer.
        val lengthBytes = response.sliceArray(2..3)
        // Low byte is added as a signed byte, so a value of 0x80 or above subtracts 256.
        val length = (lengthBytes[1].toInt() shl 8) + lengthBytes[0]
        val header = response[0]
        val command = Command.byCode[response[1]] ?: Command.INVALID
        // With length 5, data spans bytes 4 to 8, checksum 9 to 10 and the trailer 11.
        val data = if (length == 0) ByteArray(0) else response.sliceArray(4..length + 3)
        val checksum = response.sliceArray(length + 4..length + 5)
        val trailer = response[length + 6]
        return Packet(header, trailer, command, lengthBytes, data, checksum)
    }

    open fun writeRow(row: Row): Boolean {
        val list: MutableList<Packet> = mutableListOf()
        // All chunks but the last go out as plain data; the last one carries the row header and id.
        val chunks = row.data.toList().chunked(53)
        // Empty row data gives no chunks, and the last-chunk lookup then fails.
        for (i in 0 until chunks.size - 1 step 1) {
            list.add(Packet.create(Command.WRITE_DATA, chunks[i].toByteArray()))
        }
        list.add(Packet.create(Command.WRITE_ROW, byteArrayOf(row.header) + row.rowId + chunks[chunks.size - 1].toByteArray()))
        var success = true
        // Every packet is still sent after a failure; only the first rejection decides the result.
        for (packet in list) {
            val response = sendPacket(packet)
            if (success) {
                var accepted = response.isValid() && response.command == Command.SUCCESS
                if (accepted && packet.command.code == Command.WRITE_ROW.code) {
                    // The device reports the two's complement of the byte sum of the row.
                    val sum = row.data.sum()
                    val checksumResponse = sendPacket(Packet.create(Command.GET_CHECKSUM, byteArrayOf(row.header) + row.rowId))
                    // A sum of 0x1F4 becomes 0x0C after negation and truncation to one byte.
                    accepted = checksumResponse.command == Command.SUCCESS && (sum.inv() + 1).toByte() == checksumResponse.data[0]
                }
                success = accepted
            }
        }
        return success
    }
}
