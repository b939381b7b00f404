package tvboard

import android.content.Context
import android.os.ITVboardManager
import android.os.ServiceManager
import android.os.TVboardManager

/**
 * The TV tuner's firmware upgrade over the vendor's TVboardManager: getInst reaches the "tvboard"
 * system service, onCreate/onDestroy attach and detach this app's listener, startUpgrade hands the
 * image to the board, and each upgrade status the board reports goes to the listener set.
 */
class TvBoardInterface private constructor(private val manager: TVboardManager) {
    /**
     * One listener at a time: setListener replaces it, and null stops status delivery.
     */
    private var listener: TvInterfaceListener? = null

    /**
     * Replies with any other id are ignored; for UPGRADE_STATUS the data is the status number.
     */
    private val boardListener = TVboardManager.TVboardListener { id, data, _ ->
        if (id == UPGRADE_STATUS) listener?.onUpgradeStatus(data)
    }

    fun onCreate() {
        // onDestroy unregisters this same boardListener object, so the pair detaches exactly what
        // was attached.
        manager.registerListerner(boardListener)
    }

    fun onDestroy() {
        manager.unregisterListerner(boardListener)
    }

    fun setListener(listener: TvInterfaceListener?) {
        this.listener = listener
    }

    fun startUpgrade(path: String): Boolean = manager.setTVUpgrade(path)

    companion object {
        const val SERVICE = "tvboard"

        /** The reply id that carries an upgrade status (0 transferring, 1 verified, 2 bad data, 3 done, 4 failed, 5 same version). */
        const val UPGRADE_STATUS = 134

        fun getInst(context: Context): TvBoardInterface {
            // A missing service throws here instead of yielding an instance with no manager behind
            // it.
            val service = ITVboardManager.Stub.asInterface(ServiceManager.getService(SERVICE))
                ?: throw IllegalStateException("The TV board service is not running")
            return TvBoardInterface(TVboardManager(context, service))
        }
    }
}

/** Told each upgrade status of the TV board. */
open class TvInterfaceListener {
    open fun onUpgradeStatus(status: Int) {}
}
