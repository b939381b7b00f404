package firmware

/** One write to the board: its bytes, whether a 64-byte reply is read after it, and bulk or not. */
class UsbPacket(
    @JvmField val bytes: ByteArray,
    @JvmField val expectsReply: Boolean,
    @JvmField val bulk: Boolean,
    @JvmField val delay: Long,
)
