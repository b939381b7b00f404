/*
 * Declares showing a text message for a long or short time.
 */
package com.solmelia.eru.services

interface ToastService {

    fun showLongToast(message: String)

    fun showShortToast(message: String)
}
