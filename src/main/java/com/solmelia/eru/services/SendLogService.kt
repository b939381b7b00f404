/*
 * Contract for sending and filtering logs, with upload progress exposed as LiveData.
 */
package com.solmelia.eru.services

import androidx.lifecycle.LiveData

interface SendLogService {
    suspend fun sendLogs(includeFitproBytes: Boolean = false, additionalDirectories : List<String> = mutableListOf(), expirationDate : String = "", feedbackDescription : String = "Not provided"): Boolean
    fun filterLogList(logDirectories : List<String>, excludedLogs: List<String> = listOf(), logAge : Int = MAXIMUM_LOG_AGE): List<String>
    val sendLogs: LiveData<SendLogProgress>


    companion object {
        // Four days in milliseconds is 345,600,000, which fits in an Int.
        const val MAXIMUM_LOG_AGE = 1000*60*60*24*4 //4 days
    }
}
