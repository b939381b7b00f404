/*
 * Wraps a JSON request body as a WebDataObject whose equality and hash depend only on that JSON.
 * createZendeskRequest posts the request through the gateway client within a five-second timeout,
 * guarded by ErrorReporter.invokeGuarded. When the guarded call yields null, it returns a DEFAULT
 * instance flagged isDefaultObj.
 */
package com.solmelia.api.dataobjects

import com.google.gson.JsonObject
import gateway.client.ApiService
import gateway.client.GatewayClient
import retry.ErrorReporter
import kotlinx.coroutines.withTimeout

data class ZendeskResponseObject(var request: JsonObject = JsonObject()) : WebDataObject() {
    override fun toString(): String {
        // Missing keys make request.get return null, which prints as "null"; string values keep
        // their JSON quotes.
        var s = "ID: ${request.get("id")}; "
        s += "Description: ${request.get("description")}; "
        s += "Status: ${request.get("status")}; "
        s += "Subject: ${request.get("subject")}"
        return s
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ZendeskResponseObject) return false
        // Only the request JSON is compared, matching hashCode, and isDefaultObj is ignored, so
        // DEFAULT equals any instance with an empty request.
        this.also { response ->
            other.also { foreignResponse ->
                if (response.request != foreignResponse.request) return false
            }
        }
        return true
    }

    override fun hashCode() = request.hashCode()

    companion object {
        val DEFAULT: ZendeskResponseObject
            get() {
                // Each access builds a new instance, so DEFAULT objects are distinct but equal.
                val responseObject: ZendeskResponseObject = ZendeskResponseObject()
                responseObject.isDefaultObj = true
                return responseObject
            }

        suspend fun createZendeskRequest(
            ifitApi: ApiService,
            zendeskRequestObject: ZendeskRequestObject
        ): ZendeskResponseObject {
            val responseObject: ZendeskResponseObject? =
                ErrorReporter.invokeGuarded {
                    // The call is cancelled after 5000 ms.
                    withTimeout(5000L) {
                        (ifitApi as GatewayClient).gatewayApi.createZendeskRequest(
                            zendeskRequestObject
                        )
                    }
                }
            return responseObject ?: DEFAULT
        }
    }
}
