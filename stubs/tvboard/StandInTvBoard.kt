// Stand-in for the TV board's system service ("tvboard", android.os.ITVboardManager), which only
// the console has: install() registers it, and TvBoardInterface.getInst then reaches it. On
// setTVUpgrade it reads the image at the path it is given, keeps it, and reports the upgrade
// statuses (id TvBoardInterface.UPGRADE_STATUS) to the registered callbacks: 0 transferring,
// 1 verified, then 3 done, or the failing status a test sets (`failure`: 2 bad data and 5 same
// version come without 1; 4 failed). A path it can't read is refused (false), as the board would.
package stubs.tvboard

import android.os.ITVboardCallback
import android.os.ITVboardManager
import java.io.File
import java.lang.reflect.Proxy
import org.robolectric.shadows.ShadowServiceManager
import tvboard.TvBoardInterface

object StandInTvBoard {
    class Upgrade(val path: String, val image: ByteArray)

    val upgrades = mutableListOf<Upgrade>()
    val statuses = mutableListOf<Int>()
    var failure: Int? = null
    private val callbacks = mutableListOf<ITVboardCallback>()

    fun install() {
        upgrades.clear()
        statuses.clear()
        failure = null
        callbacks.clear()
        val service = Proxy.newProxyInstance(ITVboardManager::class.java.classLoader, arrayOf(ITVboardManager::class.java)) { _, method, args ->
            when (method.name) {
                "registerCallback" -> { callbacks += args[0] as ITVboardCallback; null }
                "unregisterCallback" -> { callbacks -= args[0] as ITVboardCallback; null }
                "setTVUpgrade" -> File(args[0] as String).takeIf { it.isFile }?.let { upgrade(Upgrade(it.path, it.readBytes())) } != null
                else -> if (method.returnType == java.lang.Boolean.TYPE) false else if (method.returnType == Integer.TYPE) 0 else null
            }
        } as ITVboardManager
        ShadowServiceManager.addBinderService(TvBoardInterface.SERVICE, ITVboardManager::class.java, service)
    }

    private fun upgrade(upgrade: Upgrade) {
        upgrades += upgrade
        val end = failure ?: 3
        (if (end == 2 || end == 5) listOf(0, end) else listOf(0, 1, end)).forEach { status ->
            statuses += status
            callbacks.toList().forEach { it.onTVBoardCallback(TvBoardInterface.UPGRADE_STATUS, status, null) }
        }
    }
}
