/*
 * Gets the console's identity info. When Wolf is running, it first asks for GetAttachedConsoleInfo
 * and then, if that gives nothing usable, for the legacy GetConsoleInfo. Any accepted answer is
 * saved in LocalSettings. If Wolf is not running or both calls fail, it falls back to the saved
 * machine info, then the saved console info, and throws ConsoleInfoException when neither exists.
 */
package app.console

import android.content.Context
import com.solmelia.eru.ipc.clients.GetConsoleInfo
import com.solmelia.eru.services.LocalSettings
import com.solmelia.shire.fitpro.ConsoleInfoFromJson
import com.solmelia.shire.fitpro.MachineInfoFromJson
import kotlinx.coroutines.coroutineScope
import logging.LoggerFactory
import util.decodeData
import util.fromJson

class GetConsoleInfoImpl(
    context: Context,
    private val localSettings: LocalSettings,
) : EruIpcClient(context), GetConsoleInfo {
    // Info reporting this part number is ignored
    private val consolePartNumber = 111

    override suspend fun getInfo() : MinimumConsoleInfo {
        LoggerFactory.getLogger("DeviceAdmin")?.takeIf { it.isInfoEnabled }
            ?.info("getInfo determining if Eru is in the foreground")
        // Without Wolf no IPC is tried, and only saved settings are used.
        if (context.isWolfRunning()) {
            val info = coroutineScope {
                LoggerFactory.getLogger("DeviceAdmin")?.takeIf { it.isInfoEnabled }
                    ?.info("Retrieving ConsoleInfo from Wolf")
                if (ensureConnected()) {
                    val obj = executeRemoteMethodWithTimeout("GetAttachedConsoleInfo")
                    // runCatching turns decode or parse exceptions into null, so they lead to the
                    // legacy call instead of escaping.
                    runCatching {
                        LoggerFactory.getLogger("DeviceAdmin")?.takeIf { it.isInfoEnabled }
                            ?.info("Raw ConsoleInfo received from Wolf: ${obj.data}")
                        val jsonObject = decodeData(obj.data).fromJson(MachineInfoFromJson::class.java)
                        // The reply is accepted only if it parses and masterPartNumber is not 0;
                        // for example, a masterPartNumber of 0 gives null here and starts the
                        // legacy path.
                        if (jsonObject != null && jsonObject.masterPartNumber != 0 && jsonObject.masterPartNumber != consolePartNumber) {
                            // Saving happens only after the part-number check, so this method
                            // never stores a reply it rejected.
                            localSettings.machineInfo = jsonObject
                            return@runCatching MinimumConsoleInfo.from(jsonObject)
                        } else {
                            return@runCatching null
                        }
                    }.getOrNull()
                } else {
                    null
                }
            } ?: run {
                LoggerFactory.getLogger("DeviceAdmin")?.takeIf { it.isInfoEnabled }
                    ?.info("Error using new method to retrieve info from wolf, attempting legacy method")
                coroutineScope {
                    LoggerFactory.getLogger("DeviceAdmin")?.takeIf { it.isInfoEnabled }
                        ?.info("Retrieving ConsoleInfo from Wolf")
                    if (ensureConnected()) {
                        val obj = executeRemoteMethodWithTimeout("GetConsoleInfo")
                        runCatching {
                            LoggerFactory.getLogger("DeviceAdmin")?.takeIf { it.isInfoEnabled }
                                ?.info("Raw ConsoleInfo received from Wolf: ${obj.data}")
                            // The legacy reply goes through the same check on partNumber, and an
                            // accepted one is stored as consoleInfo rather than machineInfo.
                            decodeData(obj.data).fromJson(ConsoleInfoFromJson::class.java)?.takeIf {
                                it.partNumber != 0 && it.partNumber != consolePartNumber
                            }?.also {
                                localSettings.consoleInfo = it
                            }?.let {
                                return@runCatching MinimumConsoleInfo(it)
                            }
                            return@runCatching null
                        }.getOrNull()
                    } else {
                        null
                    }
                }
            }
            // A non-null result is returned at once; null drops through to the saved settings
            // below.
            info?.let { return info }
        }
        LoggerFactory.getLogger("DeviceAdmin")?.takeIf { it.isInfoEnabled }
            ?.info("Trying to retrieve saved ConsoleInfo")
        // Saved machineInfo is checked before saved consoleInfo, so when both exist the one from
        // the newer call is used.
        return localSettings.machineInfo?.let { MinimumConsoleInfo.from(it) }
            ?: localSettings.consoleInfo?.let { MinimumConsoleInfo(it) }
            ?: throw ConsoleInfoException("Error getting info and no saved info")
    }

}
