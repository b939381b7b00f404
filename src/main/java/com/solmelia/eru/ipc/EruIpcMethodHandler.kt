/*
 * Lists the IPC method classes this app answers and gives them to BaseIpcMethodHandler as a map
 * from name to class.
 */
package com.solmelia.eru.ipc

import com.solmelia.eru.ipc.methods.GetAdbLogs
import com.solmelia.eru.ipc.methods.GetAllVersions
import com.solmelia.eru.ipc.methods.GetCurrentScreenBrightness
import com.solmelia.eru.ipc.methods.GetIsUpdateAvailable
import com.solmelia.eru.ipc.methods.GetLastTouch
import com.solmelia.eru.ipc.methods.GetSavedScreenBrightness
import com.solmelia.eru.ipc.methods.SetScreenBrightness
import com.solmelia.eru.ipc.methods.SetSystemLanguage
import com.solmelia.eru.ipc.methods.SetTimeZone
import com.solmelia.shire.ipc.BaseIpcMethodHandler
import kotlin.reflect.KClass

/** The IPC methods this app serves to the console app, by name. */
class EruIpcMethodHandler : BaseIpcMethodHandler() {
    /**
     * Keys are the classes' simple names, e.g. "SetTimeZone" maps to SetTimeZone::class; renaming
     * a class changes the name callers must send, and associateBy keeps the last class if two
     * share a name.
     */
    override fun getIpcMethods(): Map<String, KClass<*>> = listOf(
        GetCurrentScreenBrightness::class,
        GetSavedScreenBrightness::class,
        SetScreenBrightness::class,
        GetLastTouch::class,
        SetSystemLanguage::class,
        SetTimeZone::class,
        GetAllVersions::class,
        GetAdbLogs::class,
        GetIsUpdateAvailable::class,
    ).associateBy { it.simpleName!! }
}
