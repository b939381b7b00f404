/*
 * Contract for a suspending lookup that returns a MinimumConsoleInfo.
 */
package com.solmelia.eru.ipc.clients

import app.console.MinimumConsoleInfo

interface GetConsoleInfo {
    suspend fun getInfo() : MinimumConsoleInfo
}
