package app.sysupdate

import java.io.File

/**
 * An A/B update package as UpdatePackageParser found it: where payload.bin's data starts in the zip
 * and how long it is, and the lines of payload_properties.txt.
 */
class UpdatePackage(val file: File, val offset: Long, val size: Long, val properties: Array<String>) {
    /**
     * Arrays print as identity hashes by default, so properties is turned into a list to show its
     * lines.
     */
    override fun toString() = "UpdatePackage(file=$file, offset=$offset, size=$size, properties=${properties.toList()})"
}
