package app.machine

import com.solmelia.shire.fitpro.equipment.dataobjects.ConsoleType
import usb.UsbManager2

/** What the console app reports of one machine (ConsoleInfoFromJson holds it as read). */
interface MachineInfo {
    val modelNumber: Int
    val partNumber: Int
    val isClubUnit: Boolean
    val hardwareVersion: Int
    val firmwareVersion: String
    val serialNumber: Int
    val machineType: ConsoleType
    val brainboardSerialNumber: String
    val masterLibraryVersion: Int
    val masterLibraryBuild: Int
    val systemUnits: Boolean

    /**
     * Unlike the properties, this needs a UsbManager2, and it may return null.
     */
    fun getBrainboardVersion(usbManager: UsbManager2): String?
}
