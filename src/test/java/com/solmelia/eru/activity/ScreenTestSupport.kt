package com.solmelia.eru.activity

import android.os.Looper
import android.view.View
import android.widget.TextView
import android.view.ViewGroup
import org.robolectric.Shadows.shadowOf

/** Lets the main looper and the app's background work run until [done] holds (at most 10 s). */
fun idleUntil(done: () -> Boolean): Boolean {
    val deadline = System.currentTimeMillis() + 10_000
    while (System.currentTimeMillis() < deadline) {
        // Idling runs what is posted to the main thread; the short sleep below gives background
        // threads real time before the next check.
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return true
        Thread.sleep(10)
    }
    return false
}

/** The texts a screen shows, top to bottom. */
fun View.texts(): List<String> = when {
    // A hidden group hides its children too, so none of their texts count.
    visibility != View.VISIBLE -> emptyList()
    this is TextView -> listOf(text.toString()).filter { it.isNotBlank() }
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}
