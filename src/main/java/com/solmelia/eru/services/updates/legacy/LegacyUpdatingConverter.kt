/*
 * Declares the contract for moving an older update setup into the current one, the two enums that
 * older settings use to record what was being updated and how far an install got, and the fixed
 * device paths where older manifests and their downloaded files are kept.
 */
package com.solmelia.eru.services.updates.legacy

import android.annotation.SuppressLint

interface LegacyUpdatingConverter {
    fun convertLegacyUpdateFiles()

    enum class LegacyUpdateType {
        Eru,
        Launcher,
        Standalone,
        Brainboard,
        System,
        Webview
    }

    /**
     * Read back from stored settings, so the names of its values must stay as they are to match
     * what was saved before.
     */
    enum class LegacyInstallType {
        Default,
        USBReboot,
        Eru,
        Launcher,
        Standalone,
        Brainboard,
        System,
        NotUpdating,
        Webview
    }

    companion object {
        @SuppressLint("SdCardPath")
        val legacyUpdateLocation = "/mnt/sdcard/iFit"
        /**
         * Every path below is built from the root above: apps, brainboard and system each have
         * their own folder holding a JSON manifest and the files it names.
         */
        val legacyAppsLocation = "$legacyUpdateLocation/apps"
        val legacyAppsManifestLocation = "$legacyAppsLocation/apps.json"
        val legacyBrainboardLocation = "$legacyUpdateLocation/brainboard"
        val legacyBrainboardManifestLocation = "$legacyBrainboardLocation/brainboard.json"
        val legacySystemLocation = "$legacyUpdateLocation/system"
        val legacySystemManifestLocation = "$legacySystemLocation/system.json"
    }
}
