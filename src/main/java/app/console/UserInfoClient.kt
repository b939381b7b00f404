package app.console

import android.content.Context
import com.solmelia.eru.ipc.clients.GetUserInfo
import com.solmelia.eru.ipc.clients.UserInfo
import com.solmelia.eru.services.LocalSettings
import kotlinx.coroutines.coroutineScope
import util.decodeData
import util.fromJson

/**
 * Retrieves user information via IPC from Wolf.
 */
open class UserInfoClient(
    context: Context,
    private val settings: LocalSettings
) : EruIpcClient(context), GetUserInfo {

    /**
     * Retrieves user information via IPC from Wolf.
     * This will establish IPC with Wolf and execute GetUserInfo method.
     * When Wolf is running, the saved user information gets updated with the result.
     * @return The user information, the saved information if Wolf is not running,
     * or [UserInfo.DEFAULT] if unable to be obtained.
     */
    private suspend fun fetchUserInfo() : UserInfo {
        log.info("Retrieving user info")

        // Read before the Wolf check so the saved value can be returned without any IPC.
        val lastInfo = settings.lastUserInfo
        if (!context.isWolfRunning()) {
            log.info("Wolf is not running, unable to retrieve user info, using saved")
            return lastInfo
        }

        val userInfo = coroutineScope {
            // A failed connection yields DEFAULT, which is still saved below and replaces the
            // previous saved info.
            if (!ensureConnected()) return@coroutineScope UserInfo.DEFAULT

            val response = executeRemoteMethodWithTimeout("GetUserInfo")
            try {
                log.info("Raw User info received from Wolf: ${response.data}")
                // A null parse result falls back to DEFAULT, which is then saved like a real
                // result.
                decodeData(response.data).fromJson<UserInfo>() ?: UserInfo.DEFAULT
            } catch (exc: Throwable) {
                log.error("Error retrieving user information")
                UserInfo.DEFAULT
            }
        }
        // Runs whenever Wolf is running, so a failed fetch overwrites the saved info with DEFAULT.
        settings.lastUserInfo = userInfo
        return userInfo
    }

    override suspend fun getUserInfo(): UserInfo {
        return fetchUserInfo()
    }
}
