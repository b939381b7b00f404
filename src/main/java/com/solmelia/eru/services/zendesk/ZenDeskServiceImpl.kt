/*
 * Builds a request object from the five feedback fields and submits it through the injected
 * ApiService. It then logs the returned response at info level on the "SendLogs" logger.
 */
package com.solmelia.eru.services.zendesk

import com.solmelia.api.dataobjects.ZendeskRequestObject
import com.solmelia.api.dataobjects.ZendeskResponseObject
import gateway.client.ApiService
import logging.LoggerFactory as Loggers
import org.slf4j.Logger

class ZenDeskServiceImpl constructor(private val apiService: ApiService): ZendeskService {
    override suspend fun createTicket(name: String, username: String, email: String, subject: String, feedback: String) {

        val request = ZendeskRequestObject( name, username, email, subject, feedback)

        val zendeskResponse = ZendeskResponseObject.createZendeskRequest(apiService, request)

        // The lookup can return null. In that case, or when info logging is off, the response is
        // dropped without being logged.
        val logger: Logger? = Loggers.getLogger("SendLogs")

        if (logger != null && logger.isInfoEnabled) {
            logger.info("Response object from call: $zendeskResponse")
        }
    }
}
