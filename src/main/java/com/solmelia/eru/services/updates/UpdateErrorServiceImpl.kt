/*
 * Keeps the update errors in memory, loads them lazily from LocalSettings and writes the whole
 * list back after each change.
 */
package com.solmelia.eru.services.updates

import com.solmelia.eru.services.LocalSettings

open class UpdateErrorServiceImpl (val localSettings: LocalSettings) : UpdateErrorService {

    private var initialized = false
    private var errors = mutableListOf<String>()

    override fun addError(error: String) {
        // Appending through getUpdateErrors loads the stored errors first, so the write-back does
        // not drop them.
        getUpdateErrors().add(error)
        localSettings.updateErrors = errors
    }

    override fun clearErrors() {
        errors.clear()
        localSettings.updateErrors = errors
    }

    override fun getUpdateErrors() : MutableList<String> {
        if (!initialized) {
            // Null entries from settings are dropped.
            errors.addAll(localSettings.updateErrors.filterNotNull())
            initialized = true
        }

        return errors
    }
}
