/*
 * Holds one console's identity, limits, capability flags and timeouts, every value defaulting to
 * zero, false, NONE or empty when absent, and exposes them through the MachineInfo interface. Its
 * one method reports a brainboard version whose form depends on the kind of USB device the manager
 * reports. The backing field of minResistanceLevel is marked transient, so serializers that honour
 * that modifier skip it.
 */
package com.solmelia.shire.fitpro

import com.solmelia.shire.fitpro.equipment.dataobjects.ConsoleType
import com.solmelia.shire.fitpro.equipment.dataobjects.Manufacturer
import app.machine.MachineInfo
import usb.UsbDeviceConnector
import usb.UsbManager2

/**
 * Data object for storing console information from JSON.
 */
data class ConsoleInfoFromJson(
    override var modelNumber: Int = 0,
    override var partNumber: Int = 0,
    override var isClubUnit: Boolean = false,
    var softwareVersion: Int = 0,
    override var hardwareVersion: Int = 0,
    override var firmwareVersion: String = "",
    override var serialNumber: Int = 0,
    var manufacturerId: Manufacturer = Manufacturer.NONE,
    override var machineType: ConsoleType = ConsoleType.NONE,
    var name: String = "",
    override var brainboardSerialNumber: String = "",
    override var masterLibraryVersion: Int = 0,
    override var masterLibraryBuild: Int = 0,
    override var systemUnits: Boolean = false,
    var maxKph: Double = 0.0,
    var minKph: Double = 0.0,
    var maxIncline: Double = 0.0,
    var minIncline: Double = 0.0,
    var gearOption: Int = 0,
    var minGear: Int = 0,
    var maxGear: Int = 0,
    var maxResistanceLevel: Double = 0.0,
    var maxWeight: Double = 0.0,
    var canSetKph: Boolean = false,
    var canSetActivationLock: Boolean = false,
    var canSetIncline: Boolean = false,
    var supportsVerticalGain: Boolean = false,
    var supportsVerticalNet: Boolean = false,
    var supportsStartRequested: Boolean = false,
    var supportsRequireStartRequested: Boolean = false,
    var supportsKeyPressObserved: Boolean = false,
    var supportsPulse: Boolean = false,
    var canSetResistance: Boolean = false,
    var canSetGear: Boolean = false,
    var warmUpTimeoutSeconds: Int = 0,
    var coolDownTimeoutSeconds: Int = 0,
    var pauseTimeoutSeconds: Int = 0,
    var idleTimeoutSeconds: Int = 0,
    @Transient var minResistanceLevel: Double = 1.00
) : MachineInfo {
    // Checks run in order, so a FitPro device wins even when a claimable device is also present;
    // the manager must really be a UsbDeviceConnector, or the cast throws ClassCastException.
    override fun getBrainboardVersion(usbManager: UsbManager2): String? {
        // The version is built from two numbers, so masterLibraryVersion 3 with masterLibraryBuild
        // 12 gives "3.12".
        return if ((usbManager as UsbDeviceConnector).hasFitProDevice()) {
            "$masterLibraryVersion.$masterLibraryBuild"
        } else if (usbManager.hasClaimableDevice()) {
            // Returns the stored firmware string unchanged, with no formatting.
            firmwareVersion
        } else {
            "UNKNOWN TYPE"
        }
    }
}
