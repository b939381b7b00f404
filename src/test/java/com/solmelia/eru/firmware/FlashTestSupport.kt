/*
 * Shared helpers for the flash tests. They put a PrivilegedCommands into Koin that does nothing,
 * turn bytes into hex text, and write .cyacd files.
 */
package com.solmelia.eru.firmware

import com.solmelia.eru.privileged.PrivilegedCommands
import java.io.File
import java.lang.reflect.Proxy
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module

/** A no-op PrivilegedCommands for the flashers. */
fun loadNoOpPrivilegedCommands() {
    // A JDK dynamic proxy answers every PrivilegedCommands call: false for a boolean return, 0 for
    // an int, null for anything else.
    val commands = Proxy.newProxyInstance(PrivilegedCommands::class.java.classLoader, arrayOf(PrivilegedCommands::class.java)) { _, method, _ ->
        when (method.returnType) {
            java.lang.Boolean.TYPE -> false
            Integer.TYPE -> 0
            else -> null
        }
    } as PrivilegedCommands
    // The module is added to the running Koin context, so FirmwareUpdater resolves this proxy.
    loadKoinModules(module { single { commands } })
}

/**
 * Two uppercase hex digits per byte, with no separator: bytes 0x01 and 0xAB give "01AB".
 */
fun hex(bytes: ByteArray) = bytes.joinToString("") { "%02X".format(it) }

/** A .cyacd file: header (silicon id, rev, checksum type), then rows [:]arrayId row len data ck. */
fun writeCyacd(rows: Map<Pair<Int, Int>, ByteArray>): File {
    // The header line is written first, and each row line follows in the map's iteration order.
    val lines = mutableListOf("1E281104" + "00" + "00")
    for ((key, data) in rows) {
        // Row number and length are big-endian, two bytes each: Pair(1, 0x0101) with 40 bytes
        // starts 01 01 01 00 28.
        val body = byteArrayOf(key.first.toByte(), (key.second shr 8).toByte(), key.second.toByte(), (data.size shr 8).toByte(), data.size.toByte()) + data
        // The checksum byte is minus the body's byte sum, so each full row sums to 0 mod 256.
        lines += ":" + hex(body) + hex(byteArrayOf((-body.sum()).toByte()))
    }
    return File.createTempFile("board", ".cyacd").apply { writeText(lines.joinToString("\n")) }
}
