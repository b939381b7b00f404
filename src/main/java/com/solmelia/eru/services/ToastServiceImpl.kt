/*
 * Implements ToastService with Android Toast, using the given Context; each call builds and shows
 * a new Toast with LENGTH_LONG or LENGTH_SHORT.
 */
package com.solmelia.eru.services

import android.content.Context
import android.widget.Toast

internal class ToastServiceImpl(
    private val context: Context
) : ToastService {

    override fun showLongToast(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    override fun showShortToast(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
