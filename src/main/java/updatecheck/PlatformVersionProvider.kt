package updatecheck

/**
 * The versions installed on this console (DeviceInfoProvider): an app's by package name, the main
 * board's, the system's and the TV tuner's. Its users also name it CurrentVersionSource.
 */
interface PlatformVersionProvider {
    fun getFullVersion(fqn: String): String
 * Versions of what runs on the console: installed packages by name, the console type and the TV
 * tuner. Its users also name it CurrentVersionSource; app/deviceadmin/DeviceInfoProvider implements it.
 */
interface PlatformVersionProvider {
    /** The installed version name of the package [fqn], or null when it is not installed. */
    fun getFullVersion(fqn: String): String?
    suspend fun describeConsoleType(): String
    fun getDeviceName(): String
    suspend fun getTunerVersion(): String
}
