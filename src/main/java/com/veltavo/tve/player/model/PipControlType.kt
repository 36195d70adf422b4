/*
 * Lists, as singleton objects, the picture-in-picture control states that reduceControls moves
 * between.
 */
package com.veltavo.tve.player.model

/**
 * The play/pause control a picture-in-picture window shows: [Play] while playback is paused,
 * [Pause] while it plays, none ([Idle]) once playback ended; [Initial] before any playback.
 */
sealed class PipControlType {
    object Initial : PipControlType()
    object Idle : PipControlType()
    object Play : PipControlType()
    object Pause : PipControlType()
}
