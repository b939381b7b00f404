/*
 * Finds a USB update stick by scanning /storage and, on Android R and later, the directories of
 * removable storage volumes, descending into non-hidden subdirectories until one is named with the
 * console_updates_ prefix or is exactly generic_app_updates. getUsbUpdateStick repeats that scan
 * once per second for up to 60 attempts and throws if nothing appears. hasGenericUsbStick runs a
 * single scan. copyUsbFiles copies the found folder into /sdcard/Download. removedUpdateUsbStick
 * polls until that folder disappears. No state is kept between calls apart from the
 * StorageManager.
 */
package com.solmelia.eru.services

import android.os.Build
import android.os.storage.StorageManager
import com.solmelia.eru.services.updates.legacy.LegacyUpdatingConverter
import java.io.File
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import logging.LoggerFactory

class UsbStickServiceImpl(private val storage: StorageManager) : UsbStickService {
    override fun copyUsbFiles(usbUpdate: UsbStickService.UsbUpdateStick): Boolean {
        LoggerFactory.getLogger("UsbUpdate")?.let { logger ->
            if (logger.isInfoEnabled) {
                logger.info("Copying USB Files over to /sdcard/Download")
            }
        }
        val source = usbUpdate.usbLocation
        val target = File("/sdcard/Download")
        return try {
            // Failures surface only as the Boolean: the exceptions caught below turn into false.
            source.copyRecursively(target, overwrite = true)
        } catch (exception: Exception) {
            LoggerFactory.getLogger("UsbUpdate")?.let { logger ->
                if (logger.isErrorEnabled) {
                    logger.error("Error encountered while copying usb files to ${LegacyUpdatingConverter.legacyUpdateLocation}")
                }
            }
            false
        }
    }

    override suspend fun getUsbUpdateStick(): UsbStickService.UsbUpdateStick {
        LoggerFactory.getLogger("UsbUpdate")?.let { logger ->
            if (logger.isInfoEnabled) {
                logger.info("Beginning check for USB Update Stick")
            }
        }
        // Sixty attempts with a 1000 ms delay after each give roughly a minute of waiting, plus
        // the time each scan takes.
        val maximumRetries = 60
        var attempt = 0
        // Poll once per second until the stick is mounted or the retries run out
        while (attempt < maximumRetries) {
            // /storage is always first in the list, so a stick found there wins over one under a
            // volume directory.
            for (folder in getBaseFolderList()) {
                val stick = findUsbUpdateStick(folder)
                if (stick != null) {
                    LoggerFactory.getLogger("UsbUpdate")?.let { logger ->
                        if (logger.isInfoEnabled) {
                            logger.info("USB Update Stick found for ${if (stick.isGeneric) "generic" else stick.softwareNumber} at ${stick.usbLocation}")
                        }
                    }
                    return stick
                }
            }
            // Pre-increment makes the progress message appear after attempts 5, 10, … 60, that is
            // about every fifth second.
            if (++attempt % 5 == 0) {
                LoggerFactory.getLogger("UsbUpdate")?.let { logger ->
                    if (logger.isInfoEnabled) {
                        logger.info("Waiting for USB disk to mount $attempt/$maximumRetries")
                    }
                }
            }
            delay(1000)
        }
        LoggerFactory.getLogger("UsbUpdate")?.let { logger ->
            if (logger.isInfoEnabled) {
                logger.info("USB Update Stick not found")
            }
        }
        throw UsbStickService.NoUsbUpdateStickException()
    }

    override fun hasGenericUsbStick(): Boolean {
        for (folder in getBaseFolderList()) {
            // Only the first stick found decides the answer, so a console stick found earlier
            // hides a generic one further on.
            val result = findUsbUpdateStick(folder) ?: continue

            return result.isGeneric
        }
        return false
    }

    override suspend fun removedUpdateUsbStick(usbUpdate: UsbStickService.UsbUpdateStick): Boolean {
        LoggerFactory.getLogger("UsbUpdate")?.let { logger ->
            if (logger.isInfoEnabled) {
                logger.info("Checking if USB is still plugged in")
            }
        }
        // Checks up to five times. The delay also runs after the fifth check, so false comes back
        // after about five seconds.
        for (attempt in 0 until 5) {
            if (!usbUpdate.usbLocation.exists()) {
                return true
            } else {
                LoggerFactory.getLogger("UsbUpdate")?.let { logger ->
                    if (logger.isInfoEnabled) {
                        logger.info("USB not removed or unmounted, waiting")
                    }
                }
            }
            @Suppress("MagicNumber")
            delay(1.seconds)
        }
        return false
    }

    private fun getBaseFolderList(): List<File> {
        val outputList = mutableListOf<File>(getTypicalUSBFolder())
        // StorageVolume.getDirectory exists only from API 30. Volumes with a null directory, such
        // as unmounted ones, are dropped by mapNotNull.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val storageVolumeList =
                storage.storageVolumes.filter { volume -> volume.isRemovable }.mapNotNull { volume -> volume.directory }
            outputList.addAll(storageVolumeList)
        }
        return outputList
    }

    private fun getTypicalUSBFolder(): File {
        return File("/storage")
    }

    private fun findUsbUpdateStick(folder: File): UsbStickService.UsbUpdateStick? {
        LoggerFactory.getLogger("UsbUpdate")?.let { logger ->
            if (logger.isInfoEnabled) {
                logger.info("Looking in ${folder.path} for USB Update Stick")
            }
        }
        try {
            // listFiles gives null for an unreadable path or a non-directory. orEmpty turns that
            // into an empty loop, so the method returns null.
            val directories = folder.listFiles()?.filter { it.isDirectory && !it.isHidden }.orEmpty()
            for (directory in directories) {
                // Each directory is tested as a stick first and searched only if it is not one.
                // This depth-first walk has no depth limit, and the first match in listing order
                // wins.
                val stick = determineUsbUpdateStick(directory) ?: findUsbUpdateStick(directory)
                if (stick != null) {
                    return stick
                }
            }
        } catch (exception: Throwable) {
            // A throw in this loop abandons the rest of this folder. A nested call catches its own
            // errors and returns null, so the parent keeps looping.
            LoggerFactory.getLogger("UsbUpdate")?.let { logger ->
                if (logger.isInfoEnabled) {
                    logger.info("Error while iterating folder ${folder.path}, ${exception.message}")
                }
            }
            // Return null when an error occurs
            return null
        }
        return null
    }

    private fun determineUsbUpdateStick(folder: File): UsbStickService.UsbUpdateStick? {
        return when {
            // A console stick carries the number parsed from its folder name and is never generic.
            folder.name.startsWith("console_updates_") -> UsbStickService.UsbUpdateStick(
                folder,
                getSwnFromFolderName(folder.name),
                false,
            )

            // A generic stick uses -1 as its software number, the same value a failed parse yields
            // below.
            folder.name == "generic_app_updates" -> UsbStickService.UsbUpdateStick(folder, -1, true)
            else -> null
        }
    }

    private fun getSwnFromFolderName(folderName: String): Int {
        try {
            // The software number follows the last separator of the folder prefix
            val swnAsString = folderName.split("console_updates_".toCharArray().last()).last()
            LoggerFactory.getLogger("UsbUpdate")?.let { logger ->
                if (logger.isInfoEnabled) {
                    logger.info("Found software number $swnAsString on USB stick")
                }
            }
            return swnAsString.toInt()
        } catch (exception: Exception) {
            LoggerFactory.getLogger("UsbUpdate")?.let { logger ->
                if (logger.isErrorEnabled) {
                    logger.error("Unable to parse integer from file name", exception)
                    // Listeners are told only when a logger exists and error logging is enabled.
                    for (listener in LoggerFactory.errorListeners) {
                        listener("Unable to parse integer from file name", exception)
                    }
                }
            }
            return -1
        }
    }
}
