/*
 * A suspending contract for sending user feedback as a support request.
 */
package com.solmelia.eru.services.zendesk

interface ZendeskService {
    suspend fun createTicket(name: String, username: String, email: String, subject: String, feedback: String)
}
