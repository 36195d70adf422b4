/*
 * Carries a session's loaded video metadata, together with an optional SSAI provider and playback
 * timeline, as a player event that is also a coordinator event. Every identifying member reads
 * through to the wrapped CoordinatorEventData, so this event reports the same ids as that data.
 * Equality and hashing cover all four constructor values.
 */
package com.veltavo.adtech.core.modules.events

import com.veltavo.adtech.core.models.PlaybackStartType
import com.veltavo.adtech.core.models.PlaybackTimeline
import com.veltavo.adtech.core.models.SsaiProvider
import com.veltavo.adtech.core.models.StreamType
import com.veltavo.adtech.core.models.VideoMetadata

/**
 * Player event that carries the loaded video metadata.
 */
class LoadedMetadata(
    val data: CoordinatorEventData,
    val videoMetadata: VideoMetadata,
    val ssaiProvider: SsaiProvider?,
    val playbackResponse: PlaybackTimeline?
) : PlayerEvent(), CoordinatorEvent {

    /**
     * Fixed name string shared by every instance of this event.
     */
    override val name = "loadedmetadata"

    /** The loaded content's ad metadata: the parsed playback response, when there is one. */
    val metadata: PlaybackTimeline?
        get() = playbackResponse

    override val eventId: String
        get() = data.eventId
    override val streamProviderSessionId: String?
        get() = data.streamProviderSessionId
    override val streamType: StreamType
        get() = data.streamType
    override val videoId: String
        get() = data.videoId
    override val streamId: String?
        get() = data.streamId
    override val playbackInfo: PlaybackStartType
        get() = data.playbackInfo
    override val assetId: String?
        get() = data.assetId

    override fun toString(): String = "Loaded Metadata: $videoMetadata"

    /**
     * Two instances are equal only when data, video metadata, provider and timeline all match.
     * Because toString shows only the video metadata, unequal events can print alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LoadedMetadata) return false

        if (data != other.data) return false
        if (videoMetadata != other.videoMetadata) return false
        if (ssaiProvider != other.ssaiProvider) return false
        if (playbackResponse != other.playbackResponse) return false

        return true
    }

    /**
     * The provider and timeline add 0 when null, which matches equals, where two nulls count as
     * equal.
     */
    override fun hashCode(): Int {
        var result = data.hashCode()
        result = 31 * result + videoMetadata.hashCode()
        result = 31 * result + (ssaiProvider?.hashCode() ?: 0)
        result = 31 * result + (playbackResponse?.hashCode() ?: 0)
        return result
    }
}
