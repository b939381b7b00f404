package updaterepo

import android.content.Context
import android.os.RecoverySystem
import installer.UpdateInstaller
import java.io.File

/** The system update of a console without A/B slots: the package is handed to recovery. */
class FallbackUpdateRepo(private val context: Context) : UpdateInstaller {
    /**
     * Returns only when installPackage comes back; a failure to write the recovery command or to
     * reboot surfaces as that call's IOException, never as false.
     */
    override suspend fun installUpdate(source: String): Boolean {
        RecoverySystem.installPackage(context, File(source))
        return true
    }
}
