/*
 * Contract for a suspending fetch of UserInfo; a null result is allowed.
 */
package com.solmelia.eru.ipc.clients

interface GetUserInfo {
    suspend fun getUserInfo(): UserInfo?
}
