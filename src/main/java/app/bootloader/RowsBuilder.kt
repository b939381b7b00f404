package app.bootloader

/** How far the rows of a RowHolder's file have been parsed, 0 to 1. */
class RowsBuilder {
    @Volatile
    var value: Float = 0f
}
