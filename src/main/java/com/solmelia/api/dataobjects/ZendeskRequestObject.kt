/*
 * Holds a person's name, username, email, subject and feedback as one value object.
 */
package com.solmelia.api.dataobjects

data class ZendeskRequestObject(
    var name: String,
    var username: String,
    var email: String,
    var subject: String,
    var feedback: String
) {
    /**
     * Keeps the generated layout, for example ZendeskRequestObject(name=A, username=b, email=c,
     * subject=d, feedback=e).
     */
    override fun toString(): String {
        return "ZendeskRequestObject(" +
                "name=" + name +
                ", username=" + username +
                ", email=" + email +
                ", subject=" + subject +
                ", feedback=" + feedback +
                ')'
    }
}
