/*
 * Contract for a challenge–response gate that guards privileged mode.
 */
package com.solmelia.eru.services

interface PrivilegedModeService {
    fun checkResponseCode(code: String, attempt: String): Boolean
    fun devFileExists(): Boolean
    val code: String
    fun launchDialog()
}
