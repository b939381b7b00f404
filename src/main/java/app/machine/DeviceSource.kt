package app.machine

/** The attached console: its master part number and the machine it drives, when known. */
interface DeviceSource {
    val masterPartNumber: Int
    /**
     * Null while the machine is not known, so callers must handle its absence.
     */
    val machineInfo: MachineInfo?
}
