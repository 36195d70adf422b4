/*
 * Converts player events, content metadata and seek requests into coordinator PlaybackEvent and
 * CoordinatorEvent values as the AdEventMapper implementation. Most mappers take a Playhead from
 * the caller and copy its stream position and pdt into the event, so the caller decides which
 * playhead each event carries. The class holds no state, so its methods can be called in any
 * order. Inputs with nothing to map give null rather than an exception.
 */
package com.veltavo.adtech.sdk.compat.adapter.usecases

import com.veltavo.adtech.common.MediaDuration
import com.veltavo.adtech.core.coordinator.events.CoordinatorEvent
import com.veltavo.adtech.core.coordinator.events.PlaybackEvent
import com.veltavo.adtech.core.models.ClosedCaptionSettings
import com.veltavo.adtech.core.models.PlaybackTimeline
import com.veltavo.adtech.core.models.PlayerError
import com.veltavo.adtech.core.models.StreamType
import com.veltavo.adtech.sdk.compat.SessionSeekRequest as SeekRequest
import com.veltavo.adtech.sdk.compat.adapter.AdEventMapper
import com.veltavo.adtech.sdk.compat.adapter.Playhead
import com.veltavo.adtech.sdk.compat.services.fromStreamMode
import com.veltavo.adtech.sdk.compat.services.toActorType
import com.veltavo.adtech.sdk.compat.services.toAdContent
import com.veltavo.adtech.sdk.compat.services.fromPlaybackType
import com.veltavo.adtech.sdk.compat.services.toStreamProvider
import com.veltavo.adtech.sdk.playerservices.clientStreamType
import com.veltavo.adtech.sdk.playerservices.playbackId
import com.veltavo.player.common.events.CastSessionStateEvent
import com.veltavo.player.common.events.PlaybackProgressEvent
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.events.SelectedAudioTrackChangeEvent
import com.veltavo.player.common.events.SelectedTextTrackChangeEvent
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.Playable
import com.veltavo.player.common.models.StreamInfo

internal class PlayerEventMapper : AdEventMapper {

    override fun mapSessionStart(
        contentMetadata: ContentMetadata,
        playable: Playable?,
        streamInfo: StreamInfo?,
        timeline: PlaybackTimeline?
    ): PlaybackEvent.LoadedMetadataEvent {

        // A null streamInfo or provider leaves ssaiProvider null.
        val ssaiProvider = streamInfo?.provider?.let { ssaiProvider ->
            ssaiProvider.toStreamProvider()
        }

        // Only videoMetadata and playbackStartType are always filled. The stream type falls back
        // to VOD when streamInfo or its mode is missing, and playlistId and clientStreamType stay
        // null when their sources are null.
        return PlaybackEvent.LoadedMetadataEvent(
            videoMetadata = toAdContent(contentMetadata),
            playbackResponse = timeline,
            ssaiProvider = ssaiProvider,
            playbackStartType = contentMetadata.playbackType.fromPlaybackType(),
            streamType = streamInfo?.streamMode?.fromStreamMode() ?: StreamType.VOD,
            playlistId = streamInfo?.playlistId,
            clientStreamType = playable?.clientStreamType()
        )
    }

    /**
     * Returns null for any PlayerEvent subtype not listed in the when, so callers must treat null
     * as an event with no coordinator counterpart. Each branch uses the given playhead, never a
     * position held inside the event.
     */
    override fun PlayerEvent.mapVideoEvent(playhead: Playhead): PlaybackEvent? {
        val event = this

        // StreamInfoEvent yields a progress event with zero media duration, and ErrorEvent is
        // built by toErrorEvent. Every other listed subtype maps to one fixed PlaybackEvent at the
        // given playhead.
        return when (event) {
            is PlayerEvent.StreamInfoEvent -> PlaybackEvent.ProgressEvent(
                position = playhead.streamPosition,
                pdt = playhead.pdt,
                mediaDuration = MediaDuration(0L)
            )

            is PlayerEvent.PlayerStoppedEvent -> PlaybackEvent.PlayEvent(
                position = playhead.streamPosition,
                pdt = playhead.pdt
            )
            is PlayerEvent.PlayerBufferingEvent -> PlaybackEvent.BufferingEvent(
                position = playhead.streamPosition,
                pdt = playhead.pdt
            )
            is PlayerEvent.PlayerPausedEvent -> PlaybackEvent.PauseEvent(
                position = playhead.streamPosition,
                pdt = playhead.pdt
            )
            is PlayerEvent.PlayerIdleEvent -> PlaybackEvent.BufferedEvent(
                position = playhead.streamPosition,
                pdt = playhead.pdt
            )
            is PlayerEvent.SeekStartEvent -> PlaybackEvent.SeekingEvent(
                position = playhead.streamPosition,
                pdt = playhead.pdt
            )
            is PlayerEvent.PlayheadUpdateEvent -> PlaybackEvent.SeekedEvent(
                position = playhead.streamPosition,
                pdt = playhead.pdt
            )
            is PlayerEvent.PlayerCompletedEvent -> PlaybackEvent.StreamCompleteEvent(
                position = playhead.streamPosition,
                pdt = playhead.pdt
            )
            is PlayerEvent.PlayerResumedEvent -> PlaybackEvent.ExitEvent(
                position = playhead.streamPosition,
                pdt = playhead.pdt
            )
            is PlayerEvent.ErrorEvent -> toErrorEvent(event, playhead)
            else -> null
        }

    }

    override fun SelectedTextTrackChangeEvent.mapPlaybackState(
        playhead: Playhead
    ): PlaybackEvent.ClosedCaptionsChangedEvent {
        val event = this

        // Captions count as enabled whenever a text track is selected. No track gives enabled
        // false with an empty locale, and a selected track without a label gives enabled true with
        // an empty locale.
        val ccPayload = ClosedCaptionSettings(
            closedCaptionEnabled = (event.selectedTextTrack != null),
            closedCaptionLocale = event.selectedTextTrack?.label ?: ""
        )

        return PlaybackEvent.ClosedCaptionsChangedEvent(
            position = playhead.streamPosition,
            pdt = playhead.pdt,
            settings = ccPayload
        )
    }

    /**
     * Wraps the error code and exception of the ErrorEvent in a PlayerError of type GENERIC,
     * stamped with the given playhead.
     */
    private fun toErrorEvent(
        event: PlayerEvent.ErrorEvent,
        playhead: Playhead
    ): PlaybackEvent.PlayerErroredEvent {

        val errorPayload = PlayerError(
            type = PlayerError.ErrorType.GENERIC,
            reason = "TODO",
            code = event.errorCode,
            exception = event.exception
        )

        return PlaybackEvent.PlayerErroredEvent(
            position = playhead.streamPosition,
            pdt = playhead.pdt,
            playerError = errorPayload
        )

    }

    /**
     * Builds the request purely from the event's content metadata and playbackId(), with no
     * playhead involved. isLiveStream comes from the initial stream mode.
     */
    override fun PlayerEvent.ContentMetadataEvent.mapTimelineEvent(): PlaybackEvent.StreamRequestedEvent {
        val event = this
        return PlaybackEvent.StreamRequestedEvent(
            isLiveStream = event.contentMetadata.initialStreamMode.isLiveContent,
            videoId = event.contentMetadata.id,
            playbackId = event.playbackId(),
            playbackStartType = event.contentMetadata.playbackType.fromPlaybackType(),
            initialStreamMode = event.contentMetadata.initialStreamMode.fromStreamMode()
        )
    }

    /**
     * Uses the same fields and sources as mapTimelineEvent, packed into a
     * ContentMetadataRequestedEvent instead.
     */
    override fun PlayerEvent.ContentMetadataEvent.mapSeekEvent(): PlaybackEvent.ContentMetadataRequestedEvent {
        val event = this
        return PlaybackEvent.ContentMetadataRequestedEvent(
            isLiveStream = event.contentMetadata.initialStreamMode.isLiveContent,
            videoId = event.contentMetadata.id,
            playbackId = event.playbackId(),
            playbackStartType = event.contentMetadata.playbackType.fromPlaybackType(),
            initialStreamMode = event.contentMetadata.initialStreamMode.fromStreamMode()
        )
    }

    /**
     * position is where the playhead stood when the request was mapped, while destination is where
     * the seek is to go. The initiator is translated through toActorType.
     */
    override fun SeekRequest.mapSeekRequest(playhead: Playhead): PlaybackEvent.SeekRequestedEvent {
        val seekRequest = this
        return PlaybackEvent.SeekRequestedEvent(
            position = playhead.streamPosition,
            pdt = playhead.pdt,
            destination = seekRequest.destination,
            initiator = seekRequest.initiator.toActorType()
        )
    }

    override fun SelectedAudioTrackChangeEvent.mapAdEvent(
        playhead: Playhead
    ): PlaybackEvent.AudioLanguageChangedEvent? {
        val event = this

        // Returns null when no audio track is selected or the track has no label, so an unlabelled
        // track produces no event.
        return event.selectedAudioTrack?.label?.let { language ->
            PlaybackEvent.AudioLanguageChangedEvent(
                position = playhead.streamPosition,
                pdt = playhead.pdt,
                audioLanguage = language
            )
        }
    }

    /**
     * Only the playhead is used; nothing from the starting event goes into CastConnectedEvent.
     */
    override fun CastSessionStateEvent.CastSessionStartingEvent.mapAdBreakEvent(
        playhead: Playhead
    ): PlaybackEvent.CastConnectedEvent {
        return PlaybackEvent.CastConnectedEvent(
            position = playhead.streamPosition,
            pdt = playhead.pdt
        )
    }

    /**
     * Unlike most mappers here it is not an extension, since it needs only the playhead and wraps
     * it as a coordinator event.
     */
    override fun mapPlayheadEvent(
        playhead: Playhead
    ): CoordinatorEvent.PlayheadEvent {
        return CoordinatorEvent.PlayheadEvent(
            position = playhead.streamPosition,
            pdt = playhead.pdt
        )
    }

    /**
     * Ignores the progress event's own data. Position and pdt come from the playhead, and the
     * media duration is always zero, matching the StreamInfoEvent branch of mapVideoEvent.
     */
    override fun PlaybackProgressEvent.mapContentEvent(
        playhead: Playhead
    ): PlaybackEvent.ProgressEvent {
        return PlaybackEvent.ProgressEvent(
            position = playhead.streamPosition,
            pdt = playhead.pdt,
            mediaDuration = MediaDuration(0L)
        )
    }

}
