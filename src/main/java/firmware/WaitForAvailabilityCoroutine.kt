package firmware

import m5.CoroutineScope
import usb.UsbManager2
import app.device.delay

class WaitForAvailabilityCoroutine(val updater: FitPro1Updater): suspend (CoroutineScope) -> Unit {

    // Polls until the brainboard becomes available.
    override suspend fun invoke(scope: CoroutineScope) {
        // Waits once before the first check so the device can reappear.
        delay(updater.pollingDelay)
        // Blocks indefinitely if the brainboard never becomes available.
        while (!(updater.usbManager as UsbManager2).isBrainboardAvailable()) {
            delay(updater.pollingDelay)
        }
    }
}
