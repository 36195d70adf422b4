/*
 * Two timebar actions, each taking a target position in milliseconds.
 */
package com.veltavo.player.ui.overlay.playercontrols

internal interface SeekCallbacks {
    fun seekTo(toPositionMS: Long)

    fun scrubTo(toPositionMS: Long)
}
