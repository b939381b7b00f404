/*
 * Carries a created ticket's id, key and self link, and creates tickets through the gateway
 * client, returning a flagged default object when no response comes back.
 */
package com.solmelia.api.dataobjects

import retry.ErrorReporter
import gateway.client.ApiService
import gateway.client.GatewayClient
import kotlinx.coroutines.withTimeout

data class JiraResponseObject(
    var id: String = "",
    var key: String = "",
    var self: String = ""
) {
    /**
     * Declared outside the constructor, so the data class equals, hashCode and copy ignore it, and
     * a copy of DEFAULT reads isDefault as false.
     */
    @Transient
    var isDefaultObj = false

    override fun toString(): String {
        val sb = StringBuilder("ID: $id; Key: $key; Self (url to the ticket): $self")
        return sb.toString()
    }

    val isDefault: Boolean
        get() = isDefaultObj

    companion object {
        // Falls back to DEFAULT when the request yields no response.
        suspend fun createJiraRequest(
            ifitApi: ApiService,
            jiraRequestObject: JiraRequestObject
        ): JiraResponseObject {
            val response = ErrorReporter.invokeGuarded {
                // Bounds the call to 5000 ms, and the cast requires ifitApi to be a GatewayClient.
                withTimeout(5000) {
                    (ifitApi as GatewayClient)
                        .gatewayApi
                        .createJiraTicket(jiraRequestObject)
                }
            }
            return response ?: DEFAULT
        }

        val DEFAULT: JiraResponseObject
            get() {
                // Builds a new instance on every access, so changing one default never changes
                // another.
                val defaultObject = JiraResponseObject()
                defaultObject.isDefaultObj = true
                return defaultObject
            }
    }
}
