package installer

/**
 * Applies a downloaded system update package (app.sysupdate.SystemUpdateInstaller). Its users also
 * name it systemupdate.SystemUpdater: they import this interface under that name.
 */
interface UpdateInstaller {
    /** True when the package at [source] was applied; the device reboots into it afterwards. */
    suspend fun installUpdate(source: String): Boolean
}
