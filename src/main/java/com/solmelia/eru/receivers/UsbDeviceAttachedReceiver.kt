/*
 * Reacts to a USB attach broadcast. Console devices get USB permission granted to the standalone
 * package. Any other device shows a toast and, on the IO dispatcher, is checked as a possible
 * update stick; UsbActivity is started when it qualifies. Qualifying depends on the stick's
 * software number matching the console's. The console's number comes from local settings, or from
 * the console info IPC client when the stored value is zero.
 */
package com.solmelia.eru.receivers

import analytics2.RecoveryCallbacks
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import app.console.ConsoleInfoException
import app.console.MinimumConsoleInfo
import com.solmelia.eru.services.createScope as newScope
import com.solmelia.eru.R
import com.solmelia.eru.activity.UsbActivity
import com.solmelia.eru.ipc.clients.GetConsoleInfo
import com.solmelia.eru.privileged.PrivilegedCommands
import com.solmelia.eru.services.LocalSettings
import com.solmelia.eru.services.ToastService
import com.solmelia.eru.services.UsbStickService
import app.core.DispatcherProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import logging.Update
import logging.Usb
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import usb.UsbConsoleChecks

class UsbDeviceAttachedReceiver() : BroadcastReceiver(), KoinComponent, CoroutineScope by newScope() {
    val privCmds: PrivilegedCommands by inject()
    val settings: LocalSettings by inject()
    val usbStickService: UsbStickService by inject()
    val getConsoleInfo: GetConsoleInfo by inject()
    val eruAnalytics: RecoveryCallbacks by inject()
    val toastService: ToastService by inject()
    val dispatcher: DispatcherProvider by inject()
    override fun onReceive(context: Context, intent: Intent) {
        Usb.info { "USB Device Attached Received" }
        // A missing extra, or one that is not a UsbDevice, yields null, and the broadcast is then
        // ignored.
        val device = intent.extras?.get(UsbManager.EXTRA_DEVICE) as? UsbDevice
        if (device != null) {
            // A device is treated as a console if either the vendor or the product check matches.
            // Only when both fail is it handled as a possible update stick.
            if (!UsbConsoleChecks.isConsoleVendor(device) && !UsbConsoleChecks.isConsoleProduct(device)) {
                val checkingUsbMsg = context.getString(R.string.checking_usb)
                toastService.showShortToast(checkingUsbMsg)
                launch(dispatcher.io) {
                    checkUsbStick(context)
                }
            } else {
                Usb.info { "USB Device ${device.deviceId} is a console" }
                privCmds.grantUsbPermission("com.solmelia.standalone")
            }
        }
    }

    private suspend fun checkUsbStick(context: Context) {
        // Any failure while checking the stick is swallowed
        runCatching {
            Update.info { "Verifying USB is a valid update stick" }
            val usbStick = usbStickService.getUsbUpdateStick()
            val softwareNumber = getSoftwareNumber()
            val generic = usbStick.isGeneric
            val mismatchedSwn = usbStick.softwareNumber != softwareNumber
            val internalUsbUpdateEnabled = settings.isUsbUpdateUnrestricted
            when {
                // Any one condition is enough to launch: a generic stick, a matching software
                // number, or the unrestricted USB update setting. For example, a stick numbered 5
                // on a console numbered 7, not generic and with the setting off, only logs the
                // mismatch.
                generic || !mismatchedSwn || internalUsbUpdateEnabled -> {
                    if (generic) {
                        Update.info { "Generic USB update found" }
                        with(eruAnalytics) {
                            reportNoSuchDownload()
                            reportGenericUsbUpdate()
                        }
                    }
                    Update.info { "Found valid update stick, Launching USB update" }
                    val usbUpdateActivityIntent = Intent(context.applicationContext, UsbActivity::class.java).apply {
                        // NEW_TASK is required because the activity is started from a receiver's
                        // context rather than from an activity.
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                    context.startActivity(usbUpdateActivityIntent)
                }
                else -> Update.info { "USB swn does not match and not a generic update stick" }
            }
        }
    }

    /**
     * A stored value of zero is treated as unset, so the number is fetched over IPC. If that fails
     * with ConsoleInfoException, the result is the main part number of a MinimumConsoleInfo built
     * with zero.
     */
    private suspend fun getSoftwareNumber(): Int {
        return if (settings.softwareNumber != 0) {
            settings.softwareNumber
        } else {
            try {
                getConsoleInfo.getInfo().mainPartNumber
            } catch (e: ConsoleInfoException) {
                Update.error("Error getting console info: $e")
                MinimumConsoleInfo(0, null).mainPartNumber
            }
        }
    }
}
