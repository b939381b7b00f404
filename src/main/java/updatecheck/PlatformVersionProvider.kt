package updatecheck

/**
 * The versions installed on this console (DeviceInfoProvider): an app's by package name, the main
 * board's, the system's and the TV tuner's. Its users also name it CurrentVersionSource.
 */
interface PlatformVersionProvider {
    fun getFullVersion(fqn: String): String
    /**
     * The two suspend functions can suspend, so call them from a coroutine; the others return
     * directly.
     */
    suspend fun describeConsoleType(): String
    fun getDeviceName(): String
    suspend fun getTunerVersion(): String
}
