package com.solmelia.eru.services

/**
 * Checks update files and URLs against the patterns for the connected device.
 */
interface BrainboardUpdateFileService {
    // remember both files and urls
    //^https://.*.cyacd$
    // ^/.*.cyacd
    //^https://.*.txt$
    // ^/.*.txt

    fun doesFileMatch(filePath: String): Boolean
    fun doesUrlMatch(url: String): Boolean

}
