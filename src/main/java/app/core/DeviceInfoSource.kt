package app.core

/** The Android build the console runs. */
interface DeviceInfoSource {
    /**
     * Plain strings; the interface promises no format for either.
     */
    val osIncremental: String
    val osDisplay: String

    /** The build's own version text (Build.DISPLAY), e.g. holding its build date. */
    val buildVersion: String
}
