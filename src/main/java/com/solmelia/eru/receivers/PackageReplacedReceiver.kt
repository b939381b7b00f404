/*
 * Reacts to package-added and package-replaced broadcasts by granting manifest permissions, USB
 * access and network settings to other apps. onReceive takes the package name from the intent's
 * data URI. It returns early unless that package has this app's signature and its name starts with
 * com.solmelia without being com.solmelia.eru. It then issues the three grants through
 * PrivilegedCommands in a fixed order.
 */
package com.solmelia.eru.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.solmelia.eru.privileged.PrivilegedCommands
import logging.LoggerFactory
import org.koin.core.component.KoinComponent

class PackageReplacedReceiver : BroadcastReceiver(), KoinComponent {
    /**
     * This is resolved from Koin on first use, so broadcasts that return early never look it up.
     */
    private val privCmds by lazy {
        getKoin().get<PrivilegedCommands>()
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        LoggerFactory.getLoggerFor("PackageReplaced")?.let { logger ->
            if (logger.isInfoEnabled) {
                logger.info("Received Package Replaced")
            }
        }
        // The data string has the form package:name. For package:com.solmelia.tools, splitting on
        // the colon gives [package, com.solmelia.tools], while a null intent or a null data string
        // gives an empty list.
        val fullPackageString = intent?.dataString?.split(":") ?: listOf()
        if (fullPackageString.size < 2) {
            LoggerFactory.getLoggerFor("PackageReplaced")?.let { logger ->
                if (logger.isInfoEnabled) {
                    logger.info("Broadcast intent is missing important info. Ignoring: ${intent?.toUri(Intent.URI_INTENT_SCHEME)}")
                }
            }
            return
        }
        val packageName = fullPackageString[1]
        LoggerFactory.getLoggerFor("PackageReplaced")?.let { logger ->
            if (logger.isInfoEnabled) {
                logger.info("Added/Replaced $packageName")
            }
        }
        // The grants go only to an app signed with this app's key, whatever its name
        if (context?.packageManager?.checkSignatures(context.packageName, packageName) != PackageManager.SIGNATURE_MATCH) return
        if (packageName.startsWith("com.solmelia") && packageName != "com.solmelia.eru") {
            LoggerFactory.getLoggerFor("PackageReplaced")?.let { logger ->
                if (logger.isInfoEnabled) {
                    logger.info("Performing post add/replace operation for $packageName")
                }
            }
            // Perform Grants
            privCmds.grantManifestPermissions(packageName)
            privCmds.grantUsbPermission(packageName)
            privCmds.grantNetworkSettings(packageName)
        }
    }

    companion object {
        /**
         * These are the platform action names, equal to Intent.ACTION_PACKAGE_ADDED and
         * Intent.ACTION_PACKAGE_REPLACED.
         */
        const val PACKAGE_ADDED_INTENT = "android.intent.action.PACKAGE_ADDED"
        const val PACKAGE_REPLACED_INTENT = "android.intent.action.PACKAGE_REPLACED"
    }
}
