/*
 * Supplies App's lazy initializer, building a new IsDebugImpl each call.
 */
package com.solmelia.eru.app

import com.solmelia.eru.services.IsDebugImpl

object IsDebugFactory : () -> IsDebugImpl {
    override fun invoke(): IsDebugImpl = IsDebugImpl()
}
