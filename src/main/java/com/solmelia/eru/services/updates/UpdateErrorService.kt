/*
 * Records, clears and returns the error messages from update runs.
 */
package com.solmelia.eru.services.updates

interface UpdateErrorService {

    fun addError(error: String)
    fun clearErrors()
    fun getUpdateErrors(): MutableList<String>

}
