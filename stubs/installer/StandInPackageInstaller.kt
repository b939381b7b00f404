// Stand-in: the system package installer's uninstall, for Robolectric, whose own only records the
// call. This one, later on the main looper as the system does it, removes the package from
// Robolectric's package manager and sends the status (success, or the one a test sets in
// uninstallStatus) to the IntentSender it was handed. Tests use @Config(shadows = [StandInPackageInstaller::class]).
package stubs.installer

import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageInstaller
import android.os.Handler
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowPackageInstaller

@Implements(PackageInstaller::class)
class StandInPackageInstaller : ShadowPackageInstaller() {
    var uninstallStatus = PackageInstaller.STATUS_SUCCESS

    @Implementation
    public override fun uninstall(packageName: String, statusReceiver: IntentSender) {
        val app = RuntimeEnvironment.getApplication()
        val status = uninstallStatus
        Handler(Looper.getMainLooper()).post {
            if (status == PackageInstaller.STATUS_SUCCESS) shadowOf(app.packageManager).deletePackage(packageName)
            val result = Intent().putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, packageName).putExtra(PackageInstaller.EXTRA_STATUS, status)
            statusReceiver.sendIntent(app, 0, result, null, null)
        }
    }
}
