package updatecheck

/**
 * The feature flags (FeatureFlagService over LaunchDarkly). Its users also name it UpdateDefaults.
 * isTestServer picks the test or production flag environment.
 */
interface FeatureFlagSource {
    /**
     * Only the brainboard version depends on the machine software number; the other flags take
     * none.
     */
    fun getBrainboardVersion(isTestServer: Boolean, machineSoftwareNumber: Int): String
    fun getTvTunerDomesticVersion(isTestServer: Boolean): String
    fun getTvTunerInternationalVersion(isTestServer: Boolean): String
    fun getTvTunerFlag(isTestServer: Boolean, tunerVersion: String): Boolean
    fun shouldSkipAutoUpdate(isTestServer: Boolean): Boolean
    fun shouldDownloadUpdatesDuringWorkout(isTestServer: Boolean): Boolean
}
