package app.core

/** The Android build the console runs. */
interface DeviceInfoSource {
    val osIncremental: String
    val osDisplay: String
}
