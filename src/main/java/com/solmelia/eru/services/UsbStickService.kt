package com.solmelia.eru.services

import java.io.File

/**
 * Update sticks (UsbStickServiceImpl): a folder named console_updates_<software number> or
 * generic_app_updates on a mounted volume.
 */
interface UsbStickService {
    /** Copies the stick's files to the download folder; false when the copy failed. */
    fun copyUsbFiles(usbUpdate: UsbUpdateStick): Boolean

    /** Waits for a stick to be mounted; throws NoUsbUpdateStickException when none comes. */
    suspend fun getUsbUpdateStick(): UsbUpdateStick

    /**
     * This is not a suspend call, unlike getUsbUpdateStick.
     */
    fun hasGenericUsbStick(): Boolean

    /** True once the stick's folder is gone. */
    suspend fun removedUpdateUsbStick(usbUpdate: UsbUpdateStick): Boolean

    /** A stick's update folder; a generic stick (software number -1) holds only app updates. */
    data class UsbUpdateStick(val usbLocation: File, val softwareNumber: Int, val isGeneric: Boolean)

    /**
     * Only getUsbUpdateStick is documented to throw this. Its message is fixed and names no volume
     * or software number.
     */
    class NoUsbUpdateStickException : Exception("No USB update stick found")
}
