/*
 * Single-method callback that KeyboardUtils invokes only when the open state flips.
 */
package com.veltavo.tve

/** Told when the on-screen keyboard opens or closes. */
interface KeyboardVisibilityListener {
    fun onKeyboardVisibilityChanged(isOpen: Boolean)
}
