/*
 * Declares every event type that can flow from emitters to collectors as a data class nested in
 * one sealed hierarchy, so a `when` over `PlaybackEvent` can be exhaustive without an `else`
 * branch. The first four types describe session setup and stream requests and carry identifiers
 * and stream modes. All later types implement `PositionedEvent` and carry a `MediaPosition` and a
 * `pdt` duration for the moment they report. Data classes give each event value equality, `copy`
 * and a generated `toString`.
 */
package com.veltavo.adtech.core.coordinator.events

import com.veltavo.adtech.common.Dimensions
import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.MediaDuration
import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.core.models.ClosedCaptionSettings
import com.veltavo.adtech.core.models.PlaybackStartType
import com.veltavo.adtech.core.models.PlaybackTimeline
import com.veltavo.adtech.core.models.PlayerError
import com.veltavo.adtech.core.models.SeekInitiator
import com.veltavo.adtech.core.models.SessionMetadata
import com.veltavo.adtech.core.models.SsaiProvider
import com.veltavo.adtech.core.models.StreamRequest
import com.veltavo.adtech.core.models.StreamType
import com.veltavo.adtech.core.models.VideoMetadata

/**
 * An api for event emitters to communicate with collectors. This is a sealed class so all
 * [PlaybackEvent] types must be created here, or in one of its children.
 */
sealed class PlaybackEvent {

    /**
     * Carries only the session metadata and no position, because it is not a `PositionedEvent`.
     */
    data class StreamingSessionStartedEvent(val session: SessionMetadata) : PlaybackEvent()

    /**
     * Has the same fields as `StreamRequestedEvent`, but the generated `equals` also checks the
     * class, so instances of the two types are never equal even when every value matches.
     */
    data class ContentMetadataRequestedEvent(
        val isLiveStream: Boolean,
        override val videoId: String,
        override val playbackId: String,
        override val playbackStartType: PlaybackStartType,
        val initialStreamMode: StreamType
    ) : PlaybackEvent(), StreamRequest {
        // The requested stream type is the initial stream mode.
        override val streamType: StreamType
            get() = initialStreamMode
    }

    /**
     * Its timeline, SSAI provider, playlist id and client stream type are nullable, so collectors
     * must handle events that lack them.
     */
    data class LoadedMetadataEvent(
        val videoMetadata: VideoMetadata,
        val playbackResponse: PlaybackTimeline?,
        val ssaiProvider: SsaiProvider?,
        val playbackStartType: PlaybackStartType,
        val streamType: StreamType,
        val playlistId: String?,
        val clientStreamType: String?
    ) : PlaybackEvent() {
        /**
         * Replaces the generated `toString` so logs show only the count of timeline entries
         * instead of every entry; `playlistId` is left out, and a null timeline or null entries
         * prints "null".
         */
        override fun toString(): String {
            return "Loaded Metadata: timeline size = ${playbackResponse?.entries?.size} / $ssaiProvider / $streamType / $playbackStartType / $videoMetadata / $clientStreamType"
        }
    }

    /**
     * `streamType` is a getter over `initialStreamMode` and not a constructor property, so it
     * takes no part in `equals`, `hashCode` or `copy` apart from `initialStreamMode` itself.
     */
    data class StreamRequestedEvent(
        val isLiveStream: Boolean,
        override val videoId: String,
        override val playbackId: String,
        override val playbackStartType: PlaybackStartType,
        val initialStreamMode: StreamType
    ) : PlaybackEvent(), StreamRequest {
        // The requested stream type is the initial stream mode.
        override val streamType: StreamType
            get() = initialStreamMode
    }

    data class PlayerErroredEvent(
        override val position: MediaPosition,
        override val pdt: Duration,
        val playerError: PlayerError
    ) : PlaybackEvent(), PositionedEvent

    data class ExitEvent(
        override val position: MediaPosition,
        override val pdt: Duration
    ) : PlaybackEvent(), PositionedEvent

    data class StreamCompleteEvent(
        override val position: MediaPosition,
        override val pdt: Duration
    ) : PlaybackEvent(), PositionedEvent

    data class PauseEvent(
        override val position: MediaPosition,
        override val pdt: Duration
    ) : PlaybackEvent(), PositionedEvent

    data class PlayEvent(
        override val position: MediaPosition,
        override val pdt: Duration
    ) : PlaybackEvent(), PositionedEvent

    data class SeekingEvent(
        override val position: MediaPosition,
        override val pdt: Duration
    ) : PlaybackEvent(), PositionedEvent

    data class SeekedEvent(
        override val position: MediaPosition,
        override val pdt: Duration
    ) : PlaybackEvent(), PositionedEvent

    /**
     * Adds the media duration to the position, so a collector can relate the two in one event, for
     * example position 30 s of a 120 s duration.
     */
    data class ProgressEvent(
        override val position: MediaPosition,
        override val pdt: Duration,
        val mediaDuration: MediaDuration
    ) : PlaybackEvent(), PositionedEvent

    data class BufferedEvent(
        override val position: MediaPosition,
        override val pdt: Duration
    ) : PlaybackEvent(), PositionedEvent

    data class BufferingEvent(
        override val position: MediaPosition,
        override val pdt: Duration
    ) : PlaybackEvent(), PositionedEvent

    /**
     * Carries two positions: the `PositionedEvent` position and a separate `destination`, plus the
     * `SeekInitiator`.
     */
    data class SeekRequestedEvent(
        override val position: MediaPosition,
        override val pdt: Duration,
        val destination: MediaPosition,
        val initiator: SeekInitiator
    ) : PlaybackEvent(), PositionedEvent

    /**
     * Its properties are `var`, so they can be reassigned after construction; the generated
     * `hashCode` reads them, so changing an instance already held in a hash-based set or map stops
     * lookups from finding it.
     */
    data class StreamQualityChangedEvent(
        override var position: MediaPosition,
        override var pdt: Duration,
        var resolution: Dimensions,
        var bitRate: Int
    ) : PlaybackEvent(), PositionedEvent

    /**
     * Carries nothing beyond the shared position and `pdt`.
     */
    data class CastConnectedEvent(override val position: MediaPosition, override val pdt: Duration) :
        PlaybackEvent(), PositionedEvent

    data class FullScreenChangedEvent(
        override var position: MediaPosition,
        override var pdt: Duration,
        var isFullScreen: Boolean
    ) : PlaybackEvent(), PositionedEvent

    /**
     * `level` is an unchecked `Float`, and its properties are mutable like those of
     * `StreamQualityChangedEvent`.
     */
    data class VolumeChangedEvent(
        override var position: MediaPosition,
        override var pdt: Duration,
        var level: Float
    ) : PlaybackEvent(), PositionedEvent

    data class AudioLanguageChangedEvent(
        override val position: MediaPosition,
        override val pdt: Duration,
        val audioLanguage: String
    ) : PlaybackEvent(), PositionedEvent

    data class ClosedCaptionsChangedEvent(
        override val position: MediaPosition,
        override val pdt: Duration,
        val settings: ClosedCaptionSettings
    ) : PlaybackEvent(), PositionedEvent

    /**
     * `obstructions` is an untyped `List<Any>`, and equality compares its elements in order.
     */
    data class AdObstructingChangedEvent(
        override var position: MediaPosition,
        override var pdt: Duration,
        var obstructions: List<Any>
    ) : PlaybackEvent(), PositionedEvent
}
