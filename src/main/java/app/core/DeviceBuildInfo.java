/*
 * Reads Android Build values once at construction and serves them through DeviceInfoSource, so
 * every getter returns the captured value.
 */
package app.core;

import android.os.Build;

public final class DeviceBuildInfo implements DeviceInfoSource {
    public final String incrementalVersion;
    public final String displayName;
    public final int sdkVersion;

    public DeviceBuildInfo() {
        String codename = Build.VERSION.CODENAME;
        this.incrementalVersion = Build.VERSION.INCREMENTAL;
        this.displayName = Build.DISPLAY;
        String release = Build.VERSION.RELEASE;
        this.sdkVersion = Build.VERSION.SDK_INT;
    }

    @Override
    public String getOsIncremental() {
        return incrementalVersion;
    }

    @Override
    public String getOsDisplay() {
        return displayName;
    }

    @Override
    public String getBuildVersion() {
        // Returns Build.DISPLAY, the same value that getOsDisplay returns.
        return displayName;
    }
}
