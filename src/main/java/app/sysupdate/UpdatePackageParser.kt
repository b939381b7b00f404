package app.sysupdate

import logging.LoggerFactory as L

import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.util.zip.ZipEntry
import java.util.zip.ZipFile

object UpdatePackageParser {
    /**
     * Parse the contents of an OTA update and extract info about the payload
     */
    fun parseUpdate(file: File): UpdatePackage {
        // Once the payload entry is found, offset is the byte position where its data starts
        // inside the zip.
        var offset: Long = 0
        var payloadEntry: ZipEntry? = null
        var extra: Array<String> = arrayOf()

        try {
            // First we zip through the entire file looking for useful entries and
            // calculating our current offset in the binary.
            val updateZip = ZipFile(file)
            val zipEntries = updateZip.entries()
            while (zipEntries.hasMoreElements()) {
                val entry = zipEntries.nextElement()
                val compressedSize = entry.compressedSize

                // Headers and data are counted only for entries before the payload, plus the
                // payload's own header.
                if (payloadEntry == null) {
                    // Local file header: 30 fixed bytes plus the name and extra field
                    offset += (30 + entry.name.length).toLong()
                    if (entry.extra != null) {
                        offset += entry.extra.size.toLong()
                    }
                }

                if (entry.isDirectory) {
                    continue
                }
                if (entry.name == "payload.bin") {
                    payloadEntry = entry
                } else if (entry.name == "payload_properties.txt") {
                    extra = readPayloadProperties(updateZip, entry)
                }
                // The payload's own data is not added. For example, entry "a" with 100 compressed
                // bytes and no extra gives 31+100=131, and then the payload.bin header adds 30+11,
                // giving 172.
                if (payloadEntry == null)
                    offset += compressedSize
            }
            updateZip.close()
        } catch (e: Exception) {
            L.error("SystemUpdateParser", e) { "Exception while parsing system update: $e" }
        }

        // With no payload entry, the size is 0.
        val results = UpdatePackage(file, offset, payloadEntry?.compressedSize ?: 0, extra)
        return results
    }

    /**
     * Read the contents of a /payload_properties.txt [entry] from the given [zipFile]
     */
    @Throws(IOException::class)
    fun readPayloadProperties(zipFile: ZipFile, entry: ZipEntry): Array<String> {
        InputStreamReader(zipFile.getInputStream(entry)).use { reader ->
            BufferedReader(reader).use {
                val lines = mutableListOf<String>()
                it.forEachLine { lines.add(it) }
                return lines.toTypedArray()
            }
        }
    }
}
