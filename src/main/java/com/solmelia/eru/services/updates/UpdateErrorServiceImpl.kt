package com.solmelia.eru.services.updates

import com.solmelia.eru.services.LocalSettings

open class UpdateErrorServiceImpl (val localSettings: LocalSettings) : UpdateErrorService {

    /**
     * Stored errors are loaded lazily on the first getUpdateErrors call.
     */
    private var initialized = false
    private var errors = mutableListOf<String>()

    /**
     * Called before any read, this saves only the new list and overwrites the stored errors,
     * dropping older ones.
     */
    override fun addError(error: String) {
        errors.add(error)
        localSettings.setUpdateErrors(errors)
    }

    override fun clearErrors() {
        errors.clear()
        localSettings.setUpdateErrors(errors)
    }

    override fun getUpdateErrors() : MutableList<String> {
        if (!initialized) {
            errors.addAll(localSettings.getUpdateErrors())
            initialized = true
        }

        // Returns the live list, so changes made by a caller bypass persistence.
        return errors
    }
}
