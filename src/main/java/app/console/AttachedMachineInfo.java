/*
 * Immutable value holding a machine's part number, master library version and build, firmware
 * version and brainboard serial number. The constructor rejects null strings, and equals, hashCode
 * and toString all read the same five fields, so instances compare and hash by content.
 * MinimumConsoleInfo embeds one of these and relies on its equality and hashing.
 */
package app.console;

import com.solmelia.api.dataobjects.DataHash;

import kotlin.jvm.internal.Intrinsics;

public final class AttachedMachineInfo {

    public final int partNumber;
    public final int masterLibraryVersion;
    public final int masterLibraryBuild;
    public final String firmwareVersion;
    public final String brainboardSerialNumber;

    public AttachedMachineInfo(int partNumber, int masterLibraryVersion, int masterLibraryBuild, String firmwareVersion, String brainboardSerialNumber) {
        // Both string fields must be non-null, which lets hashCode call hashCode() on them with no
        // null check.
        Intrinsics.checkNotNullParameter(firmwareVersion, "firmwareVersion");
        Intrinsics.checkNotNullParameter(brainboardSerialNumber, "brainboardSerialNumber");
        this.partNumber = partNumber;
        this.masterLibraryVersion = masterLibraryVersion;
        this.masterLibraryBuild = masterLibraryBuild;
        this.firmwareVersion = firmwareVersion;
        this.brainboardSerialNumber = brainboardSerialNumber;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AttachedMachineInfo)) {
            return false;
        }
        AttachedMachineInfo attachedMachineInfo = (AttachedMachineInfo) other;
        // Two instances are equal only when all five fields match, with the strings compared by
        // content.
        return this.partNumber == attachedMachineInfo.partNumber && this.masterLibraryVersion == attachedMachineInfo.masterLibraryVersion && this.masterLibraryBuild == attachedMachineInfo.masterLibraryBuild && Intrinsics.areEqual(this.firmwareVersion, attachedMachineInfo.firmwareVersion) && Intrinsics.areEqual(this.brainboardSerialNumber, attachedMachineInfo.brainboardSerialNumber);
    }

    @Override
    public int hashCode() {
        // The three ints are folded with multiplier 31 before DataHash.combineHash mixes in the
        // firmware string, and the serial number's hash is added last. For example, partNumber 1,
        // version 2 and build 3 give ((1*31+2)*31+3)*31 = 31806 as the seed. Every field used here
        // is also compared in equals, so equal objects get equal hashes.
        return this.brainboardSerialNumber.hashCode() + DataHash.combineHash(this.firmwareVersion, ((((this.partNumber * 31) + this.masterLibraryVersion) * 31) + this.masterLibraryBuild) * 31, 31);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("AttachedMachineInfo(partNumber=");
        builder.append(this.partNumber);
        builder.append(", masterLibraryVersion=");
        builder.append(this.masterLibraryVersion);
        builder.append(", masterLibraryBuild=");
        builder.append(this.masterLibraryBuild);
        builder.append(", firmwareVersion=");
        builder.append(this.firmwareVersion);
        builder.append(", brainboardSerialNumber=");
        builder.append(this.brainboardSerialNumber);
        builder.append(')');
        return builder.toString();
    }
}
