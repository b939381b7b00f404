/*
 * Pairs a string key with a string value.
 */
package com.solmelia.eru.ipc.clients

data class UserInfoFlag(
        val key: String,
        val value: String
)
