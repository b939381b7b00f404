/*
 * Builds one .cyacd row line by hand, parses it with Row.parse and frames part of it with
 * Packet.create as a PROGRAM_ROW packet. It then checks the packet's bytes, checksum and end byte.
 */
package com.solmelia.eru.firmware

import app.bootloader.BootloaderStatusCode
import app.bootloader.HexBytesKt
import app.bootloader.Packet
import app.bootloader.Row
import com.solmelia.eru.app.KoinTest
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CyacdRowPacketTest : KoinTest() {
    @Test
    fun parsesA128ByteRowAndFramesItWithItsChecksum() {
        // a .cyacd row: array 0x00, row 0x0102, length 0x0080 (128), data 0x00..0x7F, checksum
        val data = ByteArray(128) { it.toByte() }
        // Array id 0x00, row number 0x0102 and length 0x0080, each multi-byte field big-endian,
        // then the 128 data bytes.
        val body = byteArrayOf(0x00, 0x01, 0x02, 0x00, 0x80.toByte()) + data
        // The last byte is minus the byte sum, so body plus checksum sums to 0 mod 256; each byte
        // is written as two uppercase hex digits.
        val line = ":" + (body + byteArrayOf((-body.sum()).toByte())).joinToString("") { "%02X".format(it) }

        val row = Row.parse(line)
        assertEquals(0, row.arrayId.toInt())
        // The row number 0x0102 comes back as 02 01, byte-reversed from the file's order.
        assertArrayEquals(byteArrayOf(0x02, 0x01), row.rowNumber)
        assertEquals(128, HexBytesKt.readUInt16(row.dataLengthBytes, app.bootloader.Endianness.BIG))
        assertArrayEquals(data, row.data)

        // The payload is array id, the two row-number bytes and the first three data bytes: 1 + 2
        // + 3 = 6 bytes, the 0x06 in the header below.
        val packet = Packet.create(BootloaderStatusCode.PROGRAM_ROW, byteArrayOf(row.arrayId) + row.rowNumber + row.data.copyOf(3))
        val bytes = packet.toBytes()
        // 01 39 06 00 | 00 02 01 00 01 02 | ck ck | 17
        assertArrayEquals(byteArrayOf(0x01, 0x39, 0x06, 0x00, 0x00, 0x02, 0x01, 0x00, 0x01, 0x02), bytes.copyOf(10))
        // The first ten bytes sum to 1+0x39+6+2+1+1+2 = 70 (0x46), so the checksum is 0x10000 −
        // 0x46 = 0xFFBA, stored low byte first as BA FF.
        val sum = bytes.copyOf(10).sumOf { it.toInt() and 0xFF }
        val checksum = (bytes[10].toInt() and 0xFF) or ((bytes[11].toInt() and 0xFF) shl 8)
        assertEquals((-sum) and 0xFFFF, checksum)
        assertEquals(0x17, bytes[12].toInt())
        assertTrue(packet.isValid)
    }
}
