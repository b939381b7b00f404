/*
 * Subclass of IpcService that adds no members of its own.
 */
package com.solmelia.eru.ipc

import com.solmelia.shire.ipc.IpcService

class EruIpcServiceImpl : IpcService() {
}
