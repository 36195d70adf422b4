package com.veltavo.player.common.models

/**
 * Sealed, so a when over positions must handle every subtype listed here. Millisecond offsets from
 * the stream and from the content are separate types because the same number means different
 * points on each timeline.
 */
sealed class PlaybackPosition {
    @ConsistentCopyVisibility
    data object LiveEdgePosition : PlaybackPosition()

    @ConsistentCopyVisibility
    /**
     * @param positionMs The requested playback position in milliseconds of the current video stream.
     */
    data class StreamPlaybackPosition(val positionMs: Long) : PlaybackPosition()

    @ConsistentCopyVisibility
    /**
     * @param positionMs The requested playback position in milliseconds of the current video content.
     */
    data class ContentPlaybackPosition(val positionMs: Long) : PlaybackPosition()

    @ConsistentCopyVisibility
    /**
     * Represents a request for a starting position on the timeline of the overall main content.
     */
    data class MainContentRelativePlaybackPosition(val positionMs: Long) : PlaybackPosition()

    /**
     * Represents a request for the start position of the content.
     */
    class ContentStartPosition : PlaybackPosition()

    /**
     * Like LiveEdgePosition, this is a single shared instance that carries no offset.
     */
    @ConsistentCopyVisibility
    data object StreamStartPosition : PlaybackPosition()
}
