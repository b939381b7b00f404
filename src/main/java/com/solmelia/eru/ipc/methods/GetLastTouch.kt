package com.solmelia.eru.ipc.methods

import com.solmelia.eru.services.LocalSettings
import com.solmelia.shire.ipc.IpcMethodImpl
import com.solmelia.shire.ipc.IpcObject
import timing.toMillis
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Returns the last user screen touch recorded in [LocalSettings].
 *
 * @param ipcObject The IPC object encapsulating the execution data for this method call.
 */
open class GetLastTouch(ipcObject: IpcObject) : IpcMethodImpl(ipcObject), KoinComponent {
    /**
     * No logging or error handling here; a failure while reading the setting propagates to the
     * caller.
     */
    override var shouldKillProcessWhenDone: Boolean = false
    open val settings: LocalSettings by inject()

    override suspend fun execute(ipcObject: IpcObject): IpcObject {
        // Converted to milliseconds before sending, so the caller receives a number rather than a
        // time object.
        ipcObject.data = settings.lastUserScreenTouch.toMillis()
        return ipcObject
    }
}
