/*
 * Start position the app requests, as a content offset or the live edge, and its conversion to the
 * player's PlaybackPosition.
 */
package com.veltavo.player.common.models

/**
 * Where the app asks playback of a content to start.
 */
sealed class StartPosition {
    /** The start in content milliseconds; the live edge has no content offset, so it counts as 0. */
    val startPositionInMs: Long
        get() = (this as? Position)?.positionMs ?: 0L

    /** The start in content milliseconds, or null at the live edge. */
    val startPositionInMsOrNull: Long?
        get() = (this as? Position)?.positionMs

    /** Content position in milliseconds. */
    data class Position(val positionMs: Long) : StartPosition()

    /** The live edge of a live stream. */
    object LiveEdge : StartPosition()
}

/**
 * The when has no else branch over the sealed class, so a new StartPosition subtype will not
 * compile until it is mapped here.
 */
fun StartPosition.toPlaybackPosition(): PlaybackPosition = when (this) {
    is StartPosition.Position -> PlaybackPosition.ContentPlaybackPosition(positionMs)
    StartPosition.LiveEdge -> PlaybackPosition.LiveEdgePosition
}
