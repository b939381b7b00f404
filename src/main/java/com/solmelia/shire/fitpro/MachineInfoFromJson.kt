/*
 * DeviceSource holding a part number, zero by default, and nullable console info.
 */
package com.solmelia.shire.fitpro

import app.machine.DeviceSource

data class MachineInfoFromJson(
    override val masterPartNumber: Int = 0,
    override val machineInfo: ConsoleInfoFromJson?,
) : DeviceSource
