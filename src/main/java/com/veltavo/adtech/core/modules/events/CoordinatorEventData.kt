/*
 * Holds the identifying data of one playback session and serves it through the CoordinatorEvent
 * members, so other events can delegate to it. Equality, hashing and text all use the same seven
 * constructor values, so equal objects get equal hashes. The interface members are derived views
 * and add nothing to that comparison.
 */
package com.veltavo.adtech.core.modules.events

import com.veltavo.adtech.core.models.PlaybackStartType
import com.veltavo.adtech.core.models.StreamType

/**
 * Identifying data of a playback session, shared by coordinator events.
 */
class CoordinatorEventData(
    val playbackStartedBy: PlaybackStartType,
    override val streamProviderSessionId: String?,
    val playbackId: String,
    override val streamType: StreamType,
    override val videoId: String,
    val playlistId: String?,
    val clientStreamType: String?
) : CoordinatorEvent {

    /**
     * Each interface member maps straight to a constructor value: eventId is playbackId, streamId
     * is playlistId, playbackInfo is playbackStartedBy and assetId is clientStreamType.
     */
    override val eventId: String
        get() = playbackId
    override val streamId: String?
        get() = playlistId
    override val playbackInfo: PlaybackStartType
        get() = playbackStartedBy
    override val assetId: String?
        get() = clientStreamType

    /**
     * Compares the seven values in declaration order and returns false at the first one that
     * differs. Nullable values count as equal when both are null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CoordinatorEventData) return false

        if (playbackStartedBy != other.playbackStartedBy) return false
        if (streamProviderSessionId != other.streamProviderSessionId) return false
        if (playbackId != other.playbackId) return false
        if (streamType != other.streamType) return false
        if (videoId != other.videoId) return false
        if (playlistId != other.playlistId) return false
        if (clientStreamType != other.clientStreamType) return false

        return true
    }

    /**
     * Folds the same seven values as equals, using the usual multiplier of 31. A null value adds
     * 0, so a null playlistId leaves that step at 31 times the previous result.
     */
    override fun hashCode(): Int {
        var result = playbackStartedBy.hashCode()
        result = 31 * result + (streamProviderSessionId?.hashCode() ?: 0)
        result = 31 * result + playbackId.hashCode()
        result = 31 * result + streamType.hashCode()
        result = 31 * result + videoId.hashCode()
        result = 31 * result + (playlistId?.hashCode() ?: 0)
        result = 31 * result + (clientStreamType?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String =
        "CoordinatorEventData(playbackStartedBy=$playbackStartedBy," +
            " streamProviderSessionId=$streamProviderSessionId, " +
            "playbackId=$playbackId, " +
            "streamType=$streamType, " +
            "videoId=$videoId, " +
            "playlistId=$playlistId, " +
            "clientStreamType=$clientStreamType)"
}
