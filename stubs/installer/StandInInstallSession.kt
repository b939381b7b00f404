// Stand-in: the system's package installer session, for Robolectric, whose own session reports every
// commit at once and without a status. This one keeps the bytes written to it and, once committed,
// waits for answer(status), which sends the status to the commit's receiver as the system does.
// Tests use @Config(shadows = [StandInInstallSession::class]).
package stubs.installer

import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageInstaller
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowPackageInstaller

@Implements(PackageInstaller.Session::class)
class StandInInstallSession : ShadowPackageInstaller.ShadowSession() {
    private val written = ByteArrayOutputStream()
    private var statusReceiver: IntentSender? = null

    val bytes: ByteArray get() = written.toByteArray()

    @Implementation
    override fun openWrite(name: String, offsetBytes: Long, lengthBytes: Long): OutputStream = written

    @Implementation
    override fun fsync(out: OutputStream) {}

    @Implementation
    override fun commit(statusReceiver: IntentSender) {
        this.statusReceiver = statusReceiver
        committed += this
    }

    /** The installer's result for this session, as PackageInstaller.EXTRA_STATUS (or none). */
    fun answer(status: Int?) {
        val result = Intent()
        if (status != null) result.putExtra(PackageInstaller.EXTRA_STATUS, status)
        statusReceiver!!.sendIntent(RuntimeEnvironment.getApplication(), 0, result, null, null)
    }

    companion object {
        val committed = mutableListOf<StandInInstallSession>()
    }
}
