/*
 * Grants access to a console USB device for one package, through privileged commands, when a
 * permission-request broadcast arrives. The device comes from the "device" extra. A device that is
 * missing or is not a console is only logged. A packageName extra picks the package that receives
 * the grant; without it, com.solmelia.standalone gets the grant.
 */
package com.solmelia.eru.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDevice
import com.solmelia.eru.privileged.PrivilegedCommands
import logging.LoggerFactory
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import usb.isConsole

open class GrantUsbPermissionReceiver : BroadcastReceiver(), KoinComponent {
    val privCmds: PrivilegedCommands by lazy { get() }

    companion object {
        const val PERMISSION_INTENT = "com.solmelia.eru.USB_PERMISSION_REQUEST"
    }

    private val packageNameExtraKey = "packageName"

    override fun onReceive(context: Context?, intent: Intent?) {
        LoggerFactory.getLogger("Usb")?.info("Grant USB Permission Received")
        intent?.let {
            // as? yields null when the extra is absent or of another type, so a bad extra reaches
            // the logging branch instead of throwing.
            val usbDevice = intent.extras?.get("device") as? UsbDevice
            if (usbDevice != null && usbDevice.isConsole()) {
                LoggerFactory.getLogger("Usb")?.info("USB Device ${usbDevice.deviceId} is a console")

                if (intent.hasExtra(packageNameExtraKey)) {
                    val tester = intent.getStringExtra(packageNameExtraKey)

                    LoggerFactory.getLogger("Usb")?.info("Custom fqn found - granting permission to $tester")

                    // A packageName extra that is null or not a String makes getStringExtra return
                    // null, and the !! then throws.
                    privCmds.grantUsbPermission(tester!!, usbDevice)

                    // Returning here stops the default package from also being granted the same
                    // device.
                    return
                }

                privCmds.grantUsbPermission("com.solmelia.standalone", usbDevice)
            } else {
                LoggerFactory.getLogger("Usb")?.info("Non-console usb permission request from: $usbDevice")
            }
        }
    }
}
