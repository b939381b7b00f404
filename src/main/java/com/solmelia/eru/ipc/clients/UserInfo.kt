/*
 * Holds a user's contact fields and a list of UserInfoFlag entries, with a DEFAULT instance in the
 * companion.
 */
package com.solmelia.eru.ipc.clients

data class UserInfo(
    val email: String,
    val firstName: String,
    val lastName: String,
    val address: String,
    val city: String,
    val state: String,
    val zip: String,
    val launchDarklyFlags: List<UserInfoFlag>
){
    /**
     * Compares only email, so any instance with DEFAULT's email counts as default, whatever its
     * other fields.
     */
    fun isDefault() : Boolean {
        return email == DEFAULT.email
    }
    companion object {
        val DEFAULT = UserInfo(
            "placeholder@user.example",
            "",
            "",
            "",
            "",
            "",
            "",
            listOf()
        )
    }
}
