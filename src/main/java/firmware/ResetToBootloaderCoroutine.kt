package firmware

import m5.CoroutineScope
import usb.UsbManager2
import app.device.delay

class ResetToBootloaderCoroutine(val updater: FitPro1Updater): suspend (CoroutineScope) -> Unit {

    // Polls until the device reports that it is in the bootloader.
    override suspend fun invoke(scope: CoroutineScope) {
        // Waits once before the first check so the device has time to reset.
        delay(updater.pollingDelay)
        // Blocks indefinitely if the device never enters the bootloader.
        while (!(updater.usbManager as UsbManager2).isInBootloader()) {
            delay(updater.pollingDelay)
        }
    }
}
