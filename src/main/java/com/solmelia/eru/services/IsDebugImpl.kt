/*
 * Debug flag holder whose get always returns false.
 */
package com.solmelia.eru.services

class IsDebugImpl  {
    fun get(): Boolean = false
}
