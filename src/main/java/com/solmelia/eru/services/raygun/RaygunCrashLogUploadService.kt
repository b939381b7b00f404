/*
 * Declares two steps: save logs and a manifest when a crash happens, then upload them later.
 */
package com.solmelia.eru.services.raygun

interface RaygunCrashLogUploadService {
    fun saveCrashLogsAndManifest(exception: Throwable, fileKeyMap: Map<String, String>)
    fun startCrashLogUpload()

    companion object {
        val CRASH_LOG_LOCATION = "/sdcard/eruCrashLog/"
        val CRASH_MANIFEST_FILE = "crashManifest.json"
    }
}
