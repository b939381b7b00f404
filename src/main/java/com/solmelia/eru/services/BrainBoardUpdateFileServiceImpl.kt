/*
 * Checks firmware file paths and download URLs against the extension the attached board expects. A
 * FitPro device needs .cyacd and a claimable device needs .txt; hasFitProDevice is checked first,
 * and with neither device the answer is false.
 */
package com.solmelia.eru.services

import usb.UsbManager2

class BrainBoardUpdateFileServiceImpl(val manager: UsbManager2) : BrainboardUpdateFileService {
    private val FITPRO1_FILE_REGEX = "^/.*\\.cyacd"
    private val FITPRO1_FIRMWARE_URL_REGEX = "^https://.*\\.cyacd$"
    private val FITPRO2_FILE_REGEX = "^/.*\\.txt"
    private val FITPRO2_FIRMWARE_URL_REGEX = "^https://.*\\.txt$"

    /**
     * matches needs the whole string to fit, ignoring case, so /sdcard/fw.CYACD passes with a
     * FitPro device but /sdcard/fw.txt does not.
     */
    override fun doesFileMatch(filePath: String): Boolean = when {
        manager.hasFitProDevice() -> {
            val pattern = FITPRO1_FILE_REGEX.toRegex(RegexOption.IGNORE_CASE)
            pattern.matches(filePath)
        }
        manager.hasClaimableDevice() -> {
            val pattern = FITPRO2_FILE_REGEX.toRegex(RegexOption.IGNORE_CASE)
            pattern.matches(filePath)
        }
        else -> false
    }

    override fun doesUrlMatch(url: String): Boolean = when {
        manager.hasFitProDevice() -> {
            val pattern = FITPRO1_FIRMWARE_URL_REGEX.toRegex(RegexOption.IGNORE_CASE)
            pattern.matches(url)
        }
        manager.hasClaimableDevice() -> {
            val pattern = FITPRO2_FIRMWARE_URL_REGEX.toRegex(RegexOption.IGNORE_CASE)
            pattern.matches(url)
        }
        else -> false
    }
}
