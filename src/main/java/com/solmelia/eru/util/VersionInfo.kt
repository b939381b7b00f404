/*
 * A mutable holder for app, system and network details. String fields stay null and the two
 * counters stay zero until a caller sets them.
 */
package com.solmelia.eru.util

data class VersionInfo(
    var eruVersion: String? = null,
    var wolfVersion: String? = null,
    var launcherVersion: String? = null,
    var webviewVersion: String? = null,
    var softwareNumber: Int = 0,
    var connectedMachineNumber: Int = 0,
    var brainboardVersion: String? = null,
    var tvTunerVersion: String? = null,
    var systemVersion: String? = null,
    var ipAddress: String? = null,
    var macAddress: String? = null
)
