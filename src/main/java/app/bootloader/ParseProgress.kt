package app.bootloader

/** How far the rows of a FirmwareFile have been parsed, 0 to 1. */
class ParseProgress {
    /**
     * Volatile so a value written by the parsing thread is seen by readers on other threads
     * without a lock.
     */
    @Volatile
    var value: Float = 0f
}
