/*
 * Handles a USB detach broadcast for one specific update stick, passed in at construction. On the
 * IO dispatcher it asks UsbStickService whether that stick was the one removed. If so, it opens
 * UpdateActivity when the update listener reports entries, and otherwise launches the standalone
 * package through privileged commands. Either way it then unregisters itself. Dependencies come
 * from Koin and the coroutine scope from createScope.
 */
package com.solmelia.eru.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.solmelia.eru.services.createScope as newScope
import com.solmelia.eru.activity.UpdateActivity
import com.solmelia.eru.privileged.PrivilegedCommands
import com.solmelia.eru.services.UsbStickService
import com.solmelia.shire.update.UpdateListener
import app.core.DispatcherProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import logging.Usb
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class UsbDetachedReceiver(private val usbUpdateStick: UsbStickService.UsbUpdateStick) : BroadcastReceiver(), KoinComponent, CoroutineScope by newScope() {
    val usbStickService: UsbStickService by inject()
    val updateManifest: UpdateListener by inject()
    val privCmds: PrivilegedCommands by inject()
    val dispatcher: DispatcherProvider by inject()

    override fun onReceive(context: Context, intent: Intent) {
        Usb.info { "USB Device Detached Received. " }
        launch(dispatcher.io) {
            // Everything below runs only when the service confirms this receiver's stick was
            // removed; other detach events are ignored.
            if (usbStickService.removedUpdateUsbStick(usbUpdateStick)) {
                if (updateManifest.countEntries() > 0) { // If update  manifest is present
                    UpdateActivity.start(context)
                } else {
                    privCmds.launchPackage("com.solmelia.standalone")
                }
                try {
                    // The receiver removes itself once handled. Android throws
                    // IllegalArgumentException for a receiver that is not registered, which is
                    // logged here instead of crashing the coroutine.
                    context.unregisterReceiver(this@UsbDetachedReceiver)
                } catch (e: IllegalArgumentException) {
                    Usb.error("Receiver was already unregistered", e)
                }
            }
        }
    }
}
