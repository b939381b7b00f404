package com.solmelia.eru.services.aws

/**
 * An interface for interactions between the console and the S3 bucket for files.
 */
interface S3FileService {
    /**
     * Gets S3 keys for logs - a key is created regardless of whether the log exists or is already uploaded
     */
    fun getKeysForLogs(logs: List<String>) : Map<String, String>

    /**
     * Uploads everything as a log to S3, returns the URLs of the uploaded files on S3
     */
    suspend fun uploadLogsToS3(logs: List<String>) : List<String>

    /**
     * Uploads one file to S3 for a given key, returns success (or not)
     */
    suspend fun uploadLogWithKey(log: String, key: String) : Boolean

    companion object {
        // Where we temporarilly store the gzipped logs
        const val TEMP_ZIPPED_LOG_FOLDER = "/sdcard/logTemp"


        fun getUrlForKey(key: String, isTest: Boolean) =
            (if (isTest) "https://logs-test.example/" else "https://logs.example/") + key
    }
}
