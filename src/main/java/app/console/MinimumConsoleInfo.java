/*
 * Pairs a console's main part number with an optional AttachedMachineInfo. It can be built
 * directly, by copying fields out of a MachineInfo, or through from(), which passes a DeviceSource
 * to ConsoleAppKt.buildDeviceRecord. equals and hashCode use both fields, and a null machineInfo
 * counts as hash 0.
 */
package app.console;

import app.machine.DeviceSource;

import kotlin.jvm.internal.Intrinsics;

import app.machine.MachineInfo;

public final class MinimumConsoleInfo {

    public final int mainPartNumber;
    public final AttachedMachineInfo machineInfo;

    public MinimumConsoleInfo(int mainPartNumber, AttachedMachineInfo attachedMachineInfo) {
        this.mainPartNumber = mainPartNumber;
        this.machineInfo = attachedMachineInfo;
    }

    public MinimumConsoleInfo(MachineInfo consoleInfo) {
        // The MachineInfo's part number fills both mainPartNumber and the attached record's
        // partNumber, so the two agree for instances built this way. A null firmware version or
        // serial number from the getters makes AttachedMachineInfo's constructor throw.
        this(consoleInfo.getPartNumber(), new AttachedMachineInfo(consoleInfo.getPartNumber(), consoleInfo.getMasterLibraryVersion(), consoleInfo.getMasterLibraryBuild(), consoleInfo.getFirmwareVersion(), consoleInfo.getBrainboardSerialNumber()));
    }

    /**
     * The console's master part number and, when known, the machine attached to it.
     */
    public static MinimumConsoleInfo from(DeviceSource source) {
        return ConsoleAppKt.buildDeviceRecord(source);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MinimumConsoleInfo)) {
            return false;
        }
        MinimumConsoleInfo info = (MinimumConsoleInfo) other;
        return this.mainPartNumber == info.mainPartNumber && Intrinsics.areEqual(this.machineInfo, info.machineInfo);
    }

    @Override
    public int hashCode() {
        int i = this.mainPartNumber * 31;
        AttachedMachineInfo info = this.machineInfo;
        // A missing machine adds 0, so mainPartNumber 5 with no machineInfo hashes to 155.
        return i + (info == null ? 0 : info.hashCode());
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("MinimumConsoleInfo(mainPartNumber=");
        builder.append(this.mainPartNumber);
        builder.append(", machineInfo=");
        builder.append(this.machineInfo);
        builder.append(')');
        return builder.toString();
    }
}
