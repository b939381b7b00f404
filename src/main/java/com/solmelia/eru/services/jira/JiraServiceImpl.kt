/*
 * Packs the feedback arguments into a request object and hands it, with the injected API service,
 * to the response type's factory. The result is only logged, and nothing is returned to the
 * caller.
 */
package com.solmelia.eru.services.jira

import gateway.client.ApiService
import com.solmelia.api.dataobjects.JiraRequestObject
import com.solmelia.api.dataobjects.JiraResponseObject
import logging.LoggerFactory
import logging.info

class JiraServiceImpl(private val apiService: ApiService) : JiraService {
    /**
     * Callers going through the interface get an empty labels list by default, because an override
     * cannot restate that default.
     */
    override suspend fun sendFeedback(
        projectName: String,
        subject: String,
        description: String,
        issueType: String,
        labels: List<String>
    ) {
        val requestObject = JiraRequestObject(projectName, subject, description, issueType, labels)

        val response = JiraResponseObject.createJiraRequest(apiService, requestObject)
        LoggerFactory.getLogger("SendLogs")?.info { "Response object from call: $response" }
    }
}
