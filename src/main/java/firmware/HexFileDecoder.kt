package firmware

import app.bootloader.HexBytesKt

/**
 * The FitPro2 .txt image: hex digits, two per byte, from offset 0 on; white space and line breaks
 * between them are ignored. (The repo does not say more about the format: this is the plain choice.)
 */
object HexFileDecoder {
    /**
     * White space is dropped before decoding, so a line break may split the two digits of one
     * byte.
     */
    fun decode(text: String): ByteArray = HexBytesKt.hexToBytes(text.filterNot { it.isWhitespace() })
}
