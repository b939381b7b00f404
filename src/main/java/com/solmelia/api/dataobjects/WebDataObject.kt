package com.solmelia.api.dataobjects

/**
 * Subclasses inherit the flag; it starts false and marks a fallback instance once set.
 */
abstract class WebDataObject {
    var isDefaultObj = false

    val isDefault: Boolean
        get() = isDefaultObj
}

/** The flag's setter under its JVM name, for the callers that use it. */
fun WebDataObject.setDefaultObj(value: Boolean) {
    isDefaultObj = value
}

/** The flag under its JVM name, for the callers that use it. */
fun WebDataObject.isDefault(): Boolean = isDefault
