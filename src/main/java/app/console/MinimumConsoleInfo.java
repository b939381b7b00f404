package app.console;

import app.device.MultiAdapter;

import runtime.KotlinIntrinsics;

import machines.MachineInfo;

/**
 * Pairs the main part number with the attached machine; machineInfo may be null.
 */
public final class MinimumConsoleInfo {

    public static final MultiAdapter DEFAULT_INSTANCE = new MultiAdapter(null, 5);
    public final int mainPartNumber;
    public final AttachedMachineInfo machineInfo;

    public MinimumConsoleInfo(int mainPartNumber, AttachedMachineInfo attachedMachineInfo) {
        this.mainPartNumber = mainPartNumber;
        this.machineInfo = attachedMachineInfo;
    }

    /**
     * The part number fills both mainPartNumber and the attached machine's partNumber.
     */
    public MinimumConsoleInfo(MachineInfo consoleInfo) {
        this(consoleInfo.getPartNumber(), new AttachedMachineInfo(consoleInfo.getPartNumber(), consoleInfo.getMasterLibraryVersion(), consoleInfo.getMasterLibraryBuild(), consoleInfo.getFirmwareVersion(), consoleInfo.getBrainboardSerialNumber()));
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
        // A null machineInfo equals only another null one.
        return this.mainPartNumber == info.mainPartNumber && KotlinIntrinsics.areEqual(this.machineInfo, info.machineInfo);
    }

    @Override
    public int hashCode() {
        int i = this.mainPartNumber * 31;
        AttachedMachineInfo info = this.machineInfo;
        // A null machineInfo adds 0, matching the null handling in equals.
        return i + (info == null ? 0 : info.hashCode());
    }

    @Override
    public String toString() {
        StringBuilder builder = androidx.activity.result.a_2.a("MinimumConsoleInfo(mainPartNumber=");
        builder.append(this.mainPartNumber);
        builder.append(", machineInfo=");
        builder.append(this.machineInfo);
        builder.append(')');
        return builder.toString();
    }
}
