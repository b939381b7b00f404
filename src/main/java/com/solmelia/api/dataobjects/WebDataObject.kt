package com.solmelia.api.dataobjects

/**
 * Subclasses inherit the flag; it starts false and marks a fallback instance once set.
 */
abstract class WebDataObject {
    var isDefaultObj = false

    val isDefault: Boolean
        get() = isDefaultObj
}
