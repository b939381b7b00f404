/*
 * Holds a project name, subject, description, issue type and labels, which default to an empty
 * list.
 */
package com.solmelia.api.dataobjects

data class JiraRequestObject(
    var projectName: String,
    var subject: String,
    var description: String,
    var issueType: String,
    var labels: List<String> = listOf()
)
