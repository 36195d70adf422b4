/*
 * Keeps the playhead, scrub target and duration in milliseconds. Skip destinations are measured
 * from the target and clamped to the content, while the canSkip checks use the current position.
 */
package com.veltavo.player.ui.overlay.playercontrols

import kotlin.math.max
import kotlin.math.min

/**
 * Tracks Scrubber Playback state
 */
internal class ScrubberState(
    val config: PlayerControlsOverlayConfig
) {
    var currentPositionMs: Long = 0L

    var targetPositionMs: Long = 0L

    var durationMs: Long = 0L

    /**
     * With target 4000 and a 10000 skip, max(-6000, 0) gives 0.
     */
    val skipBackPosition: Long
        get() = max(targetPositionMs - config.skipBackwardDurationMs, 0L)

    val skipForwardPosition: Long
        get() = min(targetPositionMs + config.skipForwardDurationMs, durationMs)

    fun canSkipBackward(): Boolean = currentPositionMs > config.skipBackwardDurationMs

    /**
     * Strict comparison: with duration 60000 and current 50000, a 10000 skip leaves exactly 10000,
     * so this returns false.
     */
    fun canSkipForward(): Boolean = durationMs - currentPositionMs > config.skipForwardDurationMs

    fun updatePlayback(duration: Long, playheadMs: Long) {
        durationMs = duration
        currentPositionMs = playheadMs
        targetPositionMs = playheadMs
    }

    fun setScrubPosition(scrubbedPosition: Long) {
        targetPositionMs = scrubbedPosition
        currentPositionMs = scrubbedPosition
    }
}
