package firmware

import kotlinx.coroutines.delay

/**
 * Waits for the device to attach again, without any upper time limit.
 */
internal class BrainboardAvailabilityWaiter(private val updater: FitPro2Updater) {

    suspend fun awaitAvailability() {
        // A fixed 30.5 s wait happens before the first check.
        delay(30_000L)
        delay(500L)
        // Poll until the brainboard is attached
        while (true) {
            if (updater.usbManager.hasAttachableDevice()) {
                break
            } else {
                delay(500L)
            }
        }
    }
}
