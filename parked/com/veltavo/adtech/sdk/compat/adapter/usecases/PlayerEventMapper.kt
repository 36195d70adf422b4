package com.veltavo.adtech.sdk.compat.adapter.usecases

import com.veltavo.adtech.common.MediaDuration
import com.veltavo.adtech.core.coordinator.events.CoordinatorEvent
import com.veltavo.adtech.core.coordinator.events.PlaybackEvent
import com.veltavo.adtech.core.models.ClosedCaptionSettings
import com.veltavo.adtech.core.models.PlaybackTimeline
import com.veltavo.adtech.core.models.PlayerError
import com.veltavo.adtech.sdk.compat.SeekRequest
import com.veltavo.adtech.sdk.compat.adapter.AdEventMapper
import com.veltavo.adtech.sdk.compat.adapter.Playhead
import com.veltavo.adtech.sdk.compat.services.ActorTypeMapper
import com.veltavo.adtech.sdk.compat.services.ContentMetadataMapper
import com.veltavo.adtech.sdk.compat.services.PlaybackStartTypeMapper
import com.veltavo.adtech.sdk.compat.services.StreamProviderMapper
import com.veltavo.adtech.sdk.compat.services.StreamTypeMapper
import com.veltavo.adtech.sdk.playerservices.getClientStreamType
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
        timeline: PlaybackTimeline
    ): PlaybackEvent.LoadedMetadataEvent {

        // A missing streamInfo or provider leaves ssaiProvider null rather than failing.
        val ssaiProvider = streamInfo?.provider?.let { ssaiProvider ->
            StreamProviderMapper.toStreamProvider(ssaiProvider)
        }

        return PlaybackEvent.LoadedMetadataEvent(
            content = ContentMetadataMapper.toAdContent(contentMetadata),
            timeline = timeline,
            ssaiProvider = ssaiProvider,
            playbackStartType = PlaybackStartTypeMapper.fromPlaybackType(contentMetadata.playbackType),
            streamType = StreamTypeMapper.fromStreamMode(streamInfo?.streamMode),
            variantId = streamInfo?.playlistId,
            contentStreamType = playable?.getClientStreamType()
        )
    }

    override fun mapVideoEvent(event: PlayerEvent, playhead: Playhead): PlaybackEvent? {

        // Each player event is turned into one playback event carrying the current stream position
        // and pdt; pairings follow this table rather than the names, e.g. PlayerStoppedEvent
        // yields PlayEvent and PlayerResumedEvent yields ExitEvent.
        return when (event) {
            is PlayerEvent.StreamInfoEvent -> PlaybackEvent.ProgressEvent(
                streamPosition = playhead.streamPosition,
                dateTime = playhead.pdt,
                progressIndex = MediaDuration(0L)
            )

            is PlayerEvent.PlayerStoppedEvent -> PlaybackEvent.PlayEvent(
                streamPosition = playhead.streamPosition,
                dateTime = playhead.pdt
            )
            is PlayerEvent.PlayerBufferingEvent -> PlaybackEvent.PauseEvent(
                streamPosition = playhead.streamPosition,
                dateTime = playhead.pdt
            )
            is PlayerEvent.PlayerPausedEvent -> PlaybackEvent.BufferingEvent(
                streamPosition = playhead.streamPosition,
                dateTime = playhead.pdt
            )
            is PlayerEvent.PlayerIdleEvent -> PlaybackEvent.BufferedEvent(
                streamPosition = playhead.streamPosition,
                dateTime = playhead.pdt
            )
            is PlayerEvent.SeekStartEvent -> PlaybackEvent.SeekingEvent(
                streamPosition = playhead.streamPosition,
                dateTime = playhead.pdt
            )
            is PlayerEvent.PlayheadUpdateEvent -> PlaybackEvent.SeekedEvent(
                streamPosition = playhead.streamPosition,
                dateTime = playhead.pdt
            )
            is PlayerEvent.PlayerCompletedEvent -> PlaybackEvent.StreamCompleteEvent(
                streamPosition = playhead.streamPosition,
                dateTime = playhead.pdt
            )
            is PlayerEvent.PlayerResumedEvent -> PlaybackEvent.ExitEvent(
                streamPosition = playhead.streamPosition,
                dateTime = playhead.pdt
            )
            is PlayerEvent.ErrorEvent -> toErrorEvent(event, playhead)
            else -> null
        }

    }

    override fun mapPlaybackState(
        event: SelectedTextTrackChangeEvent,
        playhead: Playhead
    ): PlaybackEvent.ClosedCaptionsChangedEvent {

        val ccPayload = ClosedCaptionSettings(
            closedCaptionEnabled = (event.selectedTextTrack != null),
            closedCaptionLocale = event.selectedTextTrack?.label ?: ""
        )

        return PlaybackEvent.ClosedCaptionsChangedEvent(
            streamPosition = playhead.streamPosition,
            dateTime = playhead.pdt,
            closedCaptionSettings = ccPayload
        )
    }

    private fun toErrorEvent(
        event: PlayerEvent.ErrorEvent,
        playhead: Playhead
    ): PlaybackEvent.PlayerErroredEvent {

        // Every player error is reported as GENERIC with a fixed reason; only the code and
        // exception come from the event.
        val errorPayload = PlayerError(
            type = PlayerError.ErrorType.GENERIC,
            reason = "TODO",
            code = event.errorCode,
            exception = event.exception
        )

        return PlaybackEvent.PlayerErroredEvent(
            streamPosition = playhead.streamPosition,
            dateTime = playhead.pdt,
            error = errorPayload
        )

    }

    /**
     * Builds the stream request from the initial stream mode, so isLive and streamType reflect how
     * playback began, not later mode changes.
     */
    override fun mapTimelineEvent(
        event: PlayerEvent.ContentMetadataEvent
    ): PlaybackEvent.StreamRequestedEvent {
        return PlaybackEvent.StreamRequestedEvent(
            isLive = event.contentMetadata.initialStreamMode.isLiveContent,
            videoId = event.contentMetadata.id,
            playbackId = event.playbackId,
            playbackStartType = PlaybackStartTypeMapper.fromPlaybackType(event.contentMetadata.playbackType),
            streamType = StreamTypeMapper.fromStreamMode(event.contentMetadata.initialStreamMode)
        )
    }

    /**
     * Carries the same fields as mapTimelineEvent but wraps them in a content metadata request
     * event.
     */
    override fun mapSeekEvent(event: PlayerEvent.ContentMetadataEvent): PlaybackEvent.ContentMetadataRequestedEvent {
        return PlaybackEvent.ContentMetadataRequestedEvent(
            isLive = event.contentMetadata.initialStreamMode.isLiveContent,
            videoId = event.contentMetadata.id,
            playbackId = event.playbackId,
            playbackStartType = PlaybackStartTypeMapper.fromPlaybackType(event.contentMetadata.playbackType),
            streamType = StreamTypeMapper.fromStreamMode(event.contentMetadata.initialStreamMode)
        )
    }

    /**
     * streamPosition is where the playhead was when the seek was asked for; seekPosition is the
     * requested destination.
     */
    override fun mapSeekRequest(seekRequest: SeekRequest, playhead: Playhead): PlaybackEvent.SeekRequestedEvent {
        return PlaybackEvent.SeekRequestedEvent(
            streamPosition = playhead.streamPosition,
            dateTime = playhead.pdt,
            seekPosition = seekRequest.destination,
            actor = ActorTypeMapper.toActorType(seekRequest.initiator)
        )
    }

    override fun mapAdEvent(
        event: SelectedAudioTrackChangeEvent,
        playhead: Playhead
    ): PlaybackEvent.AudioLanguageChangedEvent? {

        // Returns null when no audio track is selected or the selected track has no label, so no
        // language change is reported.
        return event.selectedAudioTrack?.label?.let { language ->
            PlaybackEvent.AudioLanguageChangedEvent(
                streamPosition = playhead.streamPosition,
                dateTime = playhead.pdt,
                language = language
            )
        }
    }

    /**
     * A cast session that is only starting is already reported as connected.
     */
    override fun mapAdBreakEvent(
        event: CastSessionStateEvent.CastSessionStartingEvent,
        playhead: Playhead
    ): PlaybackEvent.CastConnectedEvent {
        return PlaybackEvent.CastConnectedEvent(
            streamPosition = playhead.streamPosition,
            dateTime = playhead.pdt
        )
    }

    override fun mapPlayheadEvent(
        playhead: Playhead
    ): CoordinatorEvent.PlayheadEvent {
        return CoordinatorEvent.PlayheadEvent(
            streamPosition = playhead.streamPosition,
            dateTime = playhead.pdt
        )
    }

    override fun mapContentEvent(
        event: PlaybackProgressEvent,
        playhead: Playhead
    ): PlaybackEvent.ProgressEvent {
        // The progress event's contents are not taken from the event; progress index is always
        // zero.
        return PlaybackEvent.ProgressEvent(
            streamPosition = playhead.streamPosition,
            dateTime = playhead.pdt,
            progressIndex = MediaDuration(0L)
        )
    }

}
