package com.veltavo.player.common.models

/**
 * Where the app asks playback of a content to start.
 */
sealed class StartPosition {
    /** Content position in milliseconds. */
    data class Position(val positionMs: Long) : StartPosition()

    /** The live edge of a live stream. */
    object LiveEdge : StartPosition()
}

fun StartPosition.toPlaybackPosition(): PlaybackPosition = when (this) {
    is StartPosition.Position -> PlaybackPosition.ContentPlaybackPosition(positionMs)
    StartPosition.LiveEdge -> PlaybackPosition.LiveEdgePosition
}
