// Stand-in for the system's recovery service ("recovery", android.os.IRecoverySystem), which
// Robolectric lacks: install() registers it, and RecoverySystem.installPackage then hands it the
// recovery command (setupBcb: --update_package=..., --locale=...) and the package
// (allocateSpaceForUpdate), which it keeps, before asking PowerManager for the reboot into
// recovery ("recovery-update"); `reboots` are the reboots asked for, as Robolectric's
// PowerManager keeps them. StandInReboot, the PowerManager shadow a test adds, makes that reboot
// what it is on a device: a call that never returns, since the console restarts into recovery.
package stubs.recovery

import android.content.Context
import android.os.IRecoverySystem
import android.os.PowerManager
import java.io.File
import java.lang.reflect.Proxy
import java.util.concurrent.CountDownLatch
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowPowerManager
import org.robolectric.shadows.ShadowServiceManager

object StandInRecovery {
    class Package(val path: String, val bytes: ByteArray)

    /** The command recovery is to run on its next boot, null once cleared. */
    var command: String? = null
    val packages = mutableListOf<Package>()

    val reboots: List<String>
        get() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE) as PowerManager).rebootReasons

    fun install() {
        command = null
        packages.clear()
        // Any other method does nothing and returns false, 0 or null, where the system service
        // would act.
        val service = Proxy.newProxyInstance(IRecoverySystem::class.java.classLoader, arrayOf(IRecoverySystem::class.java)) { _, method, args ->
            when (method.name) {
                "setupBcb" -> { command = args[0] as String; true }
                "clearBcb" -> { command = null; true }
                "allocateSpaceForUpdate" -> File(args[0] as String).takeIf { it.isFile }?.let { packages += Package(it.path, it.readBytes()) } != null
                else -> if (method.returnType == java.lang.Boolean.TYPE) false else if (method.returnType == Integer.TYPE) 0 else null
            }
        } as IRecoverySystem
        ShadowServiceManager.addBinderService(Context.RECOVERY_SERVICE, IRecoverySystem::class.java, service)
    }
}

@Implements(PowerManager::class)
class StandInReboot : ShadowPowerManager() {
    @Implementation
    public override fun reboot(reason: String?) {
        super.reboot(reason)
        CountDownLatch(1).await()
    }
}
