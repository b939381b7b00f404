/*
 * Contract for dumping, starting and stopping logcat output to a file.
 */
package com.solmelia.eru.services

interface AdbLogService {
    suspend fun dumpAdbLogs(path: String)
    var runningLogcat: Boolean
    fun startAdbLogs(path: String)
    fun stopAdbLogs()
}
