/*
 * Declares a suspending call that files feedback with a subject, description, issue type and
 * labels.
 */
package com.solmelia.eru.services.jira

interface JiraService {
    suspend fun sendFeedback(
        projectName: String,
        subject: String,
        description: String,
        issueType: String,
        labels: List<String> = emptyList()
    )
}
