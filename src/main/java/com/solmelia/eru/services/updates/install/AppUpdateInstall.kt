/*
 * Installs an APK through the platform PackageInstaller, then runs follow-up steps chosen by
 * package name. install creates a full-install session, copies the file into it, registers a
 * PackageInstallReceiver that holds the coroutine's continuation, and commits. The call stays
 * suspended until that receiver resumes it, so its Boolean comes from the receiver and not from
 * this class. performPostInstallOps is a separate call made afterwards, and it grants privileges
 * or changes settings for a few packages. This class never publishes to installProgress.
 */
package com.solmelia.eru.services.updates.install

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInstaller
import com.solmelia.eru.privileged.PrivilegedCommands
import com.solmelia.eru.receivers.PackageInstallReceiver
import com.solmelia.eru.services.LocalSettings
import com.solmelia.eru.services.TabletConfigurationService
import java.io.File
import java.io.FileInputStream
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.delay
import logging.LoggerFactory
import firmware.ObservableValue as b_2

class AppUpdateInstall(
    private val context: Context,
    private val packageInstaller: PackageInstaller,
    private val commands: PrivilegedCommands,
    private val settings: LocalSettings,
    private val tabletConfiguration: TabletConfigurationService
) : UpdateInstall {

    override val installProgress = b_2<Int?>()

    private fun getFileStream(filePath: String): FileInputStream {
        val installFile = File(filePath)
        return installFile.inputStream()
    }

    /**
     * The continuation is handed only to PackageInstallReceiver, so this call returns only when
     * the receiver resumes it; if no status broadcast arrives, the coroutine stays suspended.
     */
    override suspend fun install(installFile: String, updateType: String): Boolean = suspendCoroutine { continuation ->
        //The Session class auto closes in this block using `use` extension
        LoggerFactory.getLogger("AppUpdateInstall")?.let { logger -> if (logger.isInfoEnabled) logger.info("Creating APK Install Session") }

        val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
        // updateType is used as the package name of the APK; the platform fails the session if the
        // APK's package differs.
        params.setAppPackageName(updateType)
        val sessionId: Int = packageInstaller.createSession(params)
        val session = packageInstaller.openSession(sessionId)

        session.use { it ->
            LoggerFactory.getLogger("AppUpdateInstall")?.let { logger -> if (logger.isInfoEnabled) logger.info("Opening session stream") }
            // Offset 0 and length -1 open the stream for writing from the start with an unknown
            // total size.
            val sessionStream = it.openWrite("COSU", 0, -1)

            sessionStream.use {
                LoggerFactory.getLogger("AppUpdateInstall")?.let { logger -> if (logger.isInfoEnabled) logger.info("Opening file stream: $installFile") }
                getFileStream(installFile).use {
                    LoggerFactory.getLogger("AppUpdateInstall")?.let { logger -> if (logger.isInfoEnabled) logger.info("Copying from file stream to session stream") }
                    it.copyTo(sessionStream, 8192)
                    // fsync forces the copied bytes to storage before the session is committed.
                    session.fsync(sessionStream)
                }
            }

            LoggerFactory.getLogger("AppUpdateInstall")?.let { logger -> if (logger.isInfoEnabled) logger.info("Creating, Registering install receiver; Committing APK install session") }
            val receiver = PackageInstallReceiver(continuation)
            val intentAction = "com.solmelia.eru.PackageInstall"
            val intent = Intent(intentAction)

            // The receiver is registered before commit, so a fast status broadcast cannot arrive
            // with no one listening.
            context.registerReceiver(receiver, IntentFilter(intentAction))
            // Using sessionId as the request code gives each session its own PendingIntent, and
            // FLAG_MUTABLE lets the installer add its status extras to the intent.
            session.commit(
                PendingIntent.getBroadcast(
                        context, sessionId, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
                ).intentSender
            )
        }
    }

    override suspend fun performPostInstallOps(updateType: String) {
        LoggerFactory.getLogger("UpdateInstall")?.let { logger -> if (logger.isInfoEnabled) logger.info("Performing post install operation for $updateType") }

        // Manifest permissions are granted only for packages under com.solmelia; every such install
        // also re-grants USB access to com.solmelia.standalone.
        if (updateType.startsWith("com.solmelia")) {
            commands.grantManifestPermissions(updateType)
            commands.grantUsbPermission("com.solmelia.standalone")
        }

        // Only these three package names get an extra step. Any other package, including other
        // com.solmelia ones, gets only the grants above.
        when (updateType) {
            "com.solmelia.standalone" -> commands.grantNetworkSettings("com.solmelia.standalone")
            "com.solmelia.launcher" -> tabletConfiguration.toggleDevLauncherEnabled(settings.inDeveloperMode)
            "com.solmelia.eru" -> {
                // For this package the call only waits 5000 ms before returning.
                delay(5000)
            }
        }
    }
}
