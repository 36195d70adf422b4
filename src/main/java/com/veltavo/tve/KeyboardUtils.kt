/*
 * Detects the soft keyboard from global layout passes. Each pass compares the root view's height
 * with the visible window frame, and the listener hears only changes of state. To stop watching,
 * pass the returned listener to removeKeyboardListener.
 */
package com.veltavo.tve

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

object KeyboardUtils {

    /** The share of the root's height that, once hidden, means the keyboard is open. */
    private const val KEYBOARD_SHARE = 0.15

    /**
     * Tells the listener each time the keyboard opens or closes, judged by how much of the view's
     * root the window no longer shows.
     */
    fun addKeyboardToggleListener(view: View, listener: KeyboardVisibilityListener): ViewTreeObserver.OnGlobalLayoutListener {
        // Null until the first layout pass, so that pass always reports the current state.
        var wasOpen: Boolean? = null
        val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            val root = view.rootView
            val visible = Rect().also { root.getWindowVisibleDisplayFrame(it) }
            // With a 1000 px root and a 700 px visible frame, 300 px are hidden, which is more
            // than 150, so the keyboard counts as open; a root of height zero counts as closed.
            val isOpen = root.height > 0 && root.height - visible.height() > root.height * KEYBOARD_SHARE
            if (isOpen != wasOpen) {
                wasOpen = isOpen
                listener.onKeyboardVisibilityChanged(isOpen)
            }
        }
        view.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        return layoutListener
    }

    fun removeKeyboardListener(view: View?, listener: ViewTreeObserver.OnGlobalLayoutListener?) {
        if (view != null && listener != null) view.viewTreeObserver.removeOnGlobalLayoutListener(listener)
    }
}
