/*
 * Two-way answer an app gives when the receiver interrupts a load.
 */
package com.veltavo.player.cast.utils

/**
 * The app's answer to a load interrupt from the receiver: let the receiver go on loading, or not.
 */
enum class CastLoadInterruptResult {
    CONTINUE_LOADING,
    CANCEL_LOADING
}
