/*
 * Operations that wipe app caches and settings, and pending update files.
 */
package com.solmelia.eru.services

interface ConsoleHelpService {
    fun clearCache()
    fun clearUpdateFiles()
}
