package updaterepo

import android.content.Context
import android.os.RecoverySystem
import installer.UpdateInstaller
import java.io.File
import java.io.IOException

/** The system update of a console without A/B slots: the package is handed to recovery. */
class FallbackUpdateRepo(private val context: Context) : UpdateInstaller {
    override suspend fun installUpdate(source: String): Boolean {
        try {
            RecoverySystem.installPackage(context, File(source))
        } catch (e: IOException) {
            // installPackage's last step asks PowerManager for the reboot into recovery and throws
            // this if the request returns; the package and the command are with recovery by then.
            // Like the A/B update, which reports success once it has asked for its reboot, this
            // counts as handed over; every earlier failure (command, space, block map) does not.
            if (e.message?.startsWith(REBOOT_RETURNED) != true) throw e
        }
        return true
    }

    private companion object {
        const val REBOOT_RETURNED = "Reboot failed"
    }
}
